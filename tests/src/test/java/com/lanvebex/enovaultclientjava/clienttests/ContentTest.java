package com.lanvebex.enovaultclientjava.clienttests;

import static com.lanvebex.enovaultclientjava.clienttests.StandIn.errorCode;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.oid;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ByteHolder;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultClientLanguage;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Document content through the library, against the stand-in vault server, for each protocol the
 * client has: written through the library, read back through the library. Blocks are 1000 bytes;
 * the sizes 0, 700, 1000 and 2500 take the empty, the block-larger-than-document, the exact-block
 * and the several-blocks-with-a-remainder branches.
 */
public class ContentTest
{
  private static final String   ALIAS     = "VAULT1";
  private static final String[] PROTOCOLS = {"CORBA", "NFS", "HTTP"};
  private static final int      BLOCK     = 1000;
  private static final int[]    SIZES     = {0, 700, BLOCK, 2500};
  /** A fixed content modification time (seconds) for the local source files. */
  private static final long     MODIF     = 1000000000L;

  /**
   * The per-alias key suffixes that use() and the NFS test set; endSession removes each of them.
   */
  private static final String[] KEYS = {"ReadProtocol", "WriteProtocol", "NFSMountDir", "NFSMountPoint"};

  private ENOVIVaultSession m_Session;
  /**
   * Set by use(); file() puts it in local file names so that the files of one protocol don't clash
   * with those of another.
   */
  private String m_Protocol;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  @Before
  public void openSession() throws Exception
  {
    m_Session = StandIn.master();
  }

  @After
  public void endSession() throws Exception
  {
    for (String l_Key : KEYS) VaultSession._Properties.remove("VaultClient_" + ALIAS + "_" + l_Key);
    // Builds, for instance, VaultClient_VAULT1_ReadCORBABlockSize and, from the bare "_",
    // VaultClient_CORBABlockSize, which blockSizeComesFromTheMostSpecificKey sets.
    for (String l_Protocol : PROTOCOLS)
      for (String l_Key : new String[] {"_" + ALIAS + "_Read", "_" + ALIAS + "_Write", "_"})
        VaultSession._Properties.remove("VaultClient" + l_Key + l_Protocol + "BlockSize");
    VaultSession._Properties.remove("VaultClient_BlockSize");
    ENOVIVaultSessionFactory.endVaultSession(m_Session);
  }

  /** Reads and writes of the alias go through p_Protocol, in blocks of BLOCK bytes. */
  private void use(String p_Protocol)
  {
    m_Protocol = p_Protocol;
    // For use("NFS") this sets VaultClient_VAULT1_ReadProtocol=NFS and
    // VaultClient_VAULT1_ReadNFSBlockSize=1000, then the same two keys for Write.
    for (String l_Way : new String[] {"Read", "Write"})
    {
      VaultSession._Properties.setProperty("VaultClient_" + ALIAS + "_" + l_Way + "Protocol", p_Protocol);
      VaultSession._Properties.setProperty("VaultClient_" + ALIAS + "_" + l_Way + p_Protocol + "BlockSize", String.valueOf(BLOCK));
    }
  }

  private static byte[] data(int p_Size)
  {
    byte[] l_Data = new byte[p_Size];
    // Seeded with the size, so the same size gives the same bytes on every call, and a size of 0
    // gives an empty array.
    new Random(p_Size).nextBytes(l_Data);
    return l_Data;
  }

  private ENOVIVaultUserSession userSession() throws ENOVIVaultError
  {
    return m_Session.getUserSession(ALIAS, oid());
  }

  private static ENOVIVaultDocument newDocument(ENOVIVaultUserSession p_UserSession) throws ENOVIVaultError
  {
    return p_UserSession.createDocument("doc", "a document", "application/octet-stream", "doc.bin", "/tmp", "host");
  }

  private static byte[] read(ENOVIVaultDocument p_Doc, int p_Size) throws ENOVIVaultError
  {
    byte[] l_Data = new byte[p_Size];
    p_Doc.openRead();
    // read must fill exactly p_Size bytes; for a size of 0 this means a read that returns 0.
    assertEquals(p_Size, p_Doc.read(l_Data));
    p_Doc.close();
    return l_Data;
  }

  private static byte[] content(ENOVIVaultUserSession p_UserSession, ENOVIVaultDocument p_Doc) throws ENOVIVaultError
  {
    ByteHolder l_Holder = new ByteHolder();
    p_UserSession.getDocContent(p_Doc.getOId(), l_Holder);
    return l_Holder.value;
  }

  private File file(String p_Name)
  {
    return new File(StandIn.dir(), m_Protocol + " " + p_Name);
  }

  @Test
  public void writtenContentReadsBackTheSame() throws Exception
  {
    for (String l_Protocol : PROTOCOLS)
    {
      use(l_Protocol);
      ENOVIVaultUserSession l_UserSession = userSession();
      for (int l_Size : SIZES)
      {
        byte[] l_Data = data(l_Size);
        ENOVIVaultDocument l_Doc = newDocument(l_UserSession);
        write(l_Doc, l_Data);
        assertArrayEquals(l_Protocol + " read " + l_Size, l_Data, read(l_Doc, l_Size));
        // getDocContent takes a path other than openRead/read, so both are checked against the
        // same bytes.
        assertArrayEquals(l_Protocol + " getDocContent " + l_Size, l_Data, content(l_UserSession, l_Doc));
      }
    }
  }

  @Test
  public void localFileCopiesKeepBytesAndTimes() throws Exception
  {
    for (String l_Protocol : PROTOCOLS)
    {
      use(l_Protocol);
      ENOVIVaultUserSession l_UserSession = userSession();
      for (int l_Size : SIZES)
      {
        File l_Source = file("source " + l_Size);
        File l_Copy = file("copy " + l_Size);
        Files.write(l_Source.toPath(), data(l_Size));
        // setLastModified takes milliseconds; MODIF is a whole number of seconds, so a time
        // carried in seconds still compares equal in milliseconds at the check below.
        assertTrue(l_Source.setLastModified(MODIF * 1000));

        ENOVIVaultDocument l_Doc = newDocument(l_UserSession);
        l_Doc.openWrite(0, true, null, null, null, -1);
        l_Doc.copyFromLocalFile(l_Source.getPath(), false);
        l_Doc.close(false);
        l_Doc.openRead(true);
        l_Doc.copyToLocalFile(l_Copy.getPath(), false, false);
        l_Doc.close(false, -1);
        assertArrayEquals(l_Protocol + " " + l_Size, Files.readAllBytes(l_Source.toPath()), Files.readAllBytes(l_Copy.toPath()));
        // The copy must carry the source's time, not the time of the copy, so the time has to pass
        // through the document both ways.
        assertEquals(l_Protocol + " " + l_Size, MODIF * 1000, l_Copy.lastModified());
      }
    }
  }

  @Test
  public void blocksGoWhereTheCurrentPositionSays() throws Exception
  {
    byte[] l_Data = data(2500);
    for (String l_Protocol : PROTOCOLS)
    {
      use(l_Protocol);
      ENOVIVaultDocument l_Doc = newDocument(userSession());
      l_Doc.openWrite(0, false);
      // The second part is written first: 1500 bytes from index 1000 of l_Data land at position
      // 1000, and the position moves to 1000 + 1500 = 2500.
      l_Doc.setCurPos(1000);
      l_Doc.writeBlock(l_Data, 1000, 1500);
      assertEquals(2500, l_Doc.getCurPos());
      l_Doc.setCurPos(0);
      l_Doc.writeBlock(l_Data, 0, 1000);
      assertEquals(1000, l_Doc.getCurPos());
      l_Doc.close();

      byte[] l_Patch = data(100);
      // The expected bytes get the same patch at 2400..2499, the last 100 bytes of the document.
      System.arraycopy(l_Patch, 0, l_Data, 2400, 100);
      // Read-write keeps the existing content, so the patch changes only those 100 bytes and the
      // length stays 2500.
      l_Doc.openReadWrite(false);
      l_Doc.setCurPos(2400);
      l_Doc.writeBlock(l_Patch, 0, 100);
      l_Doc.close(true);

      // Longer than the document, so that the block read at position 2000 can ask for 1000 bytes
      // and get only 2500 - 2000 = 500.
      byte[] l_Read = new byte[3000];
      l_Doc.openRead(false, null, null, null, -1);
      l_Doc.setCurPos(2000);
      assertEquals(l_Protocol, 500, l_Doc.readBlock(l_Read, 2000, 1000));
      assertEquals(l_Protocol, 2500, l_Doc.getCurPos());
      l_Doc.setCurPos(0);
      // Reads positions 0..1999 into l_Read from index 0; together with the earlier read, the
      // first 2500 bytes of l_Read are the whole document.
      assertEquals(l_Protocol, 2000, l_Doc.readBlock(l_Read, 0, 2000, false));
      assertEquals(l_Protocol, 2000, l_Doc.getCurPos());
      l_Doc.close(1);
      assertArrayEquals(l_Protocol, l_Data, Arrays.copyOf(l_Read, 2500));
    }
  }

  @Test
  public void contentIsSeenByOthersAfterCommitOnly() throws Exception
  {
    for (String l_Protocol : PROTOCOLS)
    {
      use(l_Protocol);
      ENOVIVaultUserSession l_Writer = userSession();
      // The reader is a second user session: the store shows pending changes only to the session
      // that made them.
      ENOVIVaultUserSession l_Reader = userSession();
      byte[] l_First = data(2500);
      byte[] l_Second = data(1700);
      ENOVIVaultDocument l_Doc = newDocument(l_Writer);
      write(l_Doc, l_First);
      l_Writer.commit();
      // After the commit the reader sees the first content.
      assertArrayEquals(l_Protocol, l_First, content(l_Reader, l_Doc));

      write(l_Doc, l_Second);
      // The second write is still pending in the writer, so the reader keeps the committed bytes
      // while the writer sees its own new ones.
      assertArrayEquals(l_Protocol, l_First, content(l_Reader, l_Doc));
      assertArrayEquals(l_Protocol, l_Second, content(l_Writer, l_Doc));
      l_Writer.commit();
      assertArrayEquals(l_Protocol, l_Second, content(l_Reader, l_Doc));

      write(l_Doc, data(900));
      // Abort drops the pending 900 bytes, so both sessions are back to the committed second
      // content.
      l_Writer.abort();
      assertArrayEquals(l_Protocol, l_Second, content(l_Reader, l_Doc));
      assertArrayEquals(l_Protocol, l_Second, content(l_Writer, l_Doc));
    }
  }

  @Test
  public void copyDocValueFromDocGivesTheSourceContent() throws Exception
  {
    use("CORBA");
    ENOVIVaultUserSession l_UserSession = userSession();
    byte[] l_Data = data(2500);
    ENOVIVaultDocument l_Source = newDocument(l_UserSession);
    write(l_Source, l_Data);
    ENOVIVaultDocument l_Target = newDocument(l_UserSession);
    write(l_Target, data(700));
    l_Target.copyDocValueFromDoc(l_Source);
    // The target had 700 bytes; it now reads 2500, so the copy replaces its content instead of
    // merging the two.
    assertArrayEquals(l_Data, read(l_Target, 2500));
  }

  @Test
  public void blockSizeComesFromTheMostSpecificKey() throws Exception
  {
    for (String l_Protocol : PROTOCOLS)
    {
      use(l_Protocol);
      ENOVIVaultDocument l_Doc = newDocument(userSession());
      assertEquals(l_Protocol, BLOCK, l_Doc.getBlockSize());
      VaultSession._Properties.remove("VaultClient_" + ALIAS + "_Read" + l_Protocol + "BlockSize");
      VaultSession._Properties.setProperty("VaultClient_" + l_Protocol + "BlockSize", "2000");
      VaultSession._Properties.setProperty("VaultClient_BlockSize", "3000");
      // getBlockSize reads the Read key here: once that key is gone, the per-protocol 2000 wins
      // over the global 3000.
      assertEquals(l_Protocol, 2000, l_Doc.getBlockSize());
      VaultSession._Properties.remove("VaultClient_" + l_Protocol + "BlockSize");
      assertEquals(l_Protocol, 3000, l_Doc.getBlockSize());
      VaultSession._Properties.remove("VaultClient_BlockSize");
      // With no key left, the default is 524288 bytes (512 × 1024).
      assertEquals(l_Protocol, 524288, l_Doc.getBlockSize());
    }
  }

  @Test
  public void nfsPathsAreMappedThroughTheMountPoint() throws Exception
  {
    use("NFS");
    String l_Store = StandIn.server().getStore().getRoot().getPath();
    Path l_MountPoint = Paths.get(StandIn.dir().getPath(), "mount point");
    Files.deleteIfExists(l_MountPoint);
    // A symbolic link named with a space stands for the mount point and leads to the store's root.
    Files.createSymbolicLink(l_MountPoint, Paths.get(l_Store));
    VaultSession._Properties.setProperty("VaultClient_" + ALIAS + "_NFSMountDir", l_Store);
    VaultDocument l_Doc = (VaultDocument) newDocument(userSession());
    l_Doc.openWrite(0, false);
    assertFalse(l_Doc.getLocationPathOnServer().startsWith(l_MountPoint.toString()));
    VaultSession._Properties.setProperty("VaultClient_" + ALIAS + "_NFSMountPoint", l_MountPoint.toString());
    // With the mount point set, the server-side path is the location path with the store's prefix
    // replaced by the mount point.
    assertEquals(l_Doc.getLocationPath().replace(l_Store, l_MountPoint.toString()), l_Doc.getLocationPathOnServer());
    byte[] l_Data = data(2500);
    l_Doc.write(l_Data);
    l_Doc.close();
    assertArrayEquals(l_Data, read(l_Doc, 2500));

    Files.delete(l_MountPoint);
    l_Doc.openRead();
    // With the link gone, the mapped path no longer leads to the content, so the read fails to
    // open the file.
    assertEquals(ENOVIVaultError.VAULT_E_OPENEFILEFAILED, errorCode(() -> l_Doc.read(new byte[2500])));
    l_Doc.close();

    // a file longer than the document is copied up to the document's size
    Path l_Longer = Paths.get(l_Doc.getLocationPath().replace(l_Store, l_MountPoint.toString()));
    // The link is gone, so this makes real folders at the mount-point path; the client now reads
    // this 4000-byte file, whose first 2500 bytes are the document's, and not the store's file.
    Files.createDirectories(l_Longer.getParent());
    Files.write(l_Longer, Arrays.copyOf(l_Data, 4000));
    File l_Copy = file("longer copy");
    l_Doc.openRead(true);
    l_Doc.copyToLocalFile(l_Copy.getPath(), false, false);
    l_Doc.close(false, -1);
    assertArrayEquals(l_Data, Files.readAllBytes(l_Copy.toPath()));
  }

  @Test
  public void harmlessMistakesEndInTheirErrors() throws Exception
  {
    // Indexed like PROTOCOLS: CORBA and NFS fail to open the missing content file, HTTP ends in
    // the general error.
    int[] l_NeverWritten = {ENOVIVaultError.VAULT_E_OPENEFILEFAILED, ENOVIVaultError.VAULT_E_OPENEFILEFAILED, ENOVIVaultError.VAULT_E_ERROR};
    for (int i = 0; i < PROTOCOLS.length; i++)
    {
      use(PROTOCOLS[i]);
      ENOVIVaultUserSession l_Writer = userSession();
      ENOVIVaultUserSession l_Reader = userSession();
      ENOVIVaultDocument l_Doc = newDocument(l_Writer);
      // Committed without content ever written, so the document exists but its content file does
      // not.
      l_Writer.commit();
      assertEquals(PROTOCOLS[i], l_NeverWritten[i], errorCode(() -> content(l_Reader, l_Doc)));
    }

    use("CORBA");
    ENOVIVaultUserSession l_UserSession = userSession();
    ENOVIVaultDocument l_Doc = newDocument(l_UserSession);
    l_Doc.openWrite(0, false);
    // A local source that doesn't exist ends in an I/O error.
    assertEquals(ENOVIVaultError.VAULT_E_IOERROR, errorCode(() -> l_Doc.copyFromLocalFile(file("missing").getPath(), false)));
    l_Doc.close();
    l_Doc.openRead();
    // The local target's folder doesn't exist, so the file can't be opened.
    assertEquals(ENOVIVaultError.VAULT_E_OPENEFILEFAILED, errorCode(() -> l_Doc.copyToLocalFile(file("missing/copy").getPath(), false)));
    l_Doc.close();
    ENOVIVaultDocument l_Other = newDocument(userSession());
    // l_Other is pending in another user session, so l_Doc's session can't find it and the store
    // reports that there is no such document.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Doc.copyDocValueFromDoc(l_Other)));
  }

  @Test
  public void writeOnAFullDiskEndsInTheMediumFullMessage() throws Exception
  {
    // The stand-in writes the block into the document's pending file; made a link to /dev/full,
    // the write fails as on a full disk (ENOSPC).
    File l_Full = new File("/dev/full");
    // Skips the test where /dev/full is missing or can't be written.
    Assume.assumeTrue(l_Full.exists() && l_Full.canWrite());
    use("CORBA");
    ENOVIVaultUserSession l_UserSession = userSession();
    ENOVIVaultDocument l_Doc = newDocument(l_UserSession);
    l_Doc.openWrite(0, false);
    // After openWrite the location path is the session's pending file, an empty file the store has
    // just made.
    Path l_Pending = Paths.get(l_Doc.getLocationPath());
    Files.delete(l_Pending);
    Files.createSymbolicLink(l_Pending, l_Full.toPath());
    try
    {
      l_Doc.write(data(700));
      // Reached only when the write doesn't throw, which fails the test.
      throw new AssertionError("no ENOVIVaultError");
    }
    catch (ENOVIVaultError e)
    {
      // The store turns an I/O message containing "No space left" into VAULT_E_MEDIUMFULL; its
      // free-space check passes, since the folder that holds the link is an ordinary one.
      assertEquals(ENOVIVaultError.VAULT_E_MEDIUMFULL, e.getCode());
      // The message is the client's localized text for the code, not the server's I/O message.
      assertEquals(VaultClientLanguage.getMessagesString("VAULT_E_MEDIUMFULL"), e.getMessage());
    }
    finally
    {
      // Abort deletes the session's pending folder, the link with it, so the link doesn't remain
      // for later tests.
      l_UserSession.abort();
    }
  }
}
