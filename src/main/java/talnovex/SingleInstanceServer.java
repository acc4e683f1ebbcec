package talnovex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import talnovex.trace.Trace;

// =========================================================================
/**
 * starts a server with the localHost to allow only one TalnoVex instance open at any time
 */
public class SingleInstanceServer implements Runnable {
	/** enable or disable this feature*/
	public static boolean enabled = true;
	/** communication port, set this before instantiating SingleInstanceServer-object*/
	public static int port = 31415;
	/**
	 * The command strings form a line protocol: each request is one or more lines, ended by the
	 * client, and the server answers one RESPONSE_OK line.
	 */
	private static final boolean debugMode = false;
	private static final String CMD_OPEN_FILE = "TalnoVex.OPENFILE";
	private static final String CMD_NEW_START = "TalnoVex.NEWSTART";
	private static final String RESPONSE_OK = "TalnoVex.OK";
	private static final String CMD_CLOSE = "TalnoVex.CLOSE";
	private EditorActions handler;

	public SingleInstanceServer( EditorActions handler ) {
		this.handler = handler;
	}

	private static File lockFile() {
		return new File(TalnoVex.installPath + "lock" + port);
	}

	private static InetAddress localHost() {
		try {
			return InetAddress.getByName( "localhost");
		} catch (UnknownHostException ex) {
			return null;
		}
	}

	/** send files to be opened to running instance of TalnoVex
	 * @param startupFiles Vector&lt;String&gt;
	 * @return boolean false, if no instance was running, 
	 * if socket communication did not work or no response came */
	public static boolean sendToRunningInstance( Vector startupFiles ) {
		if (!enabled) {
			return false;
		}
		Trace.indent();
		Trace.log( "check for lock-file");
		// Without the lock file no instance is assumed running and no connection is tried.
		boolean haslock = lockFile().exists();
		if (!haslock) {
			Trace.outdent();
			return false;
		}
		Trace.log( "getLocalHost");
		boolean response = false;
		InetAddress clientHost = localHost();
		if (clientHost == null)
			return false;
		Socket s = null;
		BufferedReader rin = null;
		BufferedWriter rout = null;
		try {
			Trace.log( "create Socket");
			s = new Socket( clientHost, port );
			rin = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
			rout = new BufferedWriter( new OutputStreamWriter( s.getOutputStream() ) );
			Trace.log( "transmit files to open via Socket");
			if (startupFiles.size() > 0) {
				Enumeration regElements = startupFiles.elements();
				String fullName;
				while(regElements.hasMoreElements()){
					fullName = (String)regElements.nextElement();
					// The file path is appended directly after the command prefix; the server
					// strips the prefix by length.
					String line = CMD_OPEN_FILE + fullName;
					// transmit startup-parameter to running instance of TalnoVex
					rout.write( line + "\n" );
				}
			}
			else {
				// just send signal of "new start"
				rout.write( CMD_NEW_START+"\n" );
			}
			rout.flush();
			s.shutdownOutput();
			// readLine returns null at end of stream, which is no OK answer.
			if (RESPONSE_OK.equals(rin.readLine()))
				response = true;
			else {
				response = false;
			}
		} catch (IOException ex) {
			response = false;
		}
		if (rin != null)
			try {
				rin.close();
			} catch (IOException ex1) {
			}
		if (rout != null)
			try {
				rout.close();
			} catch (IOException ex1) {
			}
		if (s != null)
			try {
				s.close();
			} catch (IOException ex1) {
			}
		Trace.outdent();
		// If an existing lock file got no OK answer it is treated as stale and deleted, so the
		// next start does not try again.
		if (!response && haslock) {
			lockFile().delete();
		}
		return response;
	}

	/** creates the lock-file and starts a server listening on port*/
	public static SingleInstanceServer startServer( EditorActions handler ) {
		SingleInstanceServer server = new SingleInstanceServer( handler );
		if (SingleInstanceServer.enabled) {
			File lockFile = lockFile();
			try {
				lockFile.createNewFile();
				// The lock file is removed when the JVM exits normally.
				lockFile.deleteOnExit();
			} catch (IOException ex) {
			}
			Thread t = new Thread( server );
			t.start();
		}
		return server;
	}

	public void run(){
		serveRequests();
	}

	/** accepts connections on port <b>port</b>.
	 * When receiving a line starting with <b>OPENFILE</b>,
	 * the rest of the line is treated as a file to be opened.
	 * Every request is answered with a reply line <b>OK</b>;
	 * a <b>CLOSE</b> line causes the server to terminate this task*/
	private void serveRequests() {
		ServerSocket s = null;
		Socket clientSocket = null;
		BufferedReader rin = null;
		BufferedWriter rout = null;
		InetAddress localhost = localHost();
		try {
			// Binding to localhost with backlog 1 accepts connections only from this machine.
			s = new ServerSocket( port, 1, localhost );
		} catch (IOException ex) {
		}
		// If the server socket could not be created (the port is in use), there is nothing to serve.
		boolean closeServer = s == null;
		while (!closeServer) {
			try {
				clientSocket = s.accept();
				rin = new BufferedReader( new InputStreamReader( clientSocket.getInputStream() ) );
				rout = new BufferedWriter( new OutputStreamWriter( clientSocket.getOutputStream() ) );
				// Read the incoming lines until the client ends its request
				String line;
				while ((line = rin.readLine()) != null) {
					if (line.startsWith( CMD_OPEN_FILE )) {
						TalnoVex.bringToFront();
						String path = line.substring( CMD_OPEN_FILE.length() );
						handler.openFile( new File( path ) );
					} else if (line.equals( CMD_NEW_START )) {
						TalnoVex.bringToFront();
					} else if (line.equals( CMD_CLOSE )) {
						closeServer = true;
					}
				}
				// Every request, even an unknown one, is answered with OK.
				rout.write( RESPONSE_OK+"\n" );
				rout.flush();
				clientSocket.close();
			} catch (IOException ex) {
				System.out.println( ex );
				// Any I/O error stops the server loop.
				closeServer = true;
			}
			if (rin != null)
				try {
					rin.close();
				} catch (IOException ex1) {
				}
			if (rout != null)
				try {
					rout.close();
				} catch (IOException ex1) {
				}
		}
		if (s != null)
			try {
				s.close();
			} catch (IOException ex1) {
			}
	}

	/** asks the running server to shut down,
	 * returns <b>true</b>, if it answered with OK or if this feature is disabled */
	public boolean requestClose() {
		if (!enabled)
			return true;
		boolean response = false;
		InetAddress clientHost = localHost();
		if (clientHost == null)
			return false;
		Socket s = null;
		BufferedReader rin = null;
		BufferedWriter rout = null;
		try {
			s = new Socket( clientHost, port );
			rin = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
			rout = new BufferedWriter( new OutputStreamWriter( s.getOutputStream() ) );
			rout.write( CMD_CLOSE+"\n" );
			rout.flush();
			s.shutdownOutput();
			if (RESPONSE_OK.equals(rin.readLine()))
				response = true;
			else
				response = false;
		} catch (IOException ex) {
			response = false;
		}
		if (rin != null)
			try {
				rin.close();
			} catch (IOException ex1) {
			}
		if (rout != null)
			try {
				rout.close();
			} catch (IOException ex1) {
			}
		if (s != null)
			try {
				s.close();
			} catch (IOException ex1) {
			}
		return response;
	}
}
