package edu.lormedex.sdb.datasource;

import edu.lormedex.sdb.common.RecordDescriptor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A binary file data source whose data file lives on a file server (URL tcp://host:port). The
 * bytes of the data file are fetched over TCP with one request line "path offset length", then
 * decoded as BinaryFileDataSource does, in the layout and byte order of the FDL descriptor.
 */
public class RemoteBFDS extends CellDataSource {
    protected String host;
    protected int port;

    public RemoteBFDS(String name, RecordDescriptor rd, ISBounds b, AxisOrdering ao,
            String dataFileURL, String fileServerURL) {
        super(name, rd, b);
        if (ao != null) {
            setAxisOrdering(ao);
        }
        URI uri = URI.create(fileServerURL);
        host = uri.getHost();
        port = uri.getPort();
    }


    /**
     * Fetches the records of the descriptor's data file and decodes them into b.
     */
    protected void readBlock(BasicBlock b) throws IOException {
        long length = bounds.longVolume() * recordDesc.byteSize();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Data source " + name + " is too large to fetch: " + length + " bytes");
        }
        // A data URL such as sudp://host:port/path names the file by its path.
        String file = fdlDescriptor.getDataFileURL();
        byte[] bytes = fetch(file.contains("://") ? URI.create(file).getPath() : file,
                fdlDescriptor.getFileOffset(), (int) length);
        BinaryFileDataSource codec = BinaryFileDataSource.createBinaryFileDataSource(name,
                fdlDescriptor.getRecordDescriptor(), bounds, axisOrdering, fdlDescriptor.getDataFileURL(),
                fdlDescriptor.getByteOrder(), fdlDescriptor.getFieldLayout());
        if (numAttributes != codec.getNumAttributes()) {
            codec.useBytesOnly();
        }
        codec.decode(ByteBuffer.wrap(bytes).order(fdlDescriptor.getByteOrder()), b);
    }


    /**
     * Returns length bytes of the file at path on the file server, from offset on. A missing file
     * or a range past its end closes the connection, which is reported as an IOException.
     */
    protected byte[] fetch(String path, long offset, int length) throws IOException {
        try (Socket s = new Socket(host, port)) {
            OutputStream out = s.getOutputStream();
            out.write((path + " " + offset + " " + length + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            byte[] bytes = new byte[length];
            try {
                new DataInputStream(s.getInputStream()).readFully(bytes);
            } catch (EOFException e) {
                throw new IOException("File server " + host + ":" + port + " has no bytes " + offset
                        + ".." + (offset + length) + " of " + path);
            }
            return bytes;
        }
    }
}
