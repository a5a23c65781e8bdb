/*
 * Fills an FDLDescriptor from the root element of a parsed FDL document: root attributes describe
 * the data file, each Bounds element gives one axis, and Field and Metadata elements are added in
 * document order. The descriptor is assigned to fdl only as the last step, so a step that throws
 * leaves fdl unset.
 */
package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.MetadataCollection;
import edu.lormedex.sdb.common.XMLReader;

import java.nio.ByteOrder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an FDL file (see fdl.dtd) into an FDLDescriptor: everything FDLDescriptor.writeFDL
 * writes, plus chunkDimensions.
 */
public class XFDLReader extends XMLReader {
    // No initialiser: the super constructor fills it in through processDoc().
    private FDLDescriptor fdl;

    public XFDLReader(String fdlFile) {
        super(fdlFile);
    }

    /**
     * The descriptor read, or null when the file could not be parsed.
     */
    public FDLDescriptor getFDLDescriptor() {
        return fdl;
    }

    protected boolean processDoc() {
        Element root = doc.getDocumentElement();
        FDLDescriptor d = new FDLDescriptor();

        d.setDataFileURL(root.getAttribute("fileName"));
        if (root.hasAttribute("fileType")) {
            d.setDataFileType(root.getAttribute("fileType"));
        }
        d.setRecordSize(sToi(root.getAttribute("recordSize")));
        // An absent DOM attribute reads as an empty string, so a missing or blank fileOffset means
        // offset 0, while " 512 " gives 512.
        String offset = root.getAttribute("fileOffset").trim();
        d.setFileOffset(offset.length() == 0 ? 0 : Long.parseLong(offset));
        // Only the exact values byAttribute, chunked and little pick the alternative; any other
        // value, or none, gives point order, a plain file and big-endian.
        d.setFieldLayout(root.getAttribute("fieldLayout").equals("byAttribute")
                ? DataCollection.attributeOrder : DataCollection.pointOrder);
        d.setFileFormat(root.getAttribute("fileFormat").equals("chunked"));
        d.setByteOrder(root.getAttribute("byteOrder").equals("little")
                ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);

        // Each Bounds element, matched at any depth in document order, is one axis: two of them
        // with 1..3 and 2..5 give bounds [1, 2]..[3, 5]; with none, setBounds is not called.
        NodeList bounds = root.getElementsByTagName("Bounds");
        int dim = bounds.getLength();
        int[] lower = new int[dim];
        int[] upper = new int[dim];
        for (int i = 0; i < dim; i++) {
            Element b = (Element)bounds.item(i);
            lower[i] = sToi(b.getAttribute("lower"));
            upper[i] = sToi(b.getAttribute("upper"));
        }
        if (dim > 0) {
            d.setBounds(new ISBounds(lower, upper));
        }

        // When processArrayOfInt yields null, a default ordering for dim axes is used.
        int[] order = processArrayOfInt(root.getAttribute("axisOrdering"));
        d.setAxisOrdering(order != null ? new AxisOrdering(order) : new AxisOrdering(dim));

        int[] chunk = processArrayOfInt(root.getAttribute("chunkDimensions"));
        if (chunk != null) {
            d.setChunkDimensions(new IntegerIndexSpaceID(chunk));
        }

        // Names and types are added in pairs, so the i-th name and the i-th type belong to the
        // same field.
        NodeList fields = root.getElementsByTagName("Field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element)fields.item(i);
            d.addFieldName(f.getAttribute("fieldName"));
            d.addFieldType(f.getAttribute("fieldType"));
        }

        NodeList meta = root.getElementsByTagName("Metadata");
        if (meta.getLength() > 0) {
            MetadataCollection mc = new MetadataCollection();
            for (int i = 0; i < meta.getLength(); i++) {
                Element m = (Element)meta.item(i);
                mc.put(m.getAttribute("name"), m.getAttribute("value"));
            }
            d.setMetadata(mc);
        }

        fdl = d;
        return true;
    }
}
