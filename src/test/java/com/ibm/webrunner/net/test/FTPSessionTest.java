/*
 * Drives FTPSession against the fake server from the base class. The tests cover logon with and
 * without an account or password, ASCII and binary transfers in both directions, rename and
 * delete, directory commands, listings, SITE and quoted commands, the non-sustained mode,
 * serialization, and the error messages. Each test builds a fresh session with session() and
 * checks results both through the session and directly in the fake file system. That file system
 * is shared static state for the whole class, so tests use distinct paths, and anything one test
 * leaves behind stays for later ones.
 */
package com.ibm.webrunner.net.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;

import com.ibm.webrunner.net.FTPSession;

public class FTPSessionTest extends FakeFtpServerTest {

    /**
     * The text ends in a newline and uses LF line ends; an ASCII round trip must give back
     * identical bytes.
     */
    private static final byte[] TEXT = "one\ntwo\nthree\n".getBytes();

    /**
     * Builds 1500 bytes of i*7 truncated to a byte, for example i=37 gives 259, which becomes 3.
     * Because 7 and 256 share no factor, every byte value appears, including 10 and 13, so any
     * line-end translation in binary mode would change the contents.
     */
    private static byte[] binary() {
        byte[] data = new byte[1500];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        return data;
    }

    /**
     * Writes the contents into JUnit's per-test temporary folder, which is deleted after the test.
     */
    private File localFile(byte[] contents) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), contents);
        return file;
    }

    @Test
    public void logonAndLogoff() throws IOException {
        FTPSession session = session();
        session.logon();
        assertTrue(session.getLoggedOn());
        session.logoff();
        assertFalse(session.getLoggedOn());

        // This user needs an account, so logon with three arguments must supply one. Accounts
        // added to the static server stay for the rest of the class.
        UserAccount withAccount = new UserAccount("acct", "pw", "/home");
        withAccount.setAccountRequiredForLogin(true);
        server.addUserAccount(withAccount);
        session.logon("acct", "pw", "dept");
        assertTrue(session.getLoggedOn());
        session.logoff();

        // This user has no password and needs none. Logon with an empty password string is still
        // expected to succeed.
        UserAccount noPassword = new UserAccount("guest", null, "/home");
        noPassword.setPasswordRequiredForLogin(false);
        server.addUserAccount(noPassword);
        session.logon("guest", "");
        assertTrue(session.getLoggedOn());
        session.logoff();
    }

    @Test
    public void retrieveFile() throws IOException {
        putFile("/home/get.txt", TEXT);
        putFile("/home/get.bin", binary());
        File text = folder.newFile(), data = folder.newFile();
        FTPSession session = session();
        session.logon();
        // Text is fetched with type 'A' and the binary file with 'I'; both must arrive byte for
        // byte.
        session.retrieveFile("get.txt", text.getPath(), 'A');
        session.retrieveFile("get.bin", data.getPath(), 'I');
        session.logoff();
        assertArrayEquals(TEXT, Files.readAllBytes(text.toPath()));
        assertArrayEquals(binary(), Files.readAllBytes(data.toPath()));
    }

    @Test
    public void storeFile() throws IOException {
        FTPSession session = session();
        session.logon();
        session.storeFile(localFile(TEXT).getPath(), "put.txt", 'A');
        session.storeFile(localFile(binary()).getPath(), "put.bin", 'I');
        session.logoff();
        assertArrayEquals(TEXT, serverFile("/home/put.txt"));
        assertArrayEquals(binary(), serverFile("/home/put.bin"));
    }

    @Test
    public void renameAndDeleteFile() throws IOException {
        putFile("/home/old.txt", TEXT);
        FTPSession session = session();
        // renameFile() with no arguments takes the old remote name from localFilename and the new
        // one from remoteFilename, as the assertions below show.
        session.setLocalFilename("old.txt");
        session.setRemoteFilename("new.txt");
        session.logon();
        session.renameFile();
        assertFalse(fileSystem.exists("/home/old.txt"));
        assertTrue(fileSystem.exists("/home/new.txt"));
        session.deleteFile("new.txt");
        assertFalse(fileSystem.exists("/home/new.txt"));
        session.logoff();
    }

    @Test
    public void directories() throws IOException {
        FTPSession session = session();
        session.logon();
        // The starting directory is the home directory given to user joe in the base class.
        assertEquals("/home", session.currentDirectory());
        session.createDirectory("sub");
        assertTrue(fileSystem.isDirectory("/home/sub"));
        session.changeDirectory("sub");
        assertEquals("/home/sub", session.currentDirectory());
        session.parentDirectory();
        assertEquals("/home", session.currentDirectory());
        session.deleteDirectory("sub");
        assertFalse(fileSystem.exists("/home/sub"));
        session.logoff();
    }

    @Test
    public void listings() throws IOException {
        // The listing is taken in its own subdirectory so that files other tests left in /home do
        // not change the expected count of 2.
        fileSystem.add(new DirectoryEntry("/home/list"));
        putFile("/home/list/a.txt", TEXT);
        putFile("/home/list/b.txt", TEXT);
        FTPSession session = session();
        session.logon();
        session.changeDirectory("list");
        String[] lines = session.retrieveDirectory();
        // retrieveDirectory gives full listing lines, which are only checked to contain the names,
        // while retrieveList gives bare names, which are matched exactly.
        List<String> names = Arrays.asList(session.retrieveList());
        session.logoff();
        assertEquals(2, lines.length);
        String listing = String.join("\n", lines);
        assertTrue(listing.contains("a.txt"));
        assertTrue(listing.contains("b.txt"));
        assertEquals(2, names.size());
        assertTrue(names.contains("a.txt") && names.contains("b.txt"));
    }

    @Test
    public void siteAndQuoteCommands() throws IOException {
        FTPSession session = session();
        session.logon();
        session.sendSiteCommand("CHMOD 644 x");
        // sendQuoteCommand returns the server's reply, and NOOP must be answered with code 200.
        assertTrue(session.sendQuoteCommand("NOOP").startsWith("200"));
        session.logoff();
    }

    @Test
    public void reset() throws IOException {
        FTPSession session = session();
        session.logon();
        // The test only checks that reset between logon and logoff throws nothing.
        session.reset();
        session.logoff();
    }

    @Test
    public void nonSustainedSessionLogsOnForEachCall() throws IOException {
        FTPSession session = session();
        // With sustained session off, each file call with no arguments logs on, works from the
        // stored properties, and logs off again, so getLoggedOn is false after every call.
        session.setSustainedSession(false);
        session.setType('I');
        session.setLocalFilename(localFile(binary()).getPath());
        session.setRemoteFilename("each.bin");
        session.storeFile();
        assertFalse(session.getLoggedOn());
        assertArrayEquals(binary(), serverFile("/home/each.bin"));

        File back = folder.newFile();
        session.setLocalFilename(back.getPath());
        session.retrieveFile();
        assertFalse(session.getLoggedOn());
        assertArrayEquals(binary(), Files.readAllBytes(back.toPath()));

        // For renameFile, localFilename holds the old remote name rather than a local path.
        session.setLocalFilename("each.bin");
        session.setRemoteFilename("moved.bin");
        session.renameFile();
        assertFalse(session.getLoggedOn());
        assertTrue(fileSystem.exists("/home/moved.bin"));

        // deleteFile() with no arguments removes the file named by remoteFilename, now moved.bin.
        session.deleteFile();
        assertFalse(session.getLoggedOn());
        assertFalse(fileSystem.exists("/home/moved.bin"));
    }

    @Test
    public void serializedSessionKeepsSettingsButNotPassword() throws Exception {
        FTPSession session = session();
        session.setType('I');
        session.setLocalFilename("here.bin");
        session.setRemoteFilename("there.bin");
        session.setSustainedSession(false);
        // The session is serialized while logged on. The copy must come back logged off, with
        // every setting kept except the password, which is null.
        session.logon();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(session);
        session.logoff();
        FTPSession copy = (FTPSession) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("localhost", copy.getServer());
        assertEquals(server.getServerControlPort(), copy.getPort());
        assertEquals("joe", copy.getUser());
        assertEquals('I', copy.getType());
        assertEquals("here.bin", copy.getLocalFilename());
        assertEquals("there.bin", copy.getRemoteFilename());
        assertFalse(copy.isSustainedSession());
        assertFalse(copy.getLoggedOn());
        assertNull(copy.getPassword());
        // Logon without a password fails with "Logon information missing"; setting the password
        // afterwards is enough to log on.
        assertEquals("Logon information missing", assertThrows(IOException.class, copy::logon).getMessage());
        copy.setPassword("secret");
        copy.logon();
        assertTrue(copy.getLoggedOn());
        copy.logoff();
    }

    @Test
    public void errorPaths() throws IOException {
        // A session with no server set fails on the same message even when user and password are
        // given.
        FTPSession noServer = new FTPSession();
        assertEquals("Logon information missing",
            assertThrows(IOException.class, () -> noServer.logon("joe", "secret")).getMessage());
        FTPSession noUser = session();
        // An empty user name counts as missing too.
        noUser.setUser("");
        assertEquals("Logon information missing", assertThrows(IOException.class, noUser::logon).getMessage());

        FTPSession session = session();
        // A wrong password makes logon throw and leaves the session logged off. Calls that need a
        // connection then fail with "Not logged on".
        session.setPassword("wrong");
        assertThrows(IOException.class, session::logon);
        assertFalse(session.getLoggedOn());
        assertEquals("Not logged on", assertThrows(IOException.class, session::currentDirectory).getMessage());
        assertEquals("Not logged on", assertThrows(IOException.class, () -> session.deleteDirectory("x")).getMessage());

        // A loopback socket with backlog 1 is opened, and a thread accepts one connection and
        // closes it at once. The session therefore sees end of stream before any greeting. The
        // thread ignores its own IOException, and try-with-resources closes the listening socket.
        try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> { try { closing.accept().close(); } catch (IOException e) { } }).start();
            FTPSession dropped = session();
            dropped.setServer(closing.getInetAddress().getHostAddress());
            dropped.setPort(closing.getLocalPort());
            assertEquals("Connection closed by server", assertThrows(IOException.class, dropped::logon).getMessage());
        }

        // The same session that failed earlier logs on once the password is corrected.
        session.setPassword("secret");
        session.logon();
        // An empty remote file name is rejected with its own message.
        assertEquals("No file information specified",
            assertThrows(IOException.class, () -> session.retrieveFile("", 'A')).getMessage());
        fileSystem.add(new DirectoryEntry("/home/empty"));
        // Listing an empty directory returns null rather than an empty array.
        assertNull(session.retrieveList("empty"));
        session.logoff();
    }
}
