/*
 * Builds a three-level chain of big-endian float grids on disk. The root xfdl names level 0's
 * data, and each coarser level sits in a subfolder "s" of the one before it, with its own
 * data.xfdl. The tests check that MRDataSource.main prints each level's size, and that coarser,
 * finer and changeResolution move between levels. coarser returns false once the coarsest level is
 * reached.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.*;

import edu.lormedex.sdb.util.Printed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A three-level hierarchy, 8x8, 4x4 and 2x2 floats. */
public class MRDataSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File rootFdl;

    /** Level l holds n x n floats 100 * l + i. */
    private static float[] values(int level, int n) {
        float[] v = new float[n * n];
        for (int i = 0; i < v.length; i++) {
            v[i] = 100 * level + i;
        }
        return v;
    }

    /**
     * Bounds run 0..n-1 on both axes with a single float field, so a level holds n*n records.
     */
    static void writeFdl(File f, String fileName, int n) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\" \"fdl.dtd\">\n"
                + "<FileDescriptor fileName=\"" + fileName + "\" fileType=\"binary\">\n"
                + "  <Bounds lower=\"0\" upper=\"" + (n - 1) + "\"/>\n"
                + "  <Bounds lower=\"0\" upper=\"" + (n - 1) + "\"/>\n"
                + "  <Field fieldName=\"v\" fieldType=\"float\"/>\n</FileDescriptor>\n");
        w.close();
    }

    static void writeData(File f, float[] v) throws IOException {
        // DataOutputStream writes each float big-endian, as four bytes.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        for (float x : v) {
            out.writeFloat(x);
        }
        out.close();
    }

    @Before
    public void buildHierarchy() throws IOException {
        File dir = tmp.newFolder("dir");
        writeData(new File(dir, "data"), values(0, 8));
        rootFdl = new File(tmp.getRoot(), "mr.xfdl");
        // The root descriptor names level 0's data as "@" followed by an absolute path. The
        // levels' folders sit under dir, not beside the root xfdl.
        writeFdl(rootFdl, "@" + dir.getAbsolutePath() + "/data", 8);
        File level = dir;
        // l = 1 writes a 4x4 grid in dir/s, and l = 2 writes a 2x2 grid in dir/s/s.
        for (int l = 1, n = 4; l <= 2; l++, n /= 2) {
            level = new File(level, "s");
            level.mkdir();
            File data = new File(level, "data");
            writeData(data, values(l, n));
            writeFdl(new File(level, "data.xfdl"), data.getAbsolutePath(), n);
        }
    }

    @Test
    public void mainPrintsTheSizeOfEachLevel() throws Exception {
        // Only lines starting with "MRtest@" are kept. The sizes are 8*8 = 64, 4*4 = 16 and 2*2 =
        // 4.
        assertEquals("MRtest@0 64\nMRtest@1 16\nMRtest@2 4",
                     Printed.lines(() -> MRDataSource.main(new String[] {rootFdl.getPath()}), "MRtest@"));
    }

    @Test
    public void coarserAndFiner() {
        MRDataSource ds = (MRDataSource)DataSource.create("MRtest", rootFdl.getPath());
        ds.activate();
        assertArrayEquals(values(0, 8), ds.getFloats(), 0f);

        assertTrue(ds.coarser());
        assertArrayEquals(values(1, 4), ds.getFloats(), 0f);
        assertTrue(ds.coarser());
        assertArrayEquals(values(2, 2), ds.getFloats(), 0f);
        // At level 2 there is no coarser level, so the call returns false and the level stays at
        // 2, as the next check confirms.
        assertFalse(ds.coarser());
        assertEquals(2, ds.curLevel());
        assertEquals(3, ds.getNumResolutionLevels());

        assertTrue(ds.finer());
        assertEquals(1, ds.curLevel());
        assertArrayEquals(values(1, 4), ds.getFloats(), 0f);
        // changeResolution jumps straight from level 1 to level 0.
        assertTrue(ds.changeResolution(0));
        assertEquals(0, ds.curLevel());
        assertArrayEquals(values(0, 8), ds.getFloats(), 0f);
    }
}
