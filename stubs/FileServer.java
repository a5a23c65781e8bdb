/*
 * Stand-in for a remote file server. The real file server is not part of this project; this
 * program only stands in for it so that RemoteBFDS and RemoteUDPClient can be run and tested.
 *
 * Run:  java stubs/FileServer.java <port>
 *
 * Serves byte ranges of this machine's files on <port>, over TCP and UDP at once, on the loopback
 * address only. A request is one line "<path> <offset> <length>" (the path may hold spaces: the
 * last two words are the numbers); the reply is those bytes.
 * TCP: a connection may send several request lines, each answered by exactly <length> bytes; a
 *      missing file, a bad line or a range past the end of the file closes the connection.
 * UDP: one request datagram gets one reply datagram holding the bytes (at most 60000 a request);
 *      a missing file, a bad line or a bad range gets an empty reply datagram.
 * Each request is printed on standard output.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FileServer {
    static final int MAX_UDP = 60000;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        InetAddress lo = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(port, lo);
        ServerSocket tcp = new ServerSocket(port, 50, lo);
        System.out.println("FileServer: listening on " + lo.getHostAddress() + " port " + port + " (tcp, udp)");
        Thread udpThread = new Thread(() -> serveUDP(udp));
        udpThread.setDaemon(true);
        udpThread.start();
        while (true) {
            Socket s = tcp.accept();
            new Thread(() -> serveTCP(s)).start();
        }
    }

    /** Returns the bytes asked for by a request line, or null when the line or range is bad. */
    static byte[] read(String line, int max) {
        try {
            String[] w = line.trim().split(" ");
            int n = w.length;
            String path = line.trim().substring(0, line.trim().length()
                    - w[n - 1].length() - w[n - 2].length() - 2).trim();
            long offset = Long.parseLong(w[n - 2]);
            int length = Integer.parseInt(w[n - 1]);
            try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
                if (offset < 0 || length < 0 || length > max || offset + length > f.length()) {
                    return null;
                }
                byte[] bytes = new byte[length];
                f.seek(offset);
                f.readFully(bytes);
                return bytes;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static void serveTCP(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                byte[] bytes = read(line, Integer.MAX_VALUE);
                System.out.println("tcp: " + line + (bytes == null ? " -> refused, closing" : ""));
                if (bytes == null) {
                    return;
                }
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("tcp: " + e);
        }
    }

    static void serveUDP(DatagramSocket udp) {
        byte[] buf = new byte[65507];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String line = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                byte[] bytes = read(line, MAX_UDP);
                System.out.println("udp: " + line.trim() + (bytes == null ? " -> refused" : ""));
                if (bytes == null) {
                    bytes = new byte[0];
                }
                udp.send(new DatagramPacket(bytes, bytes.length, p.getSocketAddress()));
            } catch (IOException e) {
                System.out.println("udp: " + e);
            }
        }
    }
}
