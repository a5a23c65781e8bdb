/*
 * Starts GraniteServer in a child JVM on a free port and waits for its "server running" line. It
 * then runs GraniteClient in this JVM against a two-line file and checks the captured In:/Return:
 * lines, where each line comes back upper-cased after "You said: ". A second test runs
 * GraniteClient in its own JVM with no -p option and checks its usage text on standard error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.lormedex.sdb.util.Printed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** `GraniteServer <port>` run as a program, and GraniteClient's exchange with it as `GraniteClient -p <port> <file>` runs it. */
public class SocketPairTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void eachLineIsAnsweredInTurn() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port, and the try block closes the socket at
        // once so the child server can bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File lines = tmp.newFile();
        Files.writeString(lines.toPath(), "one\nsecond line\n");
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "GraniteServer", "" + port)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Reading up to the marker makes the client start only after the server is listening.
            // If the server's output ends first, readLine gives null, the loop stops and the
            // assertion below fails instead of blocking.
            String line = log.readLine();
            while (line != null && !line.endsWith("server running"))
                line = log.readLine();
            assertNotNull("GraniteServer ended before its Listener ran", line);
            // The expected string holds only the lines with these two prefixes, joined by
            // newlines, in the order the client printed them.
            String exchange = Printed.lines(() -> GraniteClient.main(new String[] {"-p", "" + port, lines.getPath()}),
                                            "In: ", "Return: ");
            assertEquals("In: one\nReturn: You said: ONE\nIn: second line\nReturn: You said: SECOND LINE", exchange);
        } finally {
            // waitFor after destroy makes the child process end, and release its port, before the
            // test returns.
            server.destroy();
            server.waitFor();
        }
    }

    @Test(timeout = 60000)
    public void clientWithoutPortShowsUsage() throws Exception {
        Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "GraniteClient", tmp.newFile().getPath()).start();
        // readAllBytes blocks until the client closes its error stream, normally on exit; the 60 s
        // timeout bounds that wait.
        String errors = new String(client.getErrorStream().readAllBytes());
        assertTrue(errors, errors.contains("Usage: java GraniteClient -p portNumber inFile"));
    }
}
