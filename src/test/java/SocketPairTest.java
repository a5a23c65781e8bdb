import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GraniteServer's listener and GraniteClient's exchange, as `GraniteServer <port>` and `GraniteClient -p <port> <file>` run them. */
public class SocketPairTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachLineIsAnsweredInTurn() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GraniteServer.parseArgs(new String[] {"" + port});
        Thread listener = new GraniteServer().new Listener();
        listener.setDaemon(true);
        listener.start();
        File lines = tmp.newFile();
        Files.writeString(lines.toPath(), "one\nsecond line\n");

        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            GraniteClient.main(new String[] {"-p", "" + port, lines.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String exchange = out.toString().lines().filter(l -> l.startsWith("In: ") || l.startsWith("Return: "))
                             .collect(Collectors.joining("\n"));
        assertEquals("In: one\nReturn: You said: ONE\nIn: second line\nReturn: You said: SECOND LINE", exchange);
    }
}
