/*
 * Event holding the originating client and the protocol text it sent or received, read through
 * getData.
 */
package com.ibm.webrunner.net;

public class ProtocolEvent extends java.util.EventObject
{
	String data;

	/**
	 * ProtocolEvent constructor.
	 * @param source the client that raised the event
	 * @param data the protocol text sent or received
	 */
	public ProtocolEvent(InetClient source, String data)
	{
		super(source);
		this.data = data;
	}
	
	public String getData()
	{
		return data;
	}
}
