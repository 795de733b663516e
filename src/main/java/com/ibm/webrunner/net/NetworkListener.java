/*
 * Callbacks for binding, routing and connecting failures reported by an InetClient.
 */
package com.ibm.webrunner.net;

public interface NetworkListener extends java.util.EventListener
{

    public void bindingFailure(NetworkEvent e);
    public void routingFailure(NetworkEvent e);
    public void connectingFailure(NetworkEvent e); 	
}
