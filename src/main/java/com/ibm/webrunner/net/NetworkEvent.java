/*
 * Event object carrying only the client that reported a network failure.
 */
package com.ibm.webrunner.net;

public class NetworkEvent extends java.util.EventObject
{
	/**
	 * NetworkEvent constructor.
	 * @param source the client that raised the event
	 */
	public NetworkEvent(InetClient source)
	{
		super(source);
	}
}
