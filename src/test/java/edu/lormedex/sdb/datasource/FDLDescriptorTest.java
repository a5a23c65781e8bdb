/*
 * Writes an FDLDescriptor that has every file setting set, plus metadata with XML-special
 * characters and a tab, to an .xfdl file. It reads the file back through FDLDescriptor.create and
 * compares each value, the metadata map and its XML form. A second test expects create to return
 * null for a path that does not exist.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.*;

import edu.lormedex.sdb.common.MetadataCollection;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FDLDescriptorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeFDLReadsBackEqual() throws IOException {
        MetadataCollection meta = new MetadataCollection();
        // The characters & < " > here and the tab in the next entry must survive writeFDL's
        // escaping and the parse back unchanged.
        meta.put("units", "m/s & <\"speed\">");
        meta.put("origin", "model run\t2");
        FDLDescriptor d = new FDLDescriptor(new RecordDescriptor("fd"),
                new ISBounds(new int[] {1, 0, 2}, new int[] {4, 5, 9}),
                new AxisOrdering(new int[] {2, 0, 1}), meta);
        d.setDataFileURL("grid.bin");
        d.setDataFileType("binary");
        d.setRecordSize(12);
        d.setFileOffset(1024);
        d.setFieldLayout(1);
        d.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        File f = tmp.newFile("grid.xfdl");
        d.writeFDL(f);

        FDLDescriptor r = FDLDescriptor.create(f.getPath());
        assertEquals("grid.bin", r.getDataFileString());
        assertEquals("binary", r.getDataFileType());
        assertEquals(12, r.getRecordSize());
        assertEquals(1024, r.getFileOffset());
        assertEquals(1, r.getFieldLayout());
        assertFalse(r.isChunkedFileFormat());
        assertEquals(ByteOrder.LITTLE_ENDIAN, r.getByteOrder());
        assertEquals(d.getAxisOrdering(), r.getAxisOrdering());
        assertEquals(d.getBounds(), r.getBounds());
        assertEquals(d.getRecordDescriptor(), r.getRecordDescriptor());
        assertEquals(meta, r.getMetadata());
        assertEquals(meta.toXML(""), r.getMetadata().toXML(""));
        // The root directory read back is the absolute path of the folder holding the .xfdl file.
        assertEquals(f.getParentFile().getAbsolutePath(), r.getRootDirectory());
    }

    @Test
    public void missingFileGivesNull() {
        assertNull(FDLDescriptor.create(new File(tmp.getRoot(), "none").getPath()));
    }
}
