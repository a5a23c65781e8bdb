/*
 * Checks GraniteServer's replies byte by byte: setUp points the RemoteServer's output at an
 * in-memory buffer and registers the test source, and each helper runs one command and decodes
 * only the bytes it appended. A reply is a status int, a length int and a payload; ok expects
 * status 0, and failsWith expects status 1 with a payload of zeros sized like the command's normal
 * result, such as 8 for a double, 4 for an id and 0 for an array.
 */
import static org.junit.Assert.*;

import edu.lormedex.sdb.common.AttributeDescriptor;
import edu.lormedex.sdb.common.RecordDescriptor;
import edu.lormedex.sdb.datasource.AxisOrdering;
import edu.lormedex.sdb.datasource.FDLDescriptor;
import edu.lormedex.sdb.datasource.ISBounds;
import edu.lormedex.sdb.util.Printed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the GraniteServer commands and decodes their replies. The test source is 3x4 with
 * bounds (1,2)..(3,5) and two fields: a (double) = 10*r + c + 0.25 and b (int) = 100 + index.
 */
public class CommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private GraniteServer gs;
    private int ds;

    @Before
    public void setUp() throws Exception {
        RemoteServer rs = new RemoteServer();
        // The private output field is replaced by reflection so every reply lands in out, where
        // the helpers read it.
        Field f = RemoteServer.class.getDeclaredField("output");
        f.setAccessible(true);
        f.set(rs, new DataOutputStream(out));
        gs = new GraniteServer(rs);
        // The reply to dsc is the new source's id, which every test passes as the first argument.
        ds = ok("dsc test " + source("s0", 0)).getInt();
    }

    /** Writes a binary file and its descriptor; returns the descriptor's path. */
    private String source(String name, double add) throws Exception {
        File data = tmp.newFile(name + ".bin");
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(data))) {
            // Rows r then columns c, with c varying fastest; each record is a big-endian double
            // then an int (the order DataOutputStream writes), 12 bytes in all, matching
            // setRecordSize(12).
            for (int r = 1; r <= 3; r++)
                for (int c = 2; c <= 5; c++) {
                    // add shifts only field a, so s1 (add 1000) reads 1023.25 where s0 reads 23.25
                    // at (2,3).
                    d.writeDouble(10 * r + c + 0.25 + add);
                    d.writeInt(100 + (r - 1) * 4 + c - 2);
                }
        }
        RecordDescriptor rd = new RecordDescriptor(new AttributeDescriptor[] {
            new AttributeDescriptor("double", "a"), new AttributeDescriptor("int", "b")});
        FDLDescriptor fdl = new FDLDescriptor(rd, new ISBounds(new int[] {1, 2}, new int[] {3, 5}), new AxisOrdering(2));
        fdl.setDataFileURL(data.getPath());
        fdl.setDataFileType("binary");
        fdl.setRecordSize(12);
        File x = new File(tmp.getRoot(), name + ".xfdl");
        fdl.writeFDL(x);
        return x.getPath();
    }

    /** Runs a command; checks that it sent exactly one reply with that status; returns the value. */
    private ByteBuffer reply(String cmd, int status) throws Exception {
        int start = out.size();
        gs.processCommand(cmd);
        // Slicing from start drops the replies of earlier commands, so position 0 is this
        // command's status.
        ByteBuffer b = ByteBuffer.wrap(out.toByteArray(), start, out.size() - start).slice();
        assertEquals(cmd, status, b.getInt());
        // The expected value is computed before getInt runs, so it is the byte count after the
        // length field; equality means the length covers all that was written, i.e. exactly one
        // reply.
        assertEquals(cmd + ": one reply", b.remaining() - 4, b.getInt());
        return b;
    }

    private ByteBuffer ok(String cmd) throws Exception {
        return reply(cmd, 0);
    }

    private int[] ints(String cmd) throws Exception {
        ByteBuffer b = ok(cmd);
        int[] r = new int[b.remaining() / 4];
        b.asIntBuffer().get(r);
        return r;
    }

    private double[] doubles(String cmd) throws Exception {
        ByteBuffer b = ok(cmd);
        double[] r = new double[b.remaining() / 8];
        b.asDoubleBuffer().get(r);
        return r;
    }

    private void failsWith(String cmd, int len) throws Exception {
        ByteBuffer b = reply(cmd, 1);
        assertEquals(cmd, len, b.remaining());
        while (b.hasRemaining())
            assertEquals(cmd, 0, b.get());
    }

    @Test
    public void fileModeRunsEachLine() throws Exception {
        File cmds = tmp.newFile("cmds.txt");
        // The command file takes the source to get id 0 and the subblock id 1 in the fresh server
        // that main creates.
        Files.writeString(cmds.toPath(), "dsc test " + new File(tmp.getRoot(), "s0.xfdl") + "\nsub 0 2 3 3 4\ngetDimensions 1\n");
        assertEquals("Sending 1 Integer\nSending 1 Integer\nSending 2 int[]",
                     Printed.lines(() -> GraniteServer.main(new String[] {cmds.getPath()}), "Sending", "****"));
    }

    @Test
    public void readsOnePointInEveryType() throws Exception {
        // Arguments are id, attribute, then coordinates: attribute 0 at (2,3) is 10*2+3+0.25 =
        // 23.25, gi truncates it to 23, and attribute 1 there is 100+4+1 = 105.
        assertEquals(23.25, ok("getDouble " + ds + " 0 2 3").getDouble(), 0);
        assertEquals(23.25f, ok("gf " + ds + " 0 2 3").getFloat(), 0);
        assertEquals(23, ok("gi " + ds + " 0 2 3").getInt());
        assertEquals(105, ok("gs " + ds + " 1 2 3").getShort());
        assertEquals(105, ok("getByte " + ds + " 1 2 3").get());
        // Multi-field reads take only coordinates and return every field: at (3,5), a = 35.25 and
        // b = 100+8+3 = 111; gis truncates 12.25 to 12.
        assertArrayEquals(new double[] {35.25, 111}, doubles("gds " + ds + " 3 5"), 0);
        assertArrayEquals(new int[] {12, 100}, ints("gis " + ds + " 1 2"));
        ByteBuffer f = ok("getFloats " + ds + " 1 3");
        assertEquals(13.25f, f.getFloat(), 0);
        assertEquals(101f, f.getFloat(), 0);
        assertEquals(4, ok("gss " + ds + " 1 3").remaining());
        assertEquals(2, ok("gbs " + ds + " 1 3").remaining());
    }

    @Test
    public void readsEveryValueByAttributeAndByPoint() throws Exception {
        // By attribute gives all 12 values of a then all 12 of b; by point interleaves a and b for
        // each point.
        double[] byAttr = doubles("gda " + ds);
        double[] byPoint = doubles("getDoublesByPoint " + ds);
        assertEquals(24, byAttr.length);
        for (int i = 0; i < 12; i++) {
            // Point i in row-major order is r = 1+i/4, c = 2+i%4; for example i = 5 is (2,3) with
            // a = 23.25.
            double a = 10 * (1 + i / 4) + 2 + i % 4 + 0.25;
            assertEquals(a, byAttr[i], 0);
            assertEquals(100 + i, byAttr[12 + i], 0);
            assertEquals(a, byPoint[2 * i], 0);
            assertEquals(100 + i, byPoint[2 * i + 1], 0);
        }
        int[] ip = ints("gip " + ds);
        assertEquals(12, ip[0]);
        assertEquals(100, ip[1]);
        assertEquals(12 * 2, ok("getShortsByPoints " + ds).remaining() / 2);
        assertEquals(24, ok("gba " + ds).remaining());
        assertEquals(24 * 4, ok("gfa " + ds).remaining());
    }

    @Test
    public void subblockIsRegisteredAndReadable() throws Exception {
        // The subblock (2,3)..(3,4) is 2x2 and is addressed from its own origin: (0,0) is the
        // source's (2,3).
        int blk = ok("sub " + ds + " 2 3 3 4").getInt();
        assertArrayEquals(new int[] {2, 2}, ints("getDimensions " + blk));
        assertEquals(23.25, ok("gd " + blk + " 0 0 0").getDouble(), 0);
        // Attribute 1 at subblock (1,1), source (3,4), is 100+8+2 = 110.
        assertEquals(110, ok("gi " + blk + " 1 1 1").getInt());
        // Lower corner (0,0) lies outside (1,2)..(3,5), so no subblock id is returned.
        failsWith("sub " + ds + " 0 0 1 1", 4);
    }

    @Test
    public void byteOrderOfABinarySource() throws Exception {
        assertEquals(0, ok("gbo " + ds).get());
        // The setter replies with the code of the order just set, 1 for little and 0 for big.
        assertEquals(1, ok("sbo " + ds + " little").get());
        assertEquals(1, ok("getByteOrder " + ds).get());
        assertEquals(0, ok("setByteOrder " + ds + " big").get());
        // With big-endian restored, the value written by DataOutputStream reads back unchanged.
        assertEquals(23.25, ok("gd " + ds + " 0 2 3").getDouble(), 0);
        failsWith("sbo " + ds + " middle", 1);
        int blk = ok("sub " + ds + " 1 2 1 2").getInt();
        // The subblock has no byte order of its own, so gbo on it fails.
        failsWith("gbo " + blk, 1);
    }

    @Test
    public void informationCommands() throws Exception {
        assertArrayEquals(new int[] {3, 4}, ints("getDimensions " + ds));
        assertEquals(2, ok("getNumDimensions " + ds).getInt());
        assertEquals(2, ok("getNumAttributes " + ds).getInt());
        assertEquals(2, ok("na " + ds).getInt());
        ByteBuffer names = ok("getAttributeNames " + ds);
        assertEquals("a\nb\n", new String(names.array(), names.arrayOffset() + names.position(), names.remaining(), "UTF-8"));
        assertArrayEquals(new int[] {9, 7}, ints("st " + ds));
        // Bounds come as the lower corner followed by the upper corner.
        assertArrayEquals(new int[] {1, 2, 3, 5}, ints("b " + ds));
    }

    @Test
    public void timeSeries() throws Exception {
        source("s1", 1000);
        File dir = tmp.newFolder("series");
        File ts = new File(dir, "ts.txt");
        // The series file's paths are resolved against its own folder, so ../s0.xfdl reaches the
        // sources in the temporary root.
        Files.write(ts.toPath(), "0.5 ../s0.xfdl\n1.5 ../s1.xfdl\n".getBytes());
        int id = ok("tsc series " + ts).getInt();
        assertEquals(2, ok("ns " + id).getInt());
        assertEquals(1.5, ok("getTime " + id + " 1").getDouble(), 0);
        int step = ok("step " + id + " 1").getInt();
        // Step 1 is s1, shifted by 1000.
        assertEquals(1023.25, ok("gd " + step + " 0 2 3").getDouble(), 0);
        failsWith("getStep " + id + " 2", 4);
        failsWith("time " + id + " -1", 8);
        failsWith("numSteps " + ds, 4);
        // Step 2 and time -1 are out of range, ds is not a series, and the series file does not
        // exist.
        failsWith("tsc bad " + new File(dir, "none.txt"), 4);
    }

    @Test
    public void interpolation() throws Exception {
        // Linear interpolation of a = 10r + c + 0.25 at (1.5,2.5) gives 15+2.5+0.25 = 17.75; b
        // there is 100+2+0.5 = 102.5, truncated to 102.
        assertEquals(17.75, ok("interpDouble " + ds + " 0 1.5 2.5").getDouble(), 1e-12);
        assertEquals(35.25, ok("id " + ds + " 0 3 5").getDouble(), 0);   // the upper corner
        assertEquals(24.25, ok("id " + ds + " 0 2 4").getDouble(), 0);   // a grid point
        assertEquals(17.75f, ok("if " + ds + " 0 1.5 2.5").getFloat(), 1e-6);
        assertEquals(17, ok("ii " + ds + " 0 1.5 2.5").getInt());
        assertEquals(102, ok("is " + ds + " 1 1.5 2.5").getShort());
        assertEquals(102, ok("ib " + ds + " 1 1.5 2.5").get());
        // At (3,4.75): a = 30+4.75+0.25 = 35 and b = 100+8+2.75 = 110.75.
        assertArrayEquals(new double[] {35, 110.75}, doubles("ids " + ds + " 3 4.75"), 1e-12);
        assertArrayEquals(new int[] {35, 110}, ints("iis " + ds + " 3 4.75"));
        assertEquals(8, ok("ifs " + ds + " 3 4.75").remaining());
        assertEquals(4, ok("iss " + ds + " 3 4.75").remaining());
        assertEquals(2, ok("ibs " + ds + " 3 4.75").remaining());
        // Row 3.5 lies past the upper bound 3; a single coordinate is too few for a 2-D point.
        failsWith("id " + ds + " 0 3.5 2", 8);
        failsWith("ids " + ds + " 2", 0);
    }

    @Test
    public void pointIterators() throws Exception {
        int it = ok("ni " + ds).getInt();
        assertEquals(1, ok("valid " + it).getInt());
        // next replies with the point it moved to, (1,3) after (1,2); init replies with the lower
        // corner.
        assertArrayEquals(new int[] {1, 3}, ints("next " + it));
        assertArrayEquals(new int[] {1, 2}, ints("init " + it));
        int r = ok("newIterator " + ds + " 2 4 2 5").getInt();
        assertArrayEquals(new int[] {2, 5}, ints("next " + r));
        // Stepping past the last point of the two-point box fails with an empty payload and leaves
        // the iterator invalid until init.
        failsWith("next " + r, 0);
        assertEquals(0, ok("valid " + r).getInt());
        assertArrayEquals(new int[] {2, 4}, ints("init " + r));
        failsWith("next " + ds, 0);
    }

    @Test
    public void boundsIterator() throws Exception {
        int it = ok("nbi " + ds + " 2 3").getInt();
        // Tiles of 2x3 cover the 3x4 bounds in row-major order, clipped at the upper corner:
        // (1,2)..(2,4), (1,5)..(2,5), (3,2)..(3,4), (3,5)..(3,5).
        assertArrayEquals(new int[] {1, 2, 2, 4}, ints("init " + it));
        assertArrayEquals(new int[] {1, 2, 2, 4}, ints("getBounds " + it));
        assertArrayEquals(new int[] {1, 5, 2, 5}, ints("next " + it));
        assertArrayEquals(new int[] {3, 2, 3, 4}, ints("next " + it));
        assertArrayEquals(new int[] {3, 5, 3, 5}, ints("next " + it));
        // The iterator stays valid on its last tile; only next past it invalidates it.
        assertEquals(1, ok("valid " + it).getInt());
        failsWith("next " + it, 0);
        assertEquals(0, ok("valid " + it).getInt());
        failsWith("b " + it, 0);
        // A tile extent of 0 is rejected, so no iterator id is returned.
        failsWith("nbi " + ds + " 2 0", 4);
    }

    @Test
    public void failuresReplyStatusOneAndTheServerGoesOn() throws Exception {
        failsWith("gd 99 0 1 2", 8);              // unknown id
        failsWith("gd " + ds + " 0 9 9", 8);      // point outside the bounds
        failsWith("gd " + ds + " 0 1", 8);        // too few coordinates
        failsWith("gd " + ds + " 5 1 2", 8);      // no such attribute
        failsWith("gds " + ds + " 1 2 3", 0);     // too many coordinates
        failsWith("dsc x " + new File(tmp.getRoot(), "missing.xfdl"), 4);
        int start = out.size();
        // Unknown command names and a non-integer id are rejected before any reply is written, so
        // out does not grow.
        assertFalse(gs.processCommand("foo 1"));  // unknown command: no reply
        assertFalse(gs.processCommand("gd x 0 1 2"));
        assertEquals(start, out.size());
        assertEquals(2, ok("na " + ds).getInt());
    }
}
