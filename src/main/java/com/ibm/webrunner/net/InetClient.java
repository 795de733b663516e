/*
 * Runs a line-based text protocol over a TCP socket, as a base for protocol clients. connect opens
 * the socket, wraps its input and output streams, and reads the server's greeting. sendCommand
 * writes one newline-terminated command and reads back its reply through getReply. Every reply
 * line must start with a three-character code, and when multiline is set getReply keeps reading
 * through a dash-continued block. Sent and received text goes to protocol listeners, and failure
 * notices go to network listeners. connect must succeed before sendCommand or getReply, since both
 * use the streams it creates; close releases them and clears connected.
 */
package com.ibm.webrunner.net;

public abstract class InetClient implements java.io.Serializable
{

	/**
	 * Being transient, the socket and streams are not serialized; after deserialization they are
	 * null and connected is false until connect runs again.
	 */
	protected transient java.net.Socket servSock;
	protected transient java.io.BufferedReader inStream;
	protected transient java.io.DataOutputStream outStream;
	/**
	 * Set true only after the socket and both streams exist; checkConnected relies on it.
	 */
	public transient boolean connected = false;
	/**
	 * When true, each received line and each sent command is echoed to standard output.
	 */
	public transient boolean debug = false;

	/**
	 * Count of leading characters that hold the reply code; the character at this index decides
	 * whether a reply line is a continuation.
	 */
	protected final int rc_length = 3;
	/**
	 * When false, getReply returns after the first line; when true it parses dash-continued
	 * blocks.
	 */
	protected boolean multiline = false;

	/**
	 * Passed unchanged, with port, to the Socket constructor in connect.
	 */
	public String server;


	public int port;

	/**
	 * InetClient constructor.
	 * Initializes the server name and port number to empty values.
	 */
	protected InetClient(){
		this(null, 0);
	}

	/**
	 * InetClient constructor.
	 * Initializes the server name to an empty value and port number to the specified value.
	 * @param port - specifies the port to be used for this client
	 */
	protected InetClient(int port){
		this(null, port);
	}

	/**
	 * InetClient constructor.
	 * Initializes the server name and port number to the specified values.
	 * @param server - specifies the server name to be used by this client
	 * @param port - specifies the port to be used for this client
	 */
	protected InetClient(String server, int port){
		this.server = server;
		this.port = port;
	}

	/**
	 * Set the host information.
	 * @param server The string that defines the server to connect to. 
	 */
	public void setServer(String server)
	{
		this.server = server;
	}

	/**
	 *'accessor' method.
	 * Returns the hostname value.
	 * @return String Hostname or null if not set.
	 */
	public String getServer()
	{
		return server;
	}

	/**
	 * Utility method.
	 * Verifies if passed string is a valid one or not.
	 * @param aString The string to check
	 * @return true if a valid string or false if not
	 */
	protected static boolean isProperString(String aString)
	{
		// Null and empty both count as improper; any other string, even " ", returns true.
		return (aString == null || aString.length() == 0) ? false : true;
	}


	/**
	 * Checks to see if network client is connected.
	 * @exception java.io.IOException Throws an IO exception if the client is not connected.
	 */
	protected void checkConnected() throws java.io.IOException
	{
		// Subclasses call this before work that needs the open streams.
		if (!connected)
			throw new java.io.IOException("Operation not completed -- not logged on.");
	}

	/**
	 * Connects to the server and returns its greeting reply.
	 * @exception java.io.IOException Throws an IO exception on connection failure.
	 * @exception java.net.ConnectException Throws a connection exception on connection failure.
	 */
	protected String connect() throws java.io.IOException, java.net.ConnectException
	{
		// Cleared first so that a failure while opening the socket or streams leaves the client
		// marked disconnected.
		connected = false;
		// Each socket failure is reported to the network listeners, then rethrown unchanged.
		try {
			servSock = new java.net.Socket(this.server, this.port);
		} catch (java.net.BindException e) {
			processBindingFailure();
			throw e;
		} catch (java.net.NoRouteToHostException e) {
			processRoutingFailure();
			throw e;
		} catch (java.net.ConnectException e) {
			processConnectingFailure();
			throw e;
		}
		inStream = new java.io.BufferedReader(new java.io.InputStreamReader(servSock.getInputStream()));
		outStream = new java.io.DataOutputStream(servSock.getOutputStream());
		connected = true;
		// The greeting goes through getReply, so it is parsed like any reply and also reaches
		// protocol listeners.
		return getReply();
	}

	/**
	 * Disconnects from the server.
	 * @exception java.io.IOException
	 */
	protected void close() throws java.io.IOException
	{
		// Close all the streams
		if (inStream != null)
			inStream.close();
		// Each resource is closed only if it was created, so close also works when connect stopped
		// partway.
		if (outStream != null)
			outStream.close();
		if (servSock != null)
			servSock.close();
		connected = false;
	}

	/**
	 * Check if the text received from host starts with the code passed.
	 * @param reply The text received.
	 * @param verifyCode The code to check the text against.
	 * @exception java.io.IOException Thrown if the response code is not correct.
	 */
	protected void checkReply(String reply, String verifyCode) throws java.io.IOException
	{
		// Prefix test: with verifyCode "250", the reply "250 OK\n" passes, while "550 Denied\n"
		// throws with the full reply as the message.
		if (!reply.startsWith(verifyCode))
			throw new java.io.IOException(reply);
	}

	/**
	 * Read text from the host.
	 * For multi-lined responses, it does not return until the complete response is received and processed.
	 * @exception java.io.IOException Thrown if there is a problem with the response.
	 */
	protected String getReply() throws java.io.IOException
	{
		// Gathers every line read, each followed by "\n", into one string.
		String reply = "";
		String reply_code = "";
		boolean end = false;
		
		while (!end) {
			String line = inStream.readLine();
			if(debug)
				System.out.println("Inside INetProtocolClient:: " + line);
			
			// A closed connection ends the reply as an IOException.
			if (line == null)
				throw new java.io.IOException("Connection closed by server");
			// Each line must hold at least the three-character code.
			if (line.length() < rc_length)
				throw new java.io.IOException("Bad server response: " + line);
			
		    reply = reply + line + "\n";

			// Single-line mode: the first line is the whole reply.
			if (!multiline) {
				end = true;
				continue;
			}

			// For "220-Welcome", index 3 is '-', so "220" is recorded as the block's code and
			// reading continues.
			if (line.length() > rc_length && line.charAt(rc_length) == '-') {
				reply_code = line.substring(0, rc_length);
				if(debug)
				    System.out.println("Reply Code is: " + reply_code);
				continue;
			}

			// Ends when, with a code recorded, the line starts with it and its first space sits
			// right after it, as "220 Ready"; or, with no code recorded, index 3 is not '-', as
			// "250 OK", or the line is exactly three characters, as "250". Other lines inside a
			// block keep the loop going.
			if ((reply_code != "" && line.startsWith(reply_code) && line
				.indexOf(' ') == reply_code.length())
				|| (reply_code == "" && line.length() > rc_length && line.charAt(rc_length) != '-')
				|| (reply_code == "" && line.length() == rc_length))
				end = true;
		}
		
		// Listeners get the whole gathered reply once, after its last line.
		processProtocolReceive(reply);
		return reply;
	}
	/**
	 * Sends a command to the host.
	 * @param command Text string containing the command for host processing.
	 * @return String representation of the response from a host.
	 * @exception java.io.IOException Thrown on response processing problems.
	 */
	protected String sendCommand( String command ) throws java.io.IOException
	{
		if(debug)
            System.out.println(command);
		// writeBytes sends only the low eight bits of each character.
		outStream.writeBytes(command + "\n");
		// Listeners hear of the command after it is written and before its reply is read.
		processProtocolSend(command);
		return getReply();
	}


    /**
     * Listeners are kept in the order added; Vector allows duplicates, so a listener added twice
     * is notified twice.
     */
    private java.util.Vector networkListenerList =
        new java.util.Vector();
    private java.util.Vector protocolListenerList =
    	new java.util.Vector();
    
    /**
     * Adds the specified network listener to receive network events from
     * this client.
     */
    public synchronized void addNetworkListener(NetworkListener l) {
        // Synchronized with removal; removeElement drops only the first matching entry.
        networkListenerList.addElement(l);
    }
    /**
     * Removes the specified network listener so that it no longer
     * receives network events from this client.
     */
    public synchronized void removeNetworkListener(NetworkListener l) {
        networkListenerList.removeElement(l);
    }
    /**
     * Adds the specified protocol listener to receive protocol events from
     * this client.
     */
    public synchronized void addProtocolListener(ProtocolListener l) {
        protocolListenerList.addElement(l);
    }
    /**
     * Removes the specified protocol listener so that it no longer
     * receives protocol events from this client.
     */
    public synchronized void removeProtocolListener(ProtocolListener l) {
        protocolListenerList.removeElement(l);
    }

    /**
     * Notifies all registered listeners that a binding failure
     * event occurred. No arguments are passed with the event.
     */
    protected void processBindingFailure() {
        // The failure notifiers each build one event with this client as source and hand it to
        // every listener in list order; an exception from a listener stops the loop.
        NetworkEvent e = new NetworkEvent(this);
        for (int i = 0; i < networkListenerList.size(); i++) {
        NetworkListener l = (NetworkListener) networkListenerList.elementAt(i);
            l.bindingFailure(e);
        }
    }

    /**
     * Notifies all registered listeners that a connect Failed
     * event occurred. No arguments are passed with the event.
     */
    protected void processConnectingFailure() {
        NetworkEvent e = new NetworkEvent(this);
        for (int i = 0; i < networkListenerList.size(); i++) {
        	NetworkListener l = (NetworkListener) networkListenerList.elementAt(i);
            l.connectingFailure(e);
        }
    }

    /**
     * Notifies all registered listeners that a routing failure
     * event occurred. No arguments are passed with the event.
     */
    protected void processRoutingFailure() {
        NetworkEvent e = new NetworkEvent(this);
        for (int i = 0; i < networkListenerList.size(); i++) {
        	NetworkListener l = (NetworkListener) networkListenerList.elementAt(i);
            l.routingFailure(e);
        }
    }
    

    /**
     * Notifies all registered listeners that a protocol send
     * event occurred. The sent data is passed with the event.
     */
    protected void processProtocolSend(String data) {
        // The same event instance, carrying the exact command text, goes to each protocol
        // listener.
        ProtocolEvent e = new ProtocolEvent(this, data);
        for (int i = 0; i < protocolListenerList.size(); i++) {
        	ProtocolListener l = (ProtocolListener) protocolListenerList.elementAt(i);
            l.protocolSend(e);
        }
    }
    
    /**
     * Notifies all registered listeners that a protocol received
     * event occurred. The received data is passed with the event.
     */
    protected void processProtocolReceive(String data) {
        ProtocolEvent e = new ProtocolEvent(this, data);
        for (int i = 0; i < protocolListenerList.size(); i++) {
        	ProtocolListener l = (ProtocolListener) protocolListenerList.elementAt(i);
            l.protocolReceive(e);
        }
    }
}
