/*
 * Writes the same 12-point grid in two binary layouts and starts stubs/FileServer.java as a child
 * process on a free port. It then checks that local, TCP and UDP sources read equal values, that a
 * large UDP fetch is split, and that missing files raise UncheckedIOException. The last test
 * starts RemoteServer by reflection on fixed port 50000, skipping when the port is busy. It checks
 * that the server refuses non-loopback IPv4 addresses, survives a client reset and serves
 * descriptors that point at it. setUp and tearDown own the shared folder and server process.
 */
package edu.lormedex.sdb.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.lormedex.sdb.common.AttributeDescriptor;
import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads a 3x4 grid (a float and an int field) through the file server stand-in
 * (stubs/FileServer.java, run as a child process) and through a RemoteServer on port 50000.
 */
public class RemoteDataSourceTest {
    private static final RecordDescriptor RD = new RecordDescriptor(new AttributeDescriptor[] {
        new AttributeDescriptor("float", "temp"), new AttributeDescriptor("int", "count")});
    /**
     * EXPECTED is in by-point order: temp then count for each of the 12 points.
     */
    private static final double[] EXPECTED = new double[24];
    private static File dir;
    private static Process fileServer;
    private static int port;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("remote").toFile();
        ByteBuffer byPoint = ByteBuffer.allocate(96);
        ByteBuffer byAttr = ByteBuffer.allocate(16 + 96).order(ByteOrder.LITTLE_ENDIAN);
        for (int p = 0; p < 12; p++) {
            // p = 0 gives -3.0 and 1000; p = 11 gives 13.5 and -2300. The values cover negatives
            // and halves, which float stores exactly.
            float f = 1.5f * p - 3;
            int i = 1000 - 300 * p;
            EXPECTED[2 * p] = f;
            EXPECTED[2 * p + 1] = i;
            byPoint.putFloat(f).putInt(i);
            // Attribute layout: a 16-byte header, temps at bytes 16..63 and counts at bytes
            // 64..111. These puts are absolute, so the buffer position stays at 0.
            byAttr.putFloat(16 + 4 * p, f).putInt(16 + 48 + 4 * p, i);
        }
        writeData("point", byPoint, 0, ByteOrder.BIG_ENDIAN, 0);
        writeData("attr", byAttr, 1, ByteOrder.LITTLE_ENDIAN, 16);

        port = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        // The java launcher runs a single .java file directly from source, and inheritIO sends the
        // child's output to this JVM's console.
        fileServer = new ProcessBuilder(java, "stubs/FileServer.java", "" + port).inheritIO().start();
        waitForServer(port);
    }

    @AfterClass
    public static void tearDown() {
        fileServer.destroy();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private static void writeData(String name, ByteBuffer bytes, int layout, ByteOrder order, long offset)
            throws IOException {
        File data = new File(dir, name + ".bin");
        Files.write(data.toPath(), bytes.array());
        // Bounds (0,0)-(2,3) give 12 points, and the record size of 8 is one 4-byte float plus one
        // 4-byte int.
        FDLDescriptor d = new FDLDescriptor(RD, new ISBounds(new int[] {0, 0}, new int[] {2, 3}), new AxisOrdering(2));
        d.setDataFileURL(data.getPath());
        d.setDataFileType("binary");
        d.setRecordSize(8);
        d.setFieldLayout(layout);
        d.setByteOrder(order);
        d.setFileOffset(offset);
        d.writeFDL(new File(dir, name + ".xfdl"));
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitForServer(int p) throws InterruptedException {
        // At most 150 tries x 200 ms = 30 s, inside each test's 60 s timeout. A successful connect
        // is closed at once and ends the wait.
        for (int i = 0; i < 150; i++) {
            try (Socket s = new Socket("localhost", p)) {
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        fail("no server on port " + p);
    }

    private static String path(String name) {
        return new File(dir, name).getPath();
    }

    @Test(timeout = 60000)
    public void fileServerReadsAsLocal() throws Exception {
        for (String name : new String[] {"point.xfdl", "attr.xfdl"}) {
            assertArrayEquals(EXPECTED, DataSource.create("local", path(name)).getDoublesByPoint(), 0);
            // The descriptor path is local, and the URL supplies the scheme, host and port.
            DataSource tcp = DataSource.createRemote("tcp", path(name), "tcp://localhost:" + port);
            assertArrayEquals(EXPECTED, tcp.getDoublesByPoint(), 0);
            DataSource udp = DataSource.createRemoteUDP("udp", path(name), "sudp://127.0.0.1:" + port);
            assertTrue(udp instanceof RemoteUDPClient);
            assertArrayEquals(EXPECTED, udp.getDoublesByPoint(), 0);
        }
        FDLDescriptor sudp = FDLDescriptor.create(path("point.xfdl"));
        // The sudp URL is host and port followed by the absolute data path, and create picks a UDP
        // client from that URL alone.
        sudp.setDataFileURL("sudp://localhost:" + port + path("point.bin"));
        DataSource bySudpURL = DataSource.create("sudp", sudp);
        assertTrue(bySudpURL instanceof RemoteUDPClient);
        assertArrayEquals(EXPECTED, bySudpURL.getDoublesByPoint(), 0);
        // A read larger than one datagram is split.
        byte[] big = new byte[130000];
        new Random(1).nextBytes(big);
        Files.write(new File(dir, "big.bin").toPath(), big);
        RemoteUDPClient udp = (RemoteUDPClient) DataSource.createRemoteUDP("big", path("point.xfdl"), "sudp://localhost:" + port);
        assertArrayEquals(Arrays.copyOfRange(big, 5, big.length), udp.fetch(path("big.bin"), 5, big.length - 5));
    }

    @Test(timeout = 60000)
    public void missingFileIsReported() throws Exception {
        FDLDescriptor d = FDLDescriptor.create(path("point.xfdl"));
        d.setDataFileURL(path("missing.bin"));
        DataSource[] sources = {
            DataSource.createRemote("tcp", d, "tcp://localhost:" + port),
            DataSource.createRemoteUDP("udp", d, "sudp://localhost:" + port),
            DataSource.createRemoteUDP("lost", d, "sudp://localhost:" + freePort())};
        // With no remote URL, createRemoteDataSource gives null.
        assertNull(DataSource.createRemoteDataSource("plain", d, null));
        for (DataSource ds : sources) {
            try {
                ds.getDoublesByPoint();
                fail(ds.getName() + " read a missing file");
            } catch (UncheckedIOException expected) {
            }
        }
    }

    @Test(timeout = 60000)
    public void remoteServerClients() throws Exception {
        // Binding 50000 briefly probes whether the port is free. If it is taken, Assume skips the
        // test instead of failing it.
        try (ServerSocket s = new ServerSocket(50000)) {
        } catch (IOException e) {
            Assume.assumeNoException("port 50000 is taken", e);
        }
        // RemoteServer is in the default package and is loaded by name at run time.
        Class<?> server = Class.forName("RemoteServer");
        Object remoteServer = server.getDeclaredConstructor().newInstance();
        Thread t = new Thread(() -> {
            try {
                server.getMethod("waitForClients").invoke(remoteServer);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread does not keep the JVM alive once the tests end.
        t.setDaemon(true);
        t.start();
        waitForServer(50000);
        // By default only this machine is served.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    try (Socket s = new Socket(a, 50000)) {
                        fail("RemoteServer answered on " + a);
                    } catch (ConnectException expected) {
                    }
                }
            }
        }
        // A client that resets its connection is dropped, and the next one is served.
        try (Socket s = new Socket("localhost", 50000)) {
            s.getOutputStream().write("msg first\n".getBytes());
            // The reply is read as an 8-byte header plus the text. SO_LINGER with a zero timeout
            // makes close send a reset, not a normal close.
            new DataInputStream(s.getInputStream()).readFully(new byte[8 + "got your message 'first'".length()]);
            s.setSoLinger(true, 0);
        }
        try (Socket s = new Socket("localhost", 50000)) {
            s.getOutputStream().write("msg hello there\n".getBytes());
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The reply is an int 0, an int length, and then that many text bytes.
            assertEquals(0, in.readInt());
            byte[] text = new byte[in.readInt()];
            in.readFully(text);
            assertEquals("got your message 'hello there'", new String(text));
        }

        // Gives the UDP case its own copy of the point-order descriptor, under a name that does
        // not start with "chombo".
        Files.copy(new File(dir, "point.xfdl").toPath(), new File(dir, "point_hdf5.xfdl").toPath());
        String[][] cases = {{"granite.xfdl", "tcp://localhost:50000", "attr.xfdl"},
                            {"chombo.xfdl", "udp://localhost:50000/", "point_hdf5.xfdl"}};
        for (String[] c : cases) {
            FDLDescriptor d = FDLDescriptor.create(path(c[2]));
            // The data URL is the server URL followed by the absolute path of the xfdl file
            // itself, not the .bin file.
            d.setDataFileURL(c[1] + new File(dir, c[2]).getAbsolutePath());
            d.writeFDL(new File(dir, c[0]));
            DataSource ds = DataSource.create("run 1", path(c[0]));
            assertTrue(ds instanceof GraniteRemoteClient);
            // Both descriptors give a GraniteRemoteClient. Only the one whose file name starts
            // with "chombo" also gives a ChomboRemoteClient.
            assertTrue(c[0].startsWith("chombo") == ds instanceof ChomboRemoteClient);
            assertArrayEquals(EXPECTED, ds.getDoublesByPoint(), 0);
        }
    }
}
