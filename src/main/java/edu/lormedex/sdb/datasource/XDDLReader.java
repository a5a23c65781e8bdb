package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.XMLReader;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a DDL file (see ddl.dtd) and creates its root data sources.
 */
public class XDDLReader extends XMLReader {
    // No initialiser: the super constructor fills it in through processDoc().
    private DataSource[] publicDS;

    public XDDLReader(String ddlFile) {
        super(ddlFile);
    }

    /**
     * The DataSource elements with root="true", in file order, each made by
     * DataSource.create(name, fdl); null when the file could not be parsed.
     */
    public DataSource[] getAllPublicDS() {
        return publicDS;
    }

    protected boolean processDoc() {
        File folder = new File(inputFileName).getAbsoluteFile().getParentFile();
        ArrayList<DataSource> roots = new ArrayList<DataSource>();
        NodeList sources = doc.getDocumentElement().getElementsByTagName("DataSource");
        for (int i = 0; i < sources.getLength(); i++) {
            Element e = (Element)sources.item(i);
            if (e.getAttribute("root").equals("true")) {
                File fdl = new File(e.getAttribute("fdl"));
                if (!fdl.isAbsolute()) {
                    fdl = new File(folder, fdl.getPath());
                }
                roots.add(DataSource.create(e.getAttribute("name"), fdl.getPath()));
            }
        }
        publicDS = roots.toArray(new DataSource[roots.size()]);
        return true;
    }
}
