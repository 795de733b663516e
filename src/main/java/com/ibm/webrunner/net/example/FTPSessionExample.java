/*
 * Uses FTPSession as a caller does: shows the labels a builder tool would, prints the protocol
 * dialogue and network failures, then sends a file, lists the directory, fetches the file back,
 * compares it and removes it from the server.
 */
package com.ibm.webrunner.net.example;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import com.ibm.webrunner.net.FTPSession;
import com.ibm.webrunner.net.NetworkEvent;
import com.ibm.webrunner.net.NetworkListener;
import com.ibm.webrunner.net.ProtocolEvent;
import com.ibm.webrunner.net.ProtocolListener;

/**
 * Runs as a command-line program. The session, listeners and file names are set up first, and all
 * network work happens inside the try block.
 */
public class FTPSessionExample {

    public static void main(String[] args) throws Exception {
        // All five arguments are required. A usage error exits with status 2, so it can be told
        // apart from status 1, which means a failed transfer.
        if (args.length < 5) {
            System.err.println("usage: FTPSessionExample host port user password localfile");
            System.exit(2);
        }
        // The labels printed here are what java.beans.Introspector reports for FTPSession, the
        // same names and display names a GUI builder would show.
        BeanInfo info = Introspector.getBeanInfo(FTPSession.class);
        System.out.println(info.getBeanDescriptor().getDisplayName());
        for (PropertyDescriptor property : info.getPropertyDescriptors())
            System.out.println("  " + property.getName() + ": " + property.getDisplayName());

        FTPSession session = new FTPSession();
        session.addProtocolListener(new ProtocolListener() {
            public void protocolSend(ProtocolEvent e) { System.out.println("> " + e.getData()); }
            // Received data is printed with print rather than println, so no line end is added to
            // it, while each sent command gets one.
            public void protocolReceive(ProtocolEvent e) { System.out.print("< " + e.getData()); }
        });
        session.addNetworkListener(new NetworkListener() {
            public void bindingFailure(NetworkEvent e) { System.out.println("binding failure"); }
            public void routingFailure(NetworkEvent e) { System.out.println("routing failure"); }
            public void connectingFailure(NetworkEvent e) { System.out.println("connecting failure"); }
        });
        session.setServer(args[0]);
        session.setPort(Integer.parseInt(args[1]));
        File local = new File(args[4]);
        // The copy goes beside the local file with ".back" appended, so /tmp/a.bin comes back as
        // /tmp/a.bin.back. The remote name is only the last part, "a.bin", and it lands in the
        // server's current directory.
        File back = new File(local.getPath() + ".back");
        String remote = local.getName();
        try {
            session.logon(args[2], args[3]);
            // Both transfers use type 'I', so the bytes are not translated and the comparison
            // below can expect an exact match.
            session.storeFile(local.getPath(), remote, 'I');
            for (String line : session.retrieveDirectory())
                System.out.println(line);
            session.retrieveFile(remote, back.getPath(), 'I');
            // Both files are read whole into memory before comparing.
            boolean same = Arrays.equals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
            System.out.println(same ? "match" : "no match");
            // The remote file is removed whether or not the contents matched. If any earlier step
            // throws, the remote copy and the .back file stay and logoff is skipped.
            session.deleteFile(remote);
            session.logoff();
        } catch (IOException e) {
            System.out.println("failed: " + e);
            System.exit(1);
        }
    }
}
