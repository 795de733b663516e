/*
 * Runs one in-process FakeFtpServer per test class, with user joe (password secret) at /home,
 * and hands out sessions pointed at it through the setters.
 */
package com.ibm.webrunner.net.test;

import java.io.IOException;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.ibm.webrunner.net.FTPSession;

public abstract class FakeFtpServerTest {

    /**
     * Static, so the server, its accounts and the file system are shared by every test in a
     * subclass.
     */
    protected static FakeFtpServer server;
    protected static UnixFakeFileSystem fileSystem;

    /**
     * The rule gives each test a new folder and deletes it when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/home"));
        server = new FakeFtpServer();
        // Port 0 lets the server take any free port. session() reads the actual port back from
        // getServerControlPort once the server has started.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("joe", "secret", "/home"));
        server.setFileSystem(fileSystem);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each call returns a new session that is not yet logged on. Tests change settings through
     * setters before use.
     */
    protected static FTPSession session() {
        FTPSession session = new FTPSession();
        session.setServer("localhost");
        session.setPort(server.getServerControlPort());
        session.setUser("joe");
        session.setPassword("secret");
        return session;
    }

    protected static void putFile(String path, byte[] contents) {
        FileEntry entry = new FileEntry(path);
        entry.setContents(contents);
        fileSystem.add(entry);
    }

    /**
     * The cast requires the path to name a file entry. A missing path or a directory makes this
     * throw instead of returning null.
     */
    protected static byte[] serverFile(String path) throws IOException {
        try (InputStream in = ((FileEntry) fileSystem.getEntry(path)).createInputStream()) {
            return in.readAllBytes();
        }
    }
}
