/*
 * Writes one 3x4 grid in five encodings, each with its own xfdl: big-endian point order,
 * little-endian attribute order after a 16-byte header, ASCII text, 2x2 chunks after an 8-byte
 * header, and point order with y outermost. A sixth xfdl is rewritten from the parsed chunked one.
 * Every source must open as the listed class and give the same points, arrays, sub-block and dump.
 * A second test changes byte order on an open source and reads a missing file.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One 3x4 grid (x 1..3, y 2..5; fields float temp = 10x+y+0.25 and int count = 100x+y) written as
 * each local file kind that DataSource.create names.
 */
public class FileDataSourceTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by writeFiles before any test runs, because fdl() writes each descriptor next to the
     * data files.
     */
    static File dir;

    static float temp(int x, int y) {
        return 10 * x + y + 0.25f;
    }

    static String fdl(String name, String data, String type, String attributes) throws IOException {
        File f = new File(dir, name + ".xfdl");
        Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\" \"fdl.dtd\">\n"
            + "<FileDescriptor fileName=\"" + data + "\" fileType=\"" + type + "\" " + attributes + ">\n"
            + "<Bounds lower=\"1\" upper=\"3\"/>\n<Bounds lower=\"2\" upper=\"5\"/>\n"
            + "<Field fieldName=\"temp\" fieldType=\"float\"/>\n<Field fieldName=\"count\" fieldType=\"int\"/>\n"
            + "</FileDescriptor>\n");
        return f.getPath();
    }

    @BeforeClass
    public static void writeFiles() throws IOException {
        dir = tmp.getRoot();
        // Twelve points of float + int take 12 x 8 = 96 bytes. The attribute file adds a 16-byte
        // header (16 + 48 + 48 = 112), and the chunked file adds an 8-byte header (8 + 96 = 104).
        ByteBuffer point = ByteBuffer.allocate(96), attr = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer ordered = ByteBuffer.allocate(96), chunked = ByteBuffer.allocate(104);
        StringBuilder text = new StringBuilder();
        // After the header, relative putFloat fills the temps from byte 16 to 63. Absolute putInt
        // places each count at 64 plus 4 times the point index; for example, (2,4) is index 6, so
        // its count goes at byte 88.
        attr.position(16);
        chunked.position(8);
        for (int x = 1; x <= 3; x++)
            for (int y = 2; y <= 5; y++) {
                point.putFloat(temp(x, y)).putInt(100 * x + y);
                attr.putFloat(temp(x, y));
                attr.putInt(16 + 48 + ((x - 1) * 4 + y - 2) * 4, 100 * x + y);
                // Points for x = 1 and 2 are separated by two spaces, and each x = 3 point ends a
                // line, so line breaks do not match grid rows.
                text.append(temp(x, y)).append(' ').append(100 * x + y).append(x == 3 ? "\n" : "  ");
            }
        // y is the outer loop here, matching axisOrdering "1 0" in the descriptor.
        for (int y = 2; y <= 5; y++)
            for (int x = 1; x <= 3; x++)
                ordered.putFloat(temp(x, y)).putInt(100 * x + y);
        // Chunks start at (1,2), (1,4), (3,2) and (3,4), with x outer and y inner inside each
        // chunk. x is clipped at 3, so the last two chunks hold only one column: 4 + 4 + 2 + 2 =
        // 12 points, or 96 bytes.
        for (int[] c : new int[][] {{1, 2}, {1, 4}, {3, 2}, {3, 4}})
            for (int x = c[0]; x <= Math.min(c[0] + 1, 3); x++)
                for (int y = c[1]; y <= c[1] + 1; y++)
                    chunked.putFloat(temp(x, y)).putInt(100 * x + y);
        Files.write(new File(dir, "point.bin").toPath(), point.array());
        Files.write(new File(dir, "attr.bin").toPath(), attr.array());
        Files.write(new File(dir, "ordered.bin").toPath(), ordered.array());
        Files.write(new File(dir, "chunked.bin").toPath(), chunked.array());
        Files.writeString(new File(dir, "grid.txt").toPath(), text);
    }

    static DataSource open(String fdl) {
        DataSource ds = DataSource.create("grid", fdl);
        ds.activate();
        return ds;
    }

    @Test
    public void everyKindReadsTheSameGrid() throws IOException {
        String[] fdls = {
            fdl("point", "point.bin", "binary", "fieldLayout=\"byPoint\" byteOrder=\"big\""),
            fdl("attr", "attr.bin", "binary", "fieldLayout=\"byAttribute\" byteOrder=\"little\" fileOffset=\"16\""),
            fdl("ascii", "grid.txt", "ascii", ""),
            fdl("chunked", "chunked.bin", "binary", "fileFormat=\"chunked\" chunkDimensions=\"2 2\" fileOffset=\"8\""),
            fdl("ordered", "ordered.bin", "binary", "axisOrdering=\"1 0\""),
            new File(dir, "rewritten.xfdl").getPath(),
        };
        // The parsed chunked descriptor is written out again, and kinds[5] expects the rewritten
        // file to open as a chunked source too.
        FDLDescriptor.create(fdls[3]).writeFDL(new File(fdls[5]));
        Class<?>[] kinds = {PointOrderBFDS.class, AttributeOrderBFDS.class, TextFileDataSource.class,
                            ChunkedDataSource.class, PointOrderBFDS.class, ChunkedDataSource.class};
        String dump = open(fdls[0]).dumpData();
        // The dump puts a tab after each point and a newline after each x row. It is taken from
        // the first source and compared with every other source's dump below.
        assertTrue(dump.startsWith("12.25 102\t13.25 103\t14.25 104\t15.25 105\t\n22.25 202"));
        for (int k = 0; k < fdls.length; k++) {
            DataSource ds = open(fdls[k]);
            assertEquals(fdls[k], kinds[k], ds.getClass());
            // At (2,4), temp is 20 + 4 + 0.25 = 24.25 and count is 200 + 4 = 204.
            IntegerIndexSpaceID p = new IntegerIndexSpaceID(new int[] {2, 4});
            assertEquals(24.25f, ds.datum(p).getFloat(0), 0);
            assertEquals(204, ds.datum(p).getInt(1));
            float[] temps = ds.getFloats(0);
            double[] byPoint = ds.getDoublesByPoint();
            int[] byAttr = ds.getIntsByAttribute();
            for (int x = 1, i = 0; x <= 3; x++)
                for (int y = 2; y <= 5; y++, i++) {
                    assertEquals(temp(x, y), temps[i], 0);
                    assertEquals(100 * x + y, byPoint[2 * i + 1], 0);
                    // In the by-attribute array, field 1 starts after the 12 values of field 0,
                    // hence index 12 + i.
                    assertEquals(100 * x + y, byAttr[12 + i]);
                }
            // The sub-block (2,3)-(3,4) covers four points, each giving temp then count.
            double[] inner = ds.subblock(new ISBounds(new int[] {2, 3}, new int[] {3, 4})).getValues().getDoubles();
            assertArrayEquals(fdls[k], new double[] {23.25, 203, 24.25, 204, 33.25, 303, 34.25, 304}, inner, 0);
            assertEquals(fdls[k], dump, ds.dumpData());
            if (ds instanceof BinaryFileDataSource) {
                ds.useBytesOnly();
                // The expected raw record is built in the source's own byte order, so big-endian
                // and little-endian files both compare equal.
                ByteBuffer record = ByteBuffer.allocate(8).order(((PhysicalDataSource) ds).getByteOrder());
                assertArrayEquals(fdls[k], record.putFloat(24.25f).putInt(204).array(), ds.datum(p).getBytes());
            }
        }
    }

    @Test
    public void byteOrderAndMissingDataAreSeen() throws IOException {
        PhysicalDataSource ds = (PhysicalDataSource) open(fdl("little", "chunked.bin", "binary",
                "fileFormat=\"chunked\" chunkDimensions=\"2 2\" fileOffset=\"8\" byteOrder=\"little\""));
        assertEquals(ByteOrder.LITTLE_ENDIAN, ds.getByteOrder());
        // The file holds 102 in big-endian form but the descriptor says little, so the value reads
        // back byte-reversed. Switching the open source to big-endian then gives 102.
        assertEquals(Integer.reverseBytes(102), ds.getInt(new IntegerIndexSpaceID(new int[] {1, 2}), 1));
        ds.setByteOrder(ByteOrder.BIG_ENDIAN);
        assertEquals(102, ds.getInt(new IntegerIndexSpaceID(new int[] {1, 2}), 1));
        // Opening a descriptor whose data file does not exist succeeds; the UncheckedIOException
        // comes on the first read.
        DataSource missing = open(fdl("missing", "nothing.bin", "binary", ""));
        try {
            missing.getDoublesByPoint();
            fail("a missing data file was read");
        } catch (java.io.UncheckedIOException expected) {
        }
    }
}
