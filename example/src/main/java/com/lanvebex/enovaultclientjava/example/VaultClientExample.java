/*
 * Stores one local file in the vault of the default alias, reads it back into a temporary file to
 * compare the bytes, finds the document again by its vault URL, and ends both sessions. The
 * document calls run in a fixed order: openWrite, copy, close and commit come before the URL is
 * read, and openRead comes before copyToLocalFile. l_Step names the step in progress, so either
 * catch block can report where a failure happened. The exit status is 2 for bad usage, 0 when the
 * copy matches, and 1 on a mismatch or any error.
 */
package com.lanvebex.enovaultclientjava.example;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The library's example: stores a local file in the vault of the default alias of
 * VaultClient.properties, reads it back into another local file, and finds the document again by
 * its vault URL.
 *
 * Usage: VaultClientExample <local file>
 */
public class VaultClientExample
{
  public static void main(String[] args)
  {
    // Exactly one argument, the file to store, is accepted; anything else exits with status 2
    // before any session is opened.
    if ( 1 != args.length )
    {
      System.out.println("Usage: VaultClientExample <local file>");
      System.exit(2);
    }
    // The path is made absolute so that getParent below gives a directory, not null, even for a
    // bare file name.
    File l_Source = new File(args[0]).getAbsoluteFile();
    if ( false == l_Source.isFile() )
    {
      System.out.println("ERROR: no such file: <" + l_Source + ">");
      System.exit(2);
    }

    ENOVIVaultSession l_VaultSession = null;
    String l_Step = "opening a vault session";
    try
    {
      // A transaction master session: it commits its user sessions itself.
      l_VaultSession = ENOVIVaultSessionFactory.getVaultSession(null, null, -1, true);
      String l_Alias = ENOVIVaultSessionFactory.getDefaultAliasName();
      System.out.println("Vault session opened; default alias: <" + l_Alias + ">");

      l_Step = "opening a user session on <" + l_Alias + "> (is the stand-in vault server running? see the README)";
      ENOVIVaultUserSession l_UserSession = l_VaultSession.getUserSession(l_Alias);
      l_Step = "storing the file";
      System.out.println("User session opened on <" + l_Alias + ">");

      ENOVIVaultDocument l_Document = l_UserSession.createDocument(l_Source.getName(),
          "Stored by the vault client example", "application/octet-stream", null,
          l_Source.getName(), l_Source.getParent());
      l_Document.setOriginalHost(InetAddress.getLocalHost().getHostName());

      // The modification time is passed in whole seconds since the epoch, for example lastModified
      // 1200000000123 ms gives 1200000000.
      l_Document.openWrite((int) (l_Source.lastModified() / 1000), false);
      l_Document.copyFromLocalFile(l_Source.getPath(), false);
      l_Document.close();
      l_VaultSession.commit();
      // The URL is taken after the commit and kept for the lookup by URL further down.
      byte[] l_URL = l_Document.getURL();
      System.out.println("Stored and committed <" + l_Source + ">");
      System.out.println("  name: <" + l_Document.getName() + ">, size: " + l_Document.getSize()
          + ", checksum: " + l_Document.getCKSum());
      System.out.println("  vault URL: <" + new String(l_URL, "UTF-8") + ">");

      l_Step = "reading the document back";
      File l_Copy = File.createTempFile("vault-example-", ".copy");
      // createTempFile creates the file, so it is deleted to keep only a fresh path;
      // copyToLocalFile then finds no file there.
      l_Copy.delete();
      l_Document.openRead();
      l_Document.copyToLocalFile(l_Copy.getPath(), false);
      l_Document.close();
      // The whole files are compared byte for byte, and l_Equal decides the exit status at the
      // end.
      boolean l_Equal = Arrays.equals(Files.readAllBytes(l_Source.toPath()), Files.readAllBytes(l_Copy.toPath()));
      System.out.println("Read back into <" + l_Copy + ">: " + (l_Equal ? "equal to" : "DIFFERENT from") + " the stored file");

      l_Step = "finding the document by its vault URL";
      ENOVIVaultDocument l_Found = l_VaultSession.bindDocument(l_URL);
      System.out.println("Found again by its vault URL: <" + l_Found.getName() + ">, "
          + l_Found.getSize() + " bytes, description <" + l_Found.getDescription() + ">");
      l_VaultSession.unBindDocument(l_Found);

      l_Step = "ending the sessions";
      l_VaultSession.endUserSession(l_UserSession);
      ENOVIVaultSessionFactory.endVaultSession(l_VaultSession);
      l_VaultSession = null;
      System.out.println("Sessions ended.");
      // The successful path exits here, so the exit after the catch blocks is reached only when an
      // exception was caught.
      System.exit(l_Equal ? 0 : 1);
    }
    catch (ENOVIVaultError e)
    {
      System.out.println("ERROR while " + l_Step + ": vault error " + e.getCode() + ": <" + e.getMessage() + ">");
    }
    catch (Exception e)
    {
      System.out.println("ERROR while " + l_Step + ": <" + e + ">");
    }
    System.exit(1);
  }
}
