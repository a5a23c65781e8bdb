/*
 * Tests that the XDDL reader lists only the data sources a DDL file marks root="true", and that
 * DataSource.create on a DDL path builds the first of them or returns null when there is none.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XDDLReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call puts a.xfdl (size 2) and b.xfdl (size 4) under sub/ and writes set.ddl beside it,
     * so fdl paths in the body are relative to the DDL file's folder.
     */
    private String writeDdl(String body) throws IOException {
        File sub = new File(tmp.getRoot(), "sub");
        sub.mkdir();
        MRDataSourceTest.writeFdl(new File(sub, "a.xfdl"), "a.bin", 2);
        MRDataSourceTest.writeFdl(new File(sub, "b.xfdl"), "b.bin", 4);
        File ddl = new File(tmp.getRoot(), "set.ddl");
        FileWriter w = new FileWriter(ddl);
        w.write("<?xml version=\"1.0\"?>\n<!DOCTYPE DDL SYSTEM \"ddl.dtd\">\n<DDL>\n" + body + "</DDL>\n");
        w.close();
        return ddl.getPath();
    }

    @Test
    public void firstRootIsCreated() throws IOException {
        // The unmarked source "x" is left out. The reference "sub/b" has no extension, yet it is
        // expected to load b.xfdl's 4 by 4 shape.
        String ddl = writeDdl("<DataSource name=\"x\" fdl=\"sub/b.xfdl\"/>\n"
                + "<DataSource name=\"a\" fdl=\"sub/a.xfdl\" root=\"true\"/>\n"
                + "<DataSource name=\"b\" fdl=\"sub/b\" root=\"true\"/>\n");
        DataSource[] roots = new XDDLReader(ddl).getAllPublicDS();
        assertEquals(2, roots.length);
        assertEquals("b", roots[1].getName());
        assertArrayEquals(new int[] {4, 4}, roots[1].getDimensionsArray());

        // The name argument is not matched against the DDL; the first root, "a", comes back.
        DataSource ds = DataSource.create("ignored", ddl);
        assertEquals("a", ds.getName());
        assertArrayEquals(new int[] {2, 2}, ds.getDimensionsArray());
    }

    @Test
    public void noRootGivesNoSources() throws IOException {
        String ddl = writeDdl("<DataSource name=\"a\" fdl=\"sub/a.xfdl\" root=\"false\"/>\n");
        assertEquals(0, new XDDLReader(ddl).getAllPublicDS().length);
        // root="false" counts the same as an unmarked source.
        assertNull(DataSource.create("none", ddl));
    }
}
