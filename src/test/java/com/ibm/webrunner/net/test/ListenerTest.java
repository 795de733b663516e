/*
 * Checks the event side of FTPSession. A protocol listener hears each command sent and each reply
 * received, with the session as source, and hears nothing after it is removed. A refused
 * connection produces exactly one connecting failure, reported to the network listener.
 * Introspector reports event sets named network and protocol.
 */
package com.ibm.webrunner.net.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.webrunner.net.FTPSession;
import com.ibm.webrunner.net.NetworkEvent;
import com.ibm.webrunner.net.NetworkListener;
import com.ibm.webrunner.net.ProtocolEvent;
import com.ibm.webrunner.net.ProtocolListener;

public class ListenerTest extends FakeFtpServerTest {

    @Test
    public void protocolListenerHearsDialogueUntilRemoved() throws IOException {
        final FTPSession session = session();
        final List<String> sent = new ArrayList<>(), received = new ArrayList<>();
        ProtocolListener listener = new ProtocolListener() {
            public void protocolSend(ProtocolEvent e) {
                assertSame(session, e.getSource());
                sent.add(e.getData());
            }
            public void protocolReceive(ProtocolEvent e) {
                assertSame(session, e.getSource());
                received.add(e.getData());
            }
        };
        session.addProtocolListener(listener);
        session.logon();
        assertTrue(sent.contains("USER joe"));
        // The first reply heard is the 220 greeting and the last is the 230 logon reply, so
        // replies reach the listener in order.
        assertTrue(received.get(0).startsWith("220"));
        assertTrue(received.get(received.size() - 1).startsWith("230"));

        session.removeProtocolListener(listener);
        // The count is taken after removal; logoff must then add no events.
        int heard = sent.size() + received.size();
        session.logoff();
        assertEquals(heard, sent.size() + received.size());
    }

    @Test
    public void networkListenerHearsConnectingFailure() throws IOException {
        // The socket binds a free loopback port and is closed at once, so nothing is listening
        // there and the connect is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        final FTPSession session = session();
        session.setServer(InetAddress.getLoopbackAddress().getHostAddress());
        session.setPort(closed.getLocalPort());
        final List<Object> failures = new ArrayList<>();
        session.addNetworkListener(new NetworkListener() {
            public void bindingFailure(NetworkEvent e) { failures.add("binding"); }
            public void routingFailure(NetworkEvent e) { failures.add("routing"); }
            // Only a connecting failure records its source. The other two kinds record strings, so
            // a wrong kind fails the assertSame below.
            public void connectingFailure(NetworkEvent e) { failures.add(e.getSource()); }
        });
        assertThrows(IOException.class, session::logon);
        // Exactly one event is expected, and its source must be the session itself.
        assertEquals(1, failures.size());
        assertSame(session, failures.get(0));
    }

    @Test
    public void builderSeesEventSets() throws Exception {
        List<String> names = new ArrayList<>();
        // With default introspection, event set names come from the listener add methods, so
        // addNetworkListener yields "network".
        for (EventSetDescriptor set : Introspector.getBeanInfo(FTPSession.class).getEventSetDescriptors())
            names.add(set.getName());
        assertTrue(names.contains("network"));
        assertTrue(names.contains("protocol"));
    }
}
