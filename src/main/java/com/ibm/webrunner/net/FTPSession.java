/*
 * Drives an FTP client over the control connection inherited from InetClient: each command goes
 * out through sendCommand, and its reply is checked against an expected leading digit or code.
 * logon must succeed first and sets loggedOn, which most operations check; logoff sends QUIT and
 * closes the connection even if QUIT fails. Transfers and listings first set a transfer type and
 * open a data socket with PASV. They then send the transfer command, expecting a 1xx reply, copy
 * the data, close the streams, and only then read the final 2xx reply. When sustained is false,
 * many operations wrap themselves in their own logon and logoff, and the no-argument overloads use
 * the names, type and credentials stored through the setters.
 */
package com.ibm.webrunner.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements an ftp client.
 */
public class FTPSession extends InetClient implements java.io.Serializable{

   private String userName = ""; 
   private String account = "";
   /**
    * localFile and remoteFile are the defaults for the no-argument transfer, delete, rename and
    * directory overloads; renameFile() uses localFile as the old name and remoteFile as the new
    * one.
    */
   private String localFile = "";
   private String remoteFile = "";
   /**
    * Sent with TYPE before each transfer; transfer copies text line by line for 'A' and raw bytes
    * for 'I', and copies nothing for any other letter.
    */
   private char type = 'A';
   /**
    * Not serialized, and field initializers do not run on deserialization, so a restored session
    * has a null password and logon() rejects it until setPassword is called.
    */
   private transient String password = "";

   /**
    * Set only after a logon completes; also transient, so a restored session starts logged off
    * whatever its saved state.
    */
   private transient boolean loggedOn = false;

   /**
    * True keeps one logon across many calls; false makes the wrapping operations log on before and
    * log off after their own work.
    */
   private boolean sustained = true;

  private final static String COPYRIGHT = "Licensed Material - Property of IBM\n" +
                                  "IBM(R) VisualAge(TM) for Java(TM) Version 2.0\n" +
                                  "(C) Copyright IBM Corp. 1998 - All Rights Reserved.\n" +
                                  "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                  "restricted by GSA ADP Schedule Contract with IBM Corp.";

   public FTPSession( ) {
      // Port 21 is the standard FTP control port, used until setPort changes it.
      super(21);
      multiline = true;
   }

   public boolean getLoggedOn ( ) {
      return loggedOn;
   }

   public void setPort ( int newPort ) {
      port = newPort;
   }

   public int getPort ( ) {
      return port;
   }

   public void setUser ( String newUser ) {
      userName = newUser;
   }

   public String getUser ( ) {
      return userName;
   }

   public void setPassword ( String newPass ) {
      password = newPass;
   }

   public String getPassword ( ) {
      return password;
   }

   public void setAccount ( String newAcct ) {
      account = newAcct;
   }

   public String getAccount ( ) {
      return account;
   }

   public void setType ( char newType ) {
      type = newType;
   }

   public char getType ( ) {
      return type;
   }

   public void setRemoteFilename ( String newName ) {
      remoteFile = newName;
   }
   
   public String getRemoteFilename( ) {
      return remoteFile;
   }

   public void setLocalFilename ( String newName ) {
      localFile = newName;
   }

   public String getLocalFilename( ) {
      return localFile;
   }

   public void setSustainedSession ( boolean newState ) {
      sustained = newState;
   }

   public boolean isSustainedSession ( ) {
      return sustained;
   }

   public void logon ( ) throws IOException {
      logon(userName,password,account);
   }

   public void logon ( String user, String pass, String acct ) throws IOException {
      // A null password is rejected here, but an empty one is allowed through to the server.
      if( !isProperString(server) || !isProperString(user) || pass==null )
         throw new IOException("Logon information missing");
      try {
         // The greeting read on connect must begin with 2 before USER is sent.
         String resp = connect();
         checkReply(resp,"2");
         resp = sendCommand("USER "+user);
         // USER is accepted with any 2xx or 3xx reply, and anything else throws with the reply
         // text as its message; a 2xx such as 230 means no password is needed, so PASS is skipped.
         if( resp.startsWith("2") || resp.startsWith("3") );
         else
            throw new IOException(resp);
         
         // 331 asks for a password; if PASS answers 332 the account is sent with ACCT, and
         // whichever reply comes last must be 2xx.
         if( resp.startsWith("331") ) {
            resp = sendCommand("PASS "+pass);
            if( resp.startsWith("332") ) {
               resp = sendCommand("ACCT "+acct);
            }
            checkReply(resp,"2");
         }
         loggedOn = true;
      }
      catch( IOException ioe ) {
         // Any failure closes the connection before rethrowing, so a half-finished logon leaves
         // loggedOn false.
         close();
         throw ioe;
      }
   }

   public void logon ( String user, String pass ) throws IOException {
      logon(user,pass,"");
   }

   public void logoff ( ) throws IOException {
      if( !loggedOn )
         throw new IOException("Not logged on");
      try {
         String resp = sendCommand("QUIT");
         checkReply(resp,"2");
      }
      finally {
         // loggedOn is cleared and the close runs even when QUIT fails; the failure then propagates.
         loggedOn = false;
         close();
      }
   }

   public void retrieveFile ( ) throws IOException {
      retrieveFile(remoteFile,localFile,type);
   }

   public void retrieveFile ( String remote, char fileType ) throws IOException {
      retrieveFile(remote,"",fileType);
   }

   public void retrieveFile ( String remote, String local, char fileType ) throws IOException {
   
      // In non-sustained mode the stored credentials are used for a fresh logon on every call.
      if( !sustained )
         logon();
         
      if( !isProperString(remote) )
         throw new IOException("No file information specified");
         
      if( !loggedOn )
         throw new IOException("Not logged on");
         
      // TYPE must come before PASV and RETR so the server sends the data in the chosen
      // representation.
      String cmdResp = sendCommand("TYPE "+fileType);
      checkReply(cmdResp,"2");
      
      // The data socket is opened before RETR, because with PASV the server waits for the client
      // to connect to the announced port.
      Socket dataSocket = enterPassiveMode();
      if( debug )
         System.out.println(dataSocket);
      try {
         cmdResp = sendCommand("RETR "+remote);
         // RETR must answer with a 1xx preliminary reply; the completion reply only arrives after
         // the data.
         checkReply(cmdResp,"1");
         
         // With no local name, the last path segment of remote is used, e.g. /pub/a.txt is saved
         // as a.txt in the working directory.
         if( !isProperString(local) ){
            local = extractFilename(remote);
         }
         if( debug )
            System.out.println("Local filename = "+local);
         
         InputStream ins = dataSocket.getInputStream();
         FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(local);
            transfer(ins,fos,fileType);
        } finally {
            // Both streams are closed before the completion reply is read, and that read sits in
            // the finally block so it is consumed even when the copy fails.
            if( fos != null )
               fos.close();
            if( ins != null )
               ins.close();
            checkReply(getReply(),"2");
        }

      }
      finally {
         dataSocket.close();
      }
      // Logoff is reached only after a transfer that raised no exception.
      if( !sustained )
         logoff();
   }

   public void storeFile ( ) throws IOException {
      storeFile(localFile,remoteFile,type);
   }

   public void storeFile ( String local, char fileType ) throws IOException {
      storeFile(local,"",fileType);
   }

   public void storeFile ( String local, String remote, char fileType ) throws IOException {

      // An improper local name makes the call return quietly instead of throwing, unlike
      // retrieveFile.
      if( !isProperString(local) )
         return;

      if( !sustained )
         logon();
         
      if( !loggedOn )
         throw new IOException("Not logged on");
         
      String cmdResp = sendCommand("TYPE "+fileType);
      checkReply(cmdResp,"2");
      
      Socket dataSocket = enterPassiveMode();
      if( debug )
         System.out.println(dataSocket);
      try {

         if( !isProperString(remote) ){
            // remote defaults to the last segment of local, e.g. /tmp/b.bin is stored as b.bin.
            remote = extractFilename(local);
         }
         if( debug )
            System.out.println("Remote filename = "+remote);

         
         cmdResp = sendCommand("STOR "+remote);
         checkReply(cmdResp,"1");
         
         // The local file is opened only after STOR has been accepted.
         FileInputStream fis = new FileInputStream(local);
         OutputStream outs = null;
          try {
             outs = dataSocket.getOutputStream();
             transfer(fis, outs, fileType);
          } finally {
              // Closing the output stream marks end of file for the server, which then sends the
              // 2xx reply read below.
              if( outs != null )
                 outs.close();
              if( fis != null )
                 fis.close();
              checkReply(getReply(),"2");
          }
      }
      finally {
         dataSocket.close();
      }
      if( !sustained )
         logoff();
   }

   private String extractFilename(String filename) {
       
       // Only '/' counts as a separator: a name without one comes back unchanged, and one ending
       // in '/' yields an empty string.
       int slashIndex = filename.lastIndexOf('/');
       if( slashIndex == -1 ){
          return filename;
       } else {
          // Add one for the offset
          return filename.substring( slashIndex + 1 );
       }
   }

   public void deleteFile ( ) throws IOException {
      deleteFile(remoteFile);
   }

   public void deleteFile ( String remote ) throws IOException {
      if( !sustained )
         logon();

      if( !isProperString(remote) )
         throw new IOException("No file information specified");

      if( !loggedOn )
         throw new IOException("Not logged on");

      String resp = sendCommand("DELE "+remote);
      checkReply(resp,"2");
      
      if( !sustained )
         logoff();
   }

   public void renameFile ( ) throws IOException {
      renameFile(localFile,remoteFile);
   }

   public void renameFile ( String from, String to ) throws IOException {
      if( !sustained )
         logon();

      if( !isProperString(from) || !isProperString(to) )
         throw new IOException("No file information specified");
         
      if( !loggedOn )
         throw new IOException("Not logged on");

      // RNFR must get a 3xx reply before RNTO is sent, and RNTO completes the rename with 2xx;
      // both go in this order on the same connection.
      String resp = sendCommand("RNFR "+from);
      checkReply(resp,"3");

      resp = sendCommand("RNTO "+to);
      checkReply(resp,"2");

      if( !sustained )
         logoff();
   }

   public String currentDirectory ( ) throws IOException {
      String reply;

      if( !loggedOn )
         throw new IOException("Not logged on");

      reply = sendCommand("PWD");
      checkReply(reply,"257");
      // Takes the text between the first and last double quote of the 257 reply, e.g. 257
      // "/pub/docs" is current directory yields /pub/docs.
      return reply.substring(reply.indexOf('"')+1,reply.lastIndexOf('"'));
   }

   public void changeDirectory ( ) throws IOException {
      changeDirectory(remoteFile);
   }

   public void changeDirectory ( String remote ) throws IOException {
      String reply;
      if( !isProperString(remote) )
         throw new IOException("No remote path specified");

      if( !loggedOn )
         throw new IOException("Not logged on");

      reply = sendCommand("CWD "+remote);
      checkReply(reply,"2");
   }

   public void parentDirectory ( ) throws IOException {
      String reply;
      if( !loggedOn )
         throw new IOException("Not logged on");

      reply = sendCommand("CDUP");
      checkReply(reply,"2");
   }

   public void deleteDirectory ( ) throws IOException {
      deleteDirectory(remoteFile);
   }

   public void deleteDirectory ( String remote ) throws IOException {
      String reply;
      if( !sustained )
         logon();
         
      if( !isProperString(remote) )
         throw new IOException("No remote path specified");

      if( !loggedOn )
         throw new IOException("Not logged on");

      reply = sendCommand("RMD "+remote);
      checkReply(reply,"2");
      
      if( !sustained )
         logoff();
   }

   public void createDirectory ( ) throws IOException {
      createDirectory(remoteFile);
   }

   public void createDirectory ( String remote ) throws IOException {
      String reply;

      if( !sustained )
         logon();

      if( !isProperString(remote) )
         throw new IOException("No remote path specified");

      if( !loggedOn )
         throw new IOException("Not logged on");

      reply = sendCommand("MKD "+remote);
      checkReply(reply,"2");

      if( !sustained )
         logoff();
   }

   public void sendSiteCommand ( String cmd ) throws IOException {
      String reply;
      if( !sustained )
         logon();

      if( !isProperString(cmd) )
         throw new IOException("No argument specified for SITE command!");

      if( !loggedOn )
         throw new IOException("Not logged on");

      try {
         reply = sendCommand("SITE "+cmd);
         checkReply(reply,"2");
      }
      catch( IOException e ) {
         // A failure whose message starts with 500 (command not recognized) is retried once with
         // lowercase site; any other failure, or a failed retry, propagates.
         if( e.getMessage().startsWith("500") ) {
            reply = sendCommand("site "+cmd);
            checkReply(reply,"2");
         }
         else
            throw e;
      }
      if( !sustained )
        logoff();
   }

   public String sendQuoteCommand ( String cmd ) throws IOException {
      String reply = null;

      if( !sustained )
         logon();
      if( !isProperString(cmd) )
         throw new IOException("No argument specified for QUOTE command!");

      if( !loggedOn )
         throw new IOException("Not logged on");

      try {
         if( debug )
            System.out.println("Sending the command: "+cmd);
         // The command is sent verbatim with no prefix, and no checkReply is applied to the reply
         // returned.
         reply = sendCommand(cmd);
      } catch (IOException e) {
         // On a 500 failure the command is resent in uppercase; any other failure has its message
         // returned as the reply instead of thrown.
         if( e.getMessage().startsWith("500") ) {
            reply = sendCommand(cmd.toUpperCase());
         } else {
            reply = e.getMessage();
         }
      }
      if( !sustained )
         logoff();
      return reply;
   }

   public void reset ( ) throws IOException {
      String reply;
      if( !loggedOn )
         throw new IOException("Not logged on");

      // REIN asks the server to reinitialize the user state while the control connection stays
      // open.
      reply = sendCommand("REIN");
      checkReply(reply,"2");
   }

   private void readObject( java.io.ObjectInputStream in )
        throws IOException, ClassNotFoundException {
      // Only default deserialization, so the transient password and loggedOn come back as null and
      // false.
      in.defaultReadObject();
   }

   protected java.net.Socket enterPassiveMode() throws IOException {
      String pasv = sendCommand("PASV");
      checkReply(pasv,"2");
      
      // The PASV reply normally holds h1,h2,h3,h4,p1,p2 in parentheses; if neither parenthesis
      // appears, the numbers are taken from after the last space up to the trimmed end.
      int lParen = pasv.lastIndexOf('(');
      int rParen = pasv.lastIndexOf(')');

      if( lParen == -1 && rParen == -1 ){
         lParen = pasv.lastIndexOf(' ');
         rParen = pasv.trim().length();
      } 

      if( debug )
         System.out.println("Left parenthesis is at: "+lParen+"\nRight parenthesis is at: "+rParen);

      // Rejects a reply whose closing mark is not after its opening one.
      if( lParen != -1 && rParen <= lParen )
         throw new IOException("Bad PASV response from server");
         
      pasv = pasv.substring(lParen+1,rParen);

      // This will be the NEW remote destination
      String[] ftpTokens = new String[6];
      
      StringTokenizer tokens = new StringTokenizer(pasv,",");

      // Exactly six comma-separated fields are required.
      if( tokens.countTokens() != 6 )
         throw new IOException("Bad PASV response from server");

      int i = 0;
      while( tokens.hasMoreTokens() ) 
         ftpTokens[i++] = tokens.nextToken();

      int dataPort;
      try {
        // The data port is p1*256+p2, e.g. fields 19 and 137 give 4864+137 = 5001. The four host
        // fields are not used; the socket connects to the same server as the control connection.
        dataPort = (Integer.parseInt(ftpTokens[4].trim()) << 8) | Integer.parseInt(ftpTokens[5].trim());
      } catch (NumberFormatException e){
        e.printStackTrace();
        throw new IOException("Bad PASV response from server");
      }

      return new java.net.Socket(server,dataPort);
   }

   protected void transfer( InputStream ins, OutputStream outs, char fileType ) throws IOException {
      // ASCII mode reads text lines in the default charset and writes each followed by '\n', so
      // line endings become '\n'; writeBytes keeps only the low byte of each char. Both streams
      // are closed here when done.
      if( fileType == 'A' ) {
         BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
         DataOutputStream dos = null;
         try {
            dos = new DataOutputStream(outs);
            String temp;
            while( (temp=reader.readLine()) != null ){
               dos.writeBytes(temp+"\n");
            }
         } finally {
            if( dos != null )
               dos.close();
            if( reader != null )
               reader.close();
         }
      }
      else if( fileType == 'I' ) {
         // Binary mode reads one byte at a time into a 1024-byte buffer and writes and flushes the
         // full buffer when the 1025th byte arrives, e.g. 1500 bytes go out as 1024, then the
         // remaining 476 after the loop. The streams stay open for the caller to close.
         int temp, i = 0;
         byte buffer[] = new byte[1024];

         while( (temp = ins.read()) > -1 ) {
            if( i < buffer.length ) {
               buffer[i++] = (byte)temp;
            } else {
               outs.write(buffer);
               outs.flush();
               i = 0;
               buffer[i++] = (byte)temp;
            }
         }
         if( i > 0 )
            outs.write(buffer,0,i);
      }
   }

   public String[] retrieveDirectory( ) throws IOException{

      // The path comes from PWD, so the session must already be logged on when this is called.
      return retrieveDirectory(currentDirectory());
   }

   public String[] retrieveDirectory( String path ) throws IOException {

      if( !sustained )
         logon();

      // true selects LIST, the server's detailed listing lines.
      String dirlist[] = doDirList(path,true);
      
      if( !sustained )
         logoff();
      return dirlist;
         
   }

   public String[] retrieveList( ) throws IOException{
      return retrieveList(currentDirectory());
   }

   public String[] retrieveList( String path ) throws IOException {

      if( !sustained )
         logon();

      // false selects NLST, which returns names only.
      String dirlist[] = doDirList(path,false);

      if( !sustained )
         logoff();
      return dirlist;
   }

   private String[] doDirList( String path, boolean details ) throws IOException{

      if( !getLoggedOn() )
         throw new IOException("Not logged on");

      Vector dirData = new Vector();

      // Listings always travel in ASCII mode whatever type is stored, and that TYPE A stays in
      // force for later commands.
      String reply = sendCommand("TYPE A");
      checkReply(reply,"2");

      Socket dataSocket = enterPassiveMode();
      if( debug )
         System.out.println(dataSocket);

      try {
         // An improper path lists the server's current directory.
         if( !isProperString(path) ){
            if( details )
               reply = sendCommand("LIST");
            else
               reply = sendCommand("NLST");
            checkReply(reply,"1");
         } else{
            if( details )
               reply = sendCommand("LIST "+path);
            else
               reply = sendCommand("NLST "+path);
            checkReply(reply,"1");
         }

         InputStream ins = dataSocket.getInputStream();
         BufferedReader reader = null;
         try {
            reader = new BufferedReader(new InputStreamReader(ins));
            // Each line of the listing becomes one element, in the server's order.
            while( (reply = reader.readLine()) != null ){
               if( debug ) System.out.println(reply);
               dirData.addElement(reply);
            }
         } finally{
            if( ins != null )
               ins.close();
            if( reader != null )
               reader.close();

            // The completion reply is read after the data streams close, even if reading the lines
            // failed.
            checkReply(getReply(),"2");
         }
      } finally {
         dataSocket.close();
      }
      // An empty listing returns null rather than an empty array, so callers must check for null.
      if( dirData.isEmpty() ){
         return null;
      }
      else{
         String dirlist[] = new String[dirData.size()];
         dirData.copyInto(dirlist);
         return dirlist;
      }
   }
}
