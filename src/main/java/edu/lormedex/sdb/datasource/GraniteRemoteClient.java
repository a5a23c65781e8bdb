package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A data source served by a RemoteServer. The data URL is tcp|udp|udt://host:port/path, where
 * the absolute path (/path or //path) names a descriptor on that host; whatever the scheme, the client connects over TCP,
 * opens the descriptor there with "dsc" and reads all values with "gdp".
 */
public class GraniteRemoteClient extends CellDataSource {
    protected String host;
    protected int port;
    protected String path;

    /**
     * tag is not used.
     */
    public GraniteRemoteClient(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao,
            String dsURL, String tag) {
        super(name, rd, b);
        if (ao != null) {
            setAxisOrdering(ao);
        }
        URI uri = URI.create(dsURL);
        host = uri.getHost();
        port = uri.getPort();
        // new File drops a doubled slash, as in tcp://host:port//abs/path.
        path = new File(uri.getPath()).getPath();
    }


    /**
     * Opens the remote descriptor and reads its values by point into b. A failed command
     * (status 1) is reported as an IOException.
     */
    protected void readBlock(BasicBlock b) throws IOException {
        try (Socket s = new Socket(host, port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());

            // The server takes the name as one word: white space becomes '_', and no name is "remote".
            String word = name == null || name.isBlank() ? "remote" : name.trim().replaceAll("\\s+", "_");
            int id = command(out, in, "dsc " + word + " " + path).readInt();
            DataInputStream values = command(out, in, "gdp " + id);
            for (ISIterator it = new ISIterator(bounds); it.valid(); it.next()) {
                for (int f = 0; f < numAttributes; f++) {
                    b.set(it, f, values.readDouble());
                }
            }
        }
    }


    /**
     * Sends one command line and returns its reply value; status 1 or a short value throws.
     */
    private DataInputStream command(DataOutputStream out, DataInputStream in, String line)
            throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        int status = in.readInt();
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        if (status != 0) {
            throw new IOException("RemoteServer " + host + ":" + port + " failed '" + line + "'");
        }
        return new DataInputStream(new ByteArrayInputStream(value));
    }
}
