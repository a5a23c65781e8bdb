package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A RemoteBFDS that fetches the data file's bytes from the file server (URL sudp://host:port)
 * over UDP: one request datagram "path offset length" for each piece of at most MAX_DATAGRAM
 * bytes, one reply datagram holding the bytes.
 */
public class RemoteUDPClient extends RemoteBFDS {
    /** The most bytes asked for in one request. */
    public static final int MAX_DATAGRAM = 60000;
    /** How long to wait for a reply, in milliseconds. */
    public static final int TIMEOUT = 5000;

    public RemoteUDPClient(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao,
            String dataFileURL, String fileServerURL) {
        super(name, rd, b, ao, dataFileURL, fileServerURL);
    }


    /**
     * A lost reply (no answer within TIMEOUT) or a short or empty one is reported as an
     * IOException.
     */
    protected byte[] fetch(String path, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        byte[] reply = new byte[MAX_DATAGRAM + 1];
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(TIMEOUT);
            s.connect(new InetSocketAddress(host, port));
            for (int done = 0; done < length; ) {
                int n = Math.min(MAX_DATAGRAM, length - done);
                byte[] request = (path + " " + (offset + done) + " " + n).getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(request, request.length));
                DatagramPacket p = new DatagramPacket(reply, reply.length);
                s.receive(p);
                if (p.getLength() != n) {
                    throw new IOException("File server " + host + ":" + port + " sent " + p.getLength()
                            + " of the bytes " + (offset + done) + ".." + (offset + done + n) + " of " + path);
                }
                System.arraycopy(reply, 0, bytes, done, n);
                done += n;
            }
        }
        return bytes;
    }
}
