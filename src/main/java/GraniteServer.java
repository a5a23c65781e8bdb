import edu.lormedex.sdb.datasource.DataCollection;
import edu.lormedex.sdb.datasource.ISBounds;
import edu.lormedex.sdb.datasource.IndexSpaceID;
import edu.lormedex.sdb.datasource.IntegerIndexSpaceID;
import edu.lormedex.sdb.lattice.ArrayCell;
import edu.lormedex.sdb.util.CommandProcessor.CommandDefException;
import edu.lormedex.sdb.util.CommandProcessor.CommandException;
import edu.lormedex.sdb.util.CommandProcessor.CommandProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * <p>This class executes client-generated commands by dispatching them
 * to GraniteServerAction handlers. Commands are read from a file, an
 * input stream or a socket; results are sent through the remote server,
 * if there is one.
 * </p>
 *
 * @see GraniteServerAction
 * @see RemoteServer
 *
 */

public class GraniteServer {
  /** This is the file containing granite server input commands */
  private static String inFile = null;
 /** This is the port for the socket connection */
  private static int  portNumber = -1;
  /** Granite server instance */
  private static GraniteServer theApp = null;

  /** The command processor used by this application */
  private CommandProcessor parser = null;
  /** An ArrayList of curRetObj objects (i.e. Iterators, Interpolators, 
   *  and Boundaries). */
  private ArrayList graniteObjects = new ArrayList();
  /** Records the result code for the most recent action */
  byte resultCode = 0;    // 0 means no error
  /** Vector of arguments from the recent failed evaluation */
  Vector errorArgs = null;
  /** Error message, if any, from the recent failed evaluation */
  String errorMsg = null;
  /** Remote server for sending data to the client program */
  private RemoteServer remoteServer = null;
  /** Input stream for reading commands */
  private InputStream inStream = null;
  /** Socket connection if using sockets for communication */
  private Socket client = null;
  /** Server socket if using sockets for communication */
  private ServerSocket server = null;
  /** Writer on the standard output for acknowledgements */
  private PrintWriter ack = null;

  /** ByteBuffer used to send/receive data */
  private ByteBuffer outBuffer = null;
  /** Float view of buffer for sending/receiving float data */
  private FloatBuffer floatBuf = null; 
  /** Double view of buffer for sending/receiving double data */
  private DoubleBuffer doubleBuf = null; 
  /** Int view of buffer for sending/receiving int data */
  private IntBuffer intBuf = null;
  /** Short view of out buffer for sending/receiving short data */
  private ShortBuffer shortBuf = null;
  /** Size, in bytes, of the data section of the buffer.  Outgoing messages
   * will have no more than this much data in them. */
  private int bufDataByteSize = 0;
  /** Size, in bytes, of the outgoing buffer. */
  private int bufferSize = 0;
  /** Size, in bytes, of the buffer header, <code>bufHeaderSize = 8</code>.
   * When sending data, the data itself goes into bytes beginning at the 
   * bufDataStartByte (which is the same as bufHeaderSize).  </p>
   * The header information occupies the first bufHeaderSize bytes using
   * the following table:
   *     Buffer Layout:<br>
   * <table border="1" cellspacing="0" cellpadding="4">
   *    <tr><td align="center">Byte 0</td>
   *    	<td>Result Code  </td></tr>
   *    <tr><td align="center">Byte 1</td>
   *   		<td>Data Type & Storage length  </td></tr>
   *    <tr><td align="center">Byte 2</td>
   * 		<td>Endian type (0 = bigEndian, 1 = littleEndian)  </td></tr>
   *    <tr><td align="center">Byte 3</td>
   * 		<td>Number of extra buffers</td></tr>
   *    <tr><td align="center">Bytes 4-7</td>
   * 		<td>Number of values in the data section of this buffer
   * 			(i.e. number of floats or rgb numbers, etc)</td></tr>
   * <tr><td colspan="2"> Note: If more than one buffer is needed to send
   * 	everything, then the remaining data will be sent.</td></tr>
   * </table>
   */
  private int bufHeaderSize = 8;

  /** 
   * Default constructor - create the output buffers, the command parser
   * and all the commands.
   */
  public GraniteServer() {
    // Autoflush is off, so acknowledgements written to ack appear only when it is flushed.
    ack = new PrintWriter (System.out, false);
    int initialBufferSize = 16 * 1024;
    outBuffer = ByteBuffer.allocate(initialBufferSize);
    // The views share outBuffer's bytes but start at its position when created, which is 0, so
    // view index 0 overlaps the 8 header bytes. Data begins at double index 1, float or int index
    // 2, short index 4. Each view keeps the byte order outBuffer had when it was made, so a later
    // order change on outBuffer does not reach them.
    doubleBuf = outBuffer.asDoubleBuffer();
    floatBuf = outBuffer.asFloatBuffer();
    intBuf = outBuffer.asIntBuffer();
    shortBuf = outBuffer.asShortBuffer();
    bufferSize = initialBufferSize; // 16K
    // 16384 - 8 = 16376 data bytes, room for 2047 doubles or 4094 floats or ints per buffer.
    bufDataByteSize = initialBufferSize - bufHeaderSize; // same, but without header
    // parser must exist before createCommands, which registers every command on it.
    parser = new CommandProcessor();
    System.out.println("  Creating commands");
    createCommands();
  }

  /**
   * Create all the commands
   *
   */
  private void createCommands() {
    try {
      // Each command is registered under a long name and a short alias, each with its own action
      // instance bound to this server. The second argument is the parameter specification handed
      // to CommandProcessor.
      parser.defineCommand("dsCreate", "ss",
			   new GraniteServerAction.DSCreate(this));
      parser.defineCommand("dsc", "ss",
			   new GraniteServerAction.DSCreate(this));
      parser.defineCommand("tsCreate", "ss",
			   new GraniteServerAction.TSCreate(this));
      parser.defineCommand("tsc", "ss",
			   new GraniteServerAction.TSCreate(this));
      parser.defineCommand("numSteps", "i",
			   new GraniteServerAction.NumSteps(this));
      parser.defineCommand("ns", "i",
			   new GraniteServerAction.NumSteps(this));
      parser.defineCommand("getStep", "ii",
			   new GraniteServerAction.GetStep(this));
      parser.defineCommand("step", "ii",
			   new GraniteServerAction.GetStep(this));
      parser.defineCommand("getTime", "ii",
			   new GraniteServerAction.GetTime(this));
      parser.defineCommand("time", "ii",
			   new GraniteServerAction.GetTime(this));
      parser.defineCommand("subblock", "ii*",
			   new GraniteServerAction.Subblock(this));
      parser.defineCommand("sub", "ii*",
			   new GraniteServerAction.Subblock(this));
      parser.defineCommand("getDouble", "iii*",
			   new GraniteServerAction.GetDouble(this));
      parser.defineCommand("gd", "iii*",
			   new GraniteServerAction.GetDouble(this));
      parser.defineCommand("getFloat", "iii*",
			   new GraniteServerAction.GetFloat(this));
      parser.defineCommand("gf", "iii*",
			   new GraniteServerAction.GetFloat(this));
      parser.defineCommand("getInt", "iii*",
			   new GraniteServerAction.GetInt(this));
      parser.defineCommand("gi", "iii*",
			   new GraniteServerAction.GetInt(this));
      parser.defineCommand("getShort", "iii*",
			   new GraniteServerAction.GetShort(this));
      parser.defineCommand("gs", "iii*",
			   new GraniteServerAction.GetShort(this));
      parser.defineCommand("getByte", "iii*",
			   new GraniteServerAction.GetByte(this));
      parser.defineCommand("gb", "iii*",
			   new GraniteServerAction.GetByte(this));
      parser.defineCommand("getDoubles", "ii*",
			   new GraniteServerAction.GetDoubles(this));
      parser.defineCommand("gds", "ii*",
			   new GraniteServerAction.GetDoubles(this));
      parser.defineCommand("getFloats", "ii*",
			   new GraniteServerAction.GetFloats(this));
      parser.defineCommand("gfs", "ii*",
			   new GraniteServerAction.GetFloats(this));
      parser.defineCommand("getInts", "ii*",
			   new GraniteServerAction.GetInts(this));
      parser.defineCommand("gis", "ii*",
			   new GraniteServerAction.GetInts(this));
      parser.defineCommand("getShorts", "ii*",
			   new GraniteServerAction.GetShorts(this));
      parser.defineCommand("gss", "ii*",
			   new GraniteServerAction.GetShorts(this));
      parser.defineCommand("getBytes", "ii*",
			   new GraniteServerAction.GetBytes(this));
      parser.defineCommand("gbs", "ii*",
			   new GraniteServerAction.GetBytes(this));
      parser.defineCommand("getDoublesByAttr", "i",
			   new GraniteServerAction.GetDoublesByAttr(this));
      parser.defineCommand("gda", "i",
			   new GraniteServerAction.GetDoublesByAttr(this));
      parser.defineCommand("getFloatsByAttr", "i",
			   new GraniteServerAction.GetFloatsByAttr(this));
      parser.defineCommand("gfa", "i",
			   new GraniteServerAction.GetFloatsByAttr(this));
      parser.defineCommand("getIntsByAttr", "i",
			   new GraniteServerAction.GetIntsByAttr(this));
      parser.defineCommand("gia", "i",
			   new GraniteServerAction.GetIntsByAttr(this));
      parser.defineCommand("getShortsByAttr", "i",
			   new GraniteServerAction.GetShortsByAttr(this));
      parser.defineCommand("gsa", "i",
			   new GraniteServerAction.GetShortsByAttr(this));
      parser.defineCommand("getBytesByAttr", "i",
			   new GraniteServerAction.GetBytesByAttr(this));
      parser.defineCommand("gba", "i",
			   new GraniteServerAction.GetBytesByAttr(this));
      parser.defineCommand("getDoublesByPoint", "i",
			   new GraniteServerAction.GetDoublesByPoint(this));
      parser.defineCommand("gdp", "i",
			   new GraniteServerAction.GetDoublesByPoint(this));
      parser.defineCommand("getFloatsByPoint", "i",
			   new GraniteServerAction.GetFloatsByPoint(this));
      parser.defineCommand("gfp", "i",
			   new GraniteServerAction.GetFloatsByPoint(this));
      parser.defineCommand("getIntsByPoint", "i",
			   new GraniteServerAction.GetIntsByPoint(this));
      parser.defineCommand("gip", "i",
			   new GraniteServerAction.GetIntsByPoint(this));
      // Clients must send exactly "getShortsByPoints"; its alias is "gsp".
      parser.defineCommand("getShortsByPoints", "i",
			   new GraniteServerAction.GetShortsByPoint(this));
      parser.defineCommand("gsp", "i",
			   new GraniteServerAction.GetShortsByPoint(this));
      // The alias for this command, "gbp", is defined further down with the informational
      // commands.
      parser.defineCommand("getBytesByPoint", "i",
  			   new GraniteServerAction.GetBytesByPoint(this));
      parser.defineCommand("gbo", "i",
			   new GraniteServerAction.GetByteOrder(this));
      parser.defineCommand("getByteOrder", "i",
			   new GraniteServerAction.GetByteOrder(this));
      parser.defineCommand("sbo", "is",
			   new GraniteServerAction.SetByteOrder(this));
      parser.defineCommand("setByteOrder", "is",
			   new GraniteServerAction.SetByteOrder(this));
      // miscellaneous informational commands
      parser.defineCommand("getDimensions", "i",
			   new GraniteServerAction.GetDimensions(this));
      parser.defineCommand("getNumDimensions", "i",
			   new GraniteServerAction.GetNumDimensions(this));
      parser.defineCommand("getNumAttributes", "i",
			   new GraniteServerAction.GetNumAttributes(this));
      parser.defineCommand("getAttributeNames", "i",
			   new GraniteServerAction.GetAttributeNames(this));
      parser.defineCommand("gbp", "i",
			   new GraniteServerAction.GetBytesByPoint(this));

      // INTERPOLATION commands
      parser.defineCommand("interpDouble", "iif*",
			   new GraniteServerAction.InterpDouble(this));
      parser.defineCommand("id", "iif*",
			   new GraniteServerAction.InterpDouble(this));
      parser.defineCommand("interpFloat", "iif*",
			   new GraniteServerAction.InterpFloat(this));
      parser.defineCommand("if", "iif*",
			   new GraniteServerAction.InterpFloat(this));
      parser.defineCommand("interpInt", "iif*",
			   new GraniteServerAction.InterpInt(this));
      parser.defineCommand("ii", "iif*",
			   new GraniteServerAction.InterpInt(this));
      parser.defineCommand("interpShort", "iif*",
			   new GraniteServerAction.InterpShort(this));
      parser.defineCommand("is", "iif*",
			   new GraniteServerAction.InterpShort(this));
      parser.defineCommand("interpByte", "iif*",
			   new GraniteServerAction.InterpByte(this));
      parser.defineCommand("ib", "iif*",
			   new GraniteServerAction.InterpByte(this));
      parser.defineCommand("interpDoubles", "if*",
			   new GraniteServerAction.InterpDoubles(this));
      parser.defineCommand("ids", "if*",
			   new GraniteServerAction.InterpDoubles(this));
      parser.defineCommand("interpFloats", "if*",
			   new GraniteServerAction.InterpFloats(this));
      parser.defineCommand("ifs", "if*",
			   new GraniteServerAction.InterpFloats(this));
      parser.defineCommand("interpInts", "if*",
			   new GraniteServerAction.InterpInts(this));
      parser.defineCommand("iis", "if*",
			   new GraniteServerAction.InterpInts(this));
      parser.defineCommand("interpShorts", "if*",
			   new GraniteServerAction.InterpShorts(this));
      parser.defineCommand("iss", "if*",
			   new GraniteServerAction.InterpShorts(this));
      parser.defineCommand("interpBytes", "if*",
			   new GraniteServerAction.InterpBytes(this));
      parser.defineCommand("ibs", "if*",
			   new GraniteServerAction.InterpBytes(this));

      // ITERATION commands
      parser.defineCommand("newIterator", "ii*",
			   new GraniteServerAction.NewIterator(this));
      parser.defineCommand("ni", "ii*",
			   new GraniteServerAction.NewIterator(this));
      parser.defineCommand("next", "i",
			   new GraniteServerAction.Next(this));
      parser.defineCommand("init", "i",
			   new GraniteServerAction.Init(this));
      parser.defineCommand("valid", "i",
			   new GraniteServerAction.Valid(this));

      // BOUNDARY commands
      parser.defineCommand("newBoundsIterator", "ii*",
			   new GraniteServerAction.NewBoundsIterator(this));
      parser.defineCommand("nbi", "ii*",
			   new GraniteServerAction.NewBoundsIterator(this));
      parser.defineCommand("getBounds", "i",
			   new GraniteServerAction.GetBounds(this));
      parser.defineCommand("b", "i",
			   new GraniteServerAction.GetBounds(this));

      // Velio Attribute commands
      parser.defineCommand("numAttrs", "i",
			   new GraniteServerAction.NumAttributes(this));
      parser.defineCommand("na", "i",
			   new GraniteServerAction.NumAttributes(this));

      // Velio Data commands
      parser.defineCommand("storageTypes", "i",
			   new GraniteServerAction.GetStorageTypes(this));
      parser.defineCommand("st", "i",
			   new GraniteServerAction.GetStorageTypes(this));

    } catch (CommandDefException cde) {
      // All definitions share one try, so the first rejected definition leaves every later command
      // undefined; the error is only printed and construction carries on.
      System.err.println(cde.getMessage());
      System.err.print("*** Error in command specification ");
      if (cde.command() != null)
	System.err.print("for: " + cde.command());
      if (cde.parmSpec() != null)
	System.err.print("with parameter specification: " + cde.parmSpec());
      System.err.println();
    }
  }
 
  /**
   * This constructor uses the remote server provided.  
   *
   */
    public GraniteServer(RemoteServer r) {
	// this() must stay first so buffers and commands exist before the remote server is attached.
	this();	// construct the normal stuff
	remoteServer = r;
    }

    /**
     * This constructor is a test constructor - it uses the input file name
     * for commands, and System.out for displays, 
     * for testing. Any errors go to System.err
     */
    public GraniteServer(String infile) {
	this();
	if (!setInput(infile)) {
	    // couldn't open the file - use the standard input
	    System.err.println("File can't be opened: " + infile);
	    System.err.println("Using standard input");
	    setInput(System.in);
	}
    }
    
  /**
   * This constructor is a test constructor - it uses the socket's input
   * stream for commands, and System.out for displays, 
   * for testing. Any errors go to System.err
   */
  public GraniteServer(Socket client) {
    
    this();
    this.client = client;
    try {
      inStream = this.client.getInputStream();
      setInput(inStream);
    } catch (IOException ioex) {
      // Any IOException from the steps above ends the process with status -1; other exceptions
      // pass to the caller.
      System.err.println("GranteServer construction failure: " + ioex);
      System.exit(-1);
    }
  }

  /**
   * Accepts on the static portNumber forever, starting one ConnectionHandler thread per client.
   * The loop ends only when accept throws.
   */
  class Listener extends Thread {
    private final ServerSocket serv;

    public Listener() throws IOException {
      // Binding happens in the constructor, so a taken port fails here rather than in run.
      serv = new ServerSocket(portNumber);
    }

    public void run() {
      System.out.println(new Date() + ": server running");
      try {
	while (true) {
	  Socket s = serv.accept();
	  s.setKeepAlive(true);
	  new ConnectionHandler(s).start();
	}
      } catch (IOException e) {
	System.out.println("Can't create socket: " + e.getMessage());
      }
    }
  }
         
  /**
   * Sends a "Hello" greeting, then echoes each received line upper-cased, one reply line per
   * request line.
   */
  class ConnectionHandler extends Thread {
    private Socket socket;

    public ConnectionHandler(Socket s) {
      socket = s;
    }
    
    public void run() {
      InetAddress info = socket.getInetAddress();
      String name = info.getHostName() + "("+info.getHostAddress() + ")";
      System.out.println(new Date() + ": listening to " + name);
      try {
	BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	// Autoflush is on, so every println reaches the client at once.
	PrintWriter out = new PrintWriter(
	  new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
	out.println("Hello " + name);
	String line = null;
	try {
	  while (true) {
	    try {
	      line = in.readLine();
	    } catch (IOException e) {
	      // A read error is treated like end of stream and ends the loop.
	      line = null;
	    }	    
	    if (line == null) break;
	    System.out.println(name + ":" + line);
	    out.println("You said: " + line.toUpperCase());
	  }
	} finally {
	  // Runs on normal end and on exceptions, closing reader, writer and socket in that order.
	  System.out.println("Connection with " + name + " closed");
	  in.close();
	  out.close();
	  socket.close();
	}
      } catch (IOException e) {
	System.err.println("Something went wrong with " + name + ": " + e.getMessage());
      }
    }
  }

  Socket getClientSocket() {
    return client;
  }

  ServerSocket getServerSocket() {
    return server;
  }

     // give a string corresponding to one command to the command
  // interpreter; if an error occurs, the return value will be
  // false.
  public boolean processCommand(String command) throws IOException {
    System.out.printf("processCommand: Got command '%s'\n", command);
    try {
      // Returns the parser's own result. A CommandException is printed and turned into false,
      // while IOException and unchecked exceptions pass to the caller.
      return parser.parseCommand(command);
    } catch(CommandException e) {
      System.err.printf("Command Error '%s'\n",e);
    }
    return false;
  }

  // When some error occurs, use this method to put in the args and message
  void logError(Vector args, String msg) {
    logError(args, msg, null);
  }

  /**
   * When some exception/error occurs, use this method to put in the 
   * args, message and optional exception object.
   */
  void logError(Vector args, String msg, Exception ex) {
    // Only the latest error is kept. The Vector clone is shallow, so later changes to args do not
    // alter errorArgs but the elements are shared. A null args throws NullPointerException.
    errorArgs = (Vector) args.clone();
    errorMsg = msg;
    if (ex == null)
      System.out.println("logError: " + msg);
    else {
      System.out.println("logError: Exception " + ex.getClass().getName() + 
			   ":" + ex.getMessage() + " -- " + msg);
      ex.printStackTrace();
    }
  }

  /**
   * Log the cmdStatus and the type of data we are about to send out,
   * and record the cmdStatus as the result code.
   */
  void logSendAction(byte cmdStatus, String type, int len) {
    // resultCode is recorded whatever the status; len is printed only on success.
    resultCode = cmdStatus;
    if (cmdStatus == 0)
	System.out.println("Sending " + len + " " + type);
    else {
	System.out.println("****Failure to send " + type + "*****");
    }
  }

  /** 
   * Extract a specific number of int coords from the args object
   * and create a new ISBounds based on those bounds.
   * @param args Vector holding coord values
   * @param dim the number of points to be taken from each end
   * @param start the index into the args vector of the first int
   */
  ISBounds getBoundsFromArgs(Vector args, int dim, int start) {
    // Expects dim lower coords then dim upper coords. For dim 2 and start 1, lower comes from
    // args[1..2] and upper from args[3..4]. Too few args or a non-Integer element throws.
    // Extract lower bounds and upper bounds from args
    int[] lower = getIntsFromArgs(args,dim,start);
    int[] upper = getIntsFromArgs(args,dim,start+dim);
    return new ISBounds(lower,upper);
  }

  /** 
   * Extract a specific number of possibly negative int coords from 
   * the args object and create a new IndexSpaceID from those coord values.
   * @param args Vector holding coord values
   * @param dim the number of coords to be taken for this IndexSpaceID
   * @param start the index into the args vector of the first int
   */
  IndexSpaceID getISIDFromArgs(Vector args, int dim, int start) {
    int pos[] = new int [dim]; 
    
    int arg = start;

    for (int i=0; i < dim; i++) {
      // Each element must be an Integer. A null throws NullPointerException when unboxed, and any
      // other type throws ClassCastException.
      pos[i] = ((Integer) args.get(arg++));
    }
    return new IntegerIndexSpaceID(pos);
  }

  /** 
   * Extract a specific number of coords from the args object as floats
   * @param args Vector holding coord values
   * @param dim the number of coords to be taken
   * @param start the index of the first coord in the args vector
   */
  float[] getLocFromArgs(Vector args, int dim, int start) {
    float pos[] = new float [dim]; 
    
    int arg = start;

    for (int i=0; i < dim; i++) {
      pos[i] = ((Float) args.get(arg++));
    }
    return pos;
  }

  /**
   * Extract coords from args; no cell is built, so this always returns null
   */
  ArrayCell getCell(DataCollection dc, Vector args, int start) {
    // The coords are still read, so args holding fewer than start plus dc.dim() entries throws
    // before null is returned.
    getLocFromArgs(args,dc.dim(),start);
    return null;
  }

  /** 
   * Extract a specific number of int coords from the args object
   * @param args Vector holding coord values
   * @param num the number of coord values in the array to be returned
   * @param start the index into the args vector of the first int
   */
  int[] getIntsFromArgs(Vector args, int num, int start) {
    int pos[] = new int [num]; 
    
    int arg = start;

    for (int i=0; i < num; i++) {
      pos[i] = ((Integer) args.get(arg++));
    }
    return pos;
  }

  /** Add a new Granite object and return its id */
  int addGraniteObject(Object newObject) {
    graniteObjects.add(newObject);
    // Ids are list indexes handed out densely from 0. Nothing in this class removes entries, so an
    // id stays valid for the life of this server.
    return(graniteObjects.size() - 1);
  }

  /** Find and return a Granite Object based on its id */
  Object findGraniteObject(int id) {
    // A negative or too-large id yields null, as does a stored null, so callers must check before
    // casting.
    if ((id >= 0) && (id < graniteObjects.size())) {
      return(graniteObjects.get(id));
    }
    else return(null);
  }

  // data passing methods

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, byte value) {
    // Without a remote server, as with the file and socket constructors, every sendData overload
    // drops the value silently.
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, byte[] value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, double value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, double[] value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, float value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, float[] value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, int value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, int[] value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, short value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  /**
   *  Send the return code and value to the client through the
   *  remote server, if there is one.
   */
  public void sendData(byte retCode, short[] value) {
    if (remoteServer != null)
      remoteServer.sendMessageToClient(retCode,value);
  }

  public void setInput(InputStream inFile) {
    // Replaces the command reader; anything still pending in the old reader is no longer read.
    inStream = inFile;
    parser.newReader(new InputStreamReader(inFile));
  }
   
  /**
   * Set the file for command line input.  Returns false if the file
   * can't be opened.
   */
   public boolean setInput(String inFileName) {
       InputStreamReader inFile = null;
       try {
	// inStream changes only when the file opens; FileNotFoundException is swallowed and reported
	// by the false return.
	inStream = new FileInputStream(inFileName);
	inFile = new InputStreamReader(inStream);
	parser.newReader(inFile);
       } catch (IOException e) {
       }
       return (inFile != null);
   }

  /**
   *  This inserts the header information into the outBuffer.
   *  This method does NOT write out the buffer, it must be written 
   *  out as discrete messages after the entire array is put into the message.  
   *
   */
public void putHeader(byte retCode, int dataType, int extraBufs, int len) {
    // clear sets the position to 0 and the limit to capacity, so every call starts a fresh message
    // at byte 0.
    outBuffer.clear();
    byte order = 0;  // bigEndian
    if (outBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
	order = 1;   // littleEndian
    }
    // Layout written below: byte 0 is status, where any nonzero retCode such as 3 becomes 1. Byte
    // 1 is dataType cut to its low 8 bits. Byte 2 is the order flag. Byte 3 is extraBufs, or 0xFF
    // when it is 256 or more (300 gives 0xFF). Bytes 4 to 7 hold len in outBuffer's own byte
    // order. The position ends at 8, equal to bufHeaderSize.
    try {
	if (retCode == 0) {
	    outBuffer.put((byte)0);
	}
	else {
	    outBuffer.put((byte)1);
	}
	//  This byte is to be set according to the particular kind of
	// data to be put into the buffer
	outBuffer.put((byte)dataType);
	// Put in a byte to indicate endian order
	outBuffer.put(order);
	// Put in a byte indicating how many extra buffers are in this message
	if (extraBufs < 256)
      outBuffer.put((byte) extraBufs);
	else outBuffer.put((byte)-1);
	// Put in Integers to indicate length of following data
	outBuffer.putInt(len);
    } catch (BufferOverflowException e) {
	// outBuffer is fixed at 16384 bytes and cleared first, so the eight header bytes always fit
	// and this branch is not reached from the code here.
	System.out.println("*** java.nio.BufferOverflowException caught in FloatBuffer.put() method " +
	    " in GraniteServer.putHeader ***");
	System.out.println("  outBuffer.remaining() = " + outBuffer.remaining() +
	    "  outBuffer.limit() = " + outBuffer.limit());
	System.exit(0);
    }
}

public void writeBuffer() {
    // The logged position counts only bytes put through outBuffer itself; values written through
    // the views do not move it.
    System.out.println("Writing a buffer at position: " + outBuffer.position());
    // Nothing is sent from here. Rewind moves the position to 0 but keeps the limit, which
    // putHeader left at full capacity rather than at the end of the data.
    outBuffer.rewind();
}

    // method for testing the system - executes all the commands
    // in the input file
    public void readAllCommands() throws IOException {
	boolean done = false;
	// Reopens the file named by the static inFile rather than using the stream given to setInput.
	// If it cannot be opened, FileNotFoundException is thrown before the try.
	BufferedReader r=new BufferedReader(new FileReader(inFile));
	try{
	    do{
		String line=r.readLine();
		if(line!=null) {
		    System.err.printf("readAllCommands: about to process line '%s'\n",line);
		    // A false result does not stop the loop; only an exception ends it, and then the
		    // process exits with -1.
		    processCommand(line);
		} else {
		    done=true;
		}
	    } while(!done);
	    r.close();

	} catch(Exception e){
	    System.err.printf("got exception '%s'\n",e);
	    System.exit(-1);
	}
    }

    // method for testing the system - executes only the next command
    // in the input file
    public boolean nextCommand() throws IOException {
	// Reads from whatever reader the last setInput call installed.
	return parser.nextCommand();
    }

    /**
     * the main method creates a GraniteServer object, then either reads
     * the commands from the input file or sets up a socket connection
     * @param argv command line arguments <br>
     * &lt;input file name&gt; or &lt;port number&gt;
     * @throws IOException 
     */ 
  
    public static void main(String argv[]) throws IOException {
	parseArgs(argv);
        if( portNumber < 0 ) {
            // If the file cannot be opened, the constructor falls back to standard input, but
            // readAllCommands still opens inFile by name and throws.
            theApp = new GraniteServer(inFile);
            // this should only be used for debugging
            theApp.readAllCommands();
        } else {
          // The Listener accepts on portNumber and hands each connection to a ConnectionHandler.
          theApp = new GraniteServer();
          theApp.new Listener().start();
        }
    }

  /**
   * parse the command line arguments.
   * 
   * @param argv command line arguments
   */
  public static void parseArgs(String argv[]) {
         
    // With no arguments, usage is printed and the process exits with status 0.
    if (argv.length == 0) {
      System.out.println("Usage: java GraniteServer <inputFile>");
      System.out.println("or   : java GraniteServer socket#");
      System.exit(0);
    }
    try {
      // A negative number such as "-5" parses, then is taken as the input file name, since only
      // portNumber < 0 means file mode. "0" or a positive number selects socket mode.
      portNumber = Integer.parseInt(argv[0]);
    } catch (Exception e) {
    }

    // not a port number, so the argument is the input file
    if (portNumber < 0) {
      inFile = argv[0];
    }
  }
         
}
