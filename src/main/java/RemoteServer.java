import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class handles every aspect of the client/server relationship and
 * simply calls GraniteServer when a user command is received.  It calls
 * back to the client to report errors and data requested.  
 */
public class RemoteServer
{
	private static final int	PORT_NUMBER = 50000;

	private GraniteServer		scriptEngine	= new GraniteServer(this);
	private DataOutputStream	output			= null;

	//=======================================================================================
	/**
	 * This is called when the server accepts a connection from a
	 * client.  It reads lines from the client until the connection is
	 * closed.  Lines starting with "msg" are echoed back to the client,
	 * every other line is passed to GraniteServer for execution.
	 * @param clientSocket the socket accepted by the server
	 */
	//=======================================================================================
	
	private void				
		processInputFromClient(Socket clientSocket)
	{
		System.out.println("entered processInputFromClient");
		try
		{
			String line;
			BufferedReader input = null;
			
			output = new DataOutputStream(clientSocket.getOutputStream());
			input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			line = input.readLine();
			System.out.println("  line = " + line);
			while ((line != null))
			{
				System.out.printf("RemoteServer: got command '%s'\n", line);
				
				if (line.startsWith("msg"))
				{
					String msg = "got your message '" + line.replaceFirst("msg", "").trim() + "'";
					
					output.writeInt(0);
					output.writeInt(msg.length());
					output.writeBytes(msg);
				}
				else
				{
					scriptEngine.processCommand(line);
				}
				line = input.readLine();
			}
			output.close();
			input.close();
			clientSocket.close();
		}
		catch (IOException e)
		{
			System.err.println("I/O Error, dropping this client");
			System.err.println("Error was: '" + e + "'");
			try
			{
				clientSocket.close();
			}
			catch (IOException closeError)
			{
			}
		}
	}
	
	//************************************
	//	s e n d M e s s a g e T o C l i e n t
	//	+++ I N T E G E R    T Y P E S
	//************************************
	
	public void sendMessageToClient(final int errorcode, final int intvalue)
	{
		System.err.printf("sendMessageToClient: output='%s', errorcode='%d', intvalue='%d'\n", 
				           (output == null) ? "null" : "ok", errorcode, intvalue);
		try
		{
			output.writeInt(errorcode);
			output.writeInt(4);
			output.writeInt(intvalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	public void sendMessageToClient(final int errorcode, final int[] intvalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(intvalue.length * 4);
			for (int i = 0; i < intvalue.length; i++)
				output.writeInt(intvalue[i]);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	//************************************
	//	s e n d M e s s a g e T o C l i e n t
	//	+++ F L O A T    T Y P E S
	//************************************

	public void sendMessageToClient(final int errorcode, final float floatvalue)
	{
		System.err.printf("sendMessageToClient: output='%s', errorcode='%d', floatvalue='%f'\n", 
				           (output == null) ? "null" : "ok", errorcode, floatvalue);
		try
		{
			output.writeInt(errorcode);
			output.writeInt(4);
			output.writeFloat(floatvalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	public void sendMessageToClient(final int errorcode, final float[] floatvalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(floatvalue.length * 4);
			for (int i = 0; i < floatvalue.length; i++)
				output.writeFloat(floatvalue[i]);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}

	//************************************
	//	s e n d M e s s a g e T o C l i e n t
	//	+++ B Y T E	   T Y P E S
	//************************************
	
	public void sendMessageToClient(final int errorcode, final byte bytevalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(1);
			output.writeByte(bytevalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}

	public void sendMessageToClient(final int errorcode, final byte[] bytevalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(bytevalue.length);
		// NOTE:  no loop needed
			output.write(bytevalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}

	//************************************
	//	s e n d M e s s a g e T o C l i e n t
	//	+++ D O U B L E		T Y P E S
	//************************************
	
	public void sendMessageToClient(final int errorcode, final double doublevalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(8);
			output.writeDouble(doublevalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	public void sendMessageToClient(final int errorcode, final double[] doublevalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(doublevalue.length * 8);
			for (int i = 0; i < doublevalue.length; i++)
				output.writeDouble(doublevalue[i]);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	//************************************
	//	s e n d M e s s a g e T o C l i e n t
	//	+++ S H O R T    T Y P E S
	//************************************
	
	public void sendMessageToClient(final int errorcode, final short shortvalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(2);
			output.writeShort(shortvalue);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	public void sendMessageToClient(final int errorcode, final short[] shortvalue)
	{
		try
		{
			output.writeInt(errorcode);
			output.writeInt(shortvalue.length * 2);
			for (int i = 0; i < shortvalue.length; i++)
				output.writeShort(shortvalue[i]);
		}
		catch (IOException e)
		{
			System.err.printf("sendMessageToClient: Error '%s'", e);
		}
	}
	
	//=======================================================================================
	/**
	 * Create this server instance then make this method call. Upon receiving
	 * a connection from a client, {@link #processInputFromClient(Socket)} is called to
	 * handle the communications.  Clients are served one after another; an
	 * I/O error with a client drops that client, and the server exits on an
	 * I/O error while listening.
	 */
	//=======================================================================================
	public void waitForClients()
	{
		ServerSocket serverSocket = null;
		Socket clientSocket = null;

		try
		{
			System.out.println("Starting sdb server...");
			String hostName = InetAddress.getLocalHost().getHostName();
			// Only this machine is served unless -Dsdb.serverAddress names another address to listen on.
			String hostAddress = System.getProperty("sdb.serverAddress", InetAddress.getLoopbackAddress().getHostAddress());
			
			serverSocket = new ServerSocket(PORT_NUMBER, 50, InetAddress.getByName(hostAddress));
			System.out.printf("Server is listening on host '%s' (%s), port %d\n\n",
							  hostName, hostAddress, PORT_NUMBER);
			System.out.println("Waiting for a client to connect...\n");
			
			while (true)
			{
				clientSocket = serverSocket.accept();
				InetAddress addr = clientSocket.getInetAddress();
				String clientName = addr.getHostName() + ": " + addr.getHostAddress();
				
				System.out.printf("[accepted connection from %s]\n", clientName);

				processInputFromClient(clientSocket);
				
				System.out.printf("[client '%s' has disconnected]\n", clientName);
			}
		}
		catch (IOException e)
		{
			System.err.printf("Fatal I/O error: '%s'\n", e);
			System.exit(-1);
		}
	}

	//=======================================================================================
	/**
	 * Create an instance of this server and wait for connections.
	 */
	//=======================================================================================
	
	public static void main(String[] args)
	{
		RemoteServer server = new RemoteServer();
		server.waitForClients();
	}
}
