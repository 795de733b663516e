/*
 * Receives the text of commands sent and replies read by an InetClient.
 */
package com.ibm.webrunner.net;

public interface ProtocolListener extends java.util.EventListener
{

    public void protocolSend(ProtocolEvent e);
	public void protocolReceive(ProtocolEvent e);
}
