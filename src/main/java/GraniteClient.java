import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This is a simple test program for socket client/server connections. 
 * Usage:
 *      java GraniteClient -p portNumber inFile
 * The client will read the inFile line by line and pass each line over
 *   the socket connection to the GraniteServer
 */ 
public class GraniteClient {
  /**
   * Set from the -p argument, which is required.
   */
  private static int portNumber = 0;
  private static String inFile = null;
  private static GraniteServer theApp = null;
  private static ServerSocket server = null;
     

  /**
   * Connects to the local host, builds a GraniteServer on that socket, then sends the file line by
   * line and prints each reply.
   */
  public static void main (String[] args) {
    InetAddress address = null;
    Socket client = null;
    GraniteServer gServer = null;

      // parse the command arguments
    parseArgs(args);

    // Any failure in this block ends the process with status -1.
    try {
      address = InetAddress.getLocalHost();
      client = new Socket(address, portNumber);
      gServer = new GraniteServer(client);
      server = gServer.getServerSocket();
    } catch (Exception ex) {
      System.err.println("GraniteClient failure: " + ex);
      System.exit(-1);
    }
    
    BufferedReader rdr = null;
    BufferedReader inSocket = null;
    PrintWriter outSocket = null;
    String inLine = null;
    String retLine = null;

    try {
      inSocket = new BufferedReader(new InputStreamReader(client.getInputStream()));
      outSocket = new PrintWriter(client.getOutputStream(), true);
      rdr = new BufferedReader (new InputStreamReader(new FileInputStream(inFile)));
      // The server greets each connection first; that line answers nothing that was sent.
      inSocket.readLine();
      inLine = rdr.readLine();
      while (inLine != null) {
	System.out.println("In: " + inLine);
	outSocket.println(inLine);
	// Exactly one reply line is read per line sent, and readLine blocks until it arrives. If the
	// server closes the connection, "null" is printed.
	retLine = inSocket.readLine();
	System.out.println("Return: " + retLine);
	inLine = rdr.readLine();
      }
    } catch (Exception e) {
      // Any failure before the file opens, including getting the socket streams, leaves rdr null
      // and is reported as an open failure.
      if (rdr == null)
	System.err.println("Error: Unable to open file: " + inFile);
      else
	System.err.println("IO Error: " + e);
      System.exit(-1);
    }
  }

  public static void parseArgs (String[] argv) {
    int arg = 0;
    
    try {
      // No arguments, no "-p", "-p" without a number, or a non-numeric port all throw here, leading
      // to the usage message and exit -1.
      if (argv[0].equals("-p")) {
	// arg moves past the number so the file name comes from the next slot; "-p 5000 in.txt" gives
	// port 5000 and file in.txt.
	portNumber = Integer.parseInt(argv[++arg]);
	arg++;
      } else {
	throw new IllegalArgumentException("-p portNumber is required");
      }
      // With only "-p portNumber", inFile stays null and opening it in main fails.
      if (argv.length > arg) inFile = argv[arg];
    } catch (Exception ex) {
      System.err.println("Argument error.");
      System.err.println("Usage: java GraniteClient -p portNumber inFile");
      System.exit(-1);
    }
  }
}
