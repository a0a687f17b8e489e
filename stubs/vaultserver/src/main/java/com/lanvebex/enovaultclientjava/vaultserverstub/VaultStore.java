package com.lanvebex.enovaultclientjava.vaultserverstub;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultServices;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Stand-in for the store of the vault server, which can't be had: a folder of files on this
 * machine. Each committed document is a folder documents/<document OId> holding its attributes
 * (attributes.properties) and its content (content); that content path is what an NFS reader is
 * given and what the HTTP server hands out. A user session's changes stay pending (working copies
 * of the attributes in memory, new content under pending/<user session OId>/) until it commits;
 * other user sessions see only what is committed, and abort or undo drop the pending changes.
 * User sessions and locks live in memory and end with the process; the folder survives it. The
 * transaction master's record of the user session OIds it handed out is kept in the folder too.
 */
public class VaultStore
{
  /** A document as one user session sees it. */
  protected static class Doc
  {
    protected String     m_Key;
    protected Properties m_Attrs = new Properties();
    /** The content file: the committed one, or a pending one of the session; may not exist. */
    protected File       m_Content;
    /** The document is in the committed store. */
    protected boolean    m_Committed;
  }

  /** A user session: its pending changes, and the documents it has opened. */
  protected static class UserSession
  {
    protected String    m_Key;
    /** Documents created or changed in this session: key -> working copy. */
    protected Hashtable<String, Doc>    m_Changed = new Hashtable<String, Doc>();
    /** Committed documents removed in this session. */
    protected Hashtable<String, String> m_Removed = new Hashtable<String, String>();
    /** Documents opened for write in this session. */
    protected Hashtable<String, String> m_OpenWrite = new Hashtable<String, String>();
  }

  /** Who holds the lock of a document, and in which mode. */
  protected static class Lock
  {
    protected String m_Session;
    protected int    m_Mode;
  }

  protected static final String ATTRIBUTES = "attributes.properties";
  protected static final String CONTENT    = "content";
  protected static final String TM_FILE    = "transaction-master.properties";

  protected File m_Root;
  protected File m_Documents;
  protected File m_Pending;
  protected Hashtable<String, UserSession> m_UserSessions = new Hashtable<String, UserSession>();
  protected Hashtable<String, Lock> m_Locks = new Hashtable<String, Lock>();
  protected Properties m_TransactionMaster = new Properties();
  protected SecureRandom m_Random = new SecureRandom();

  /**
   * Opens (or makes) the store in p_Root. Pending content left by an earlier run is dropped: its
   * user sessions ended with that run.
   */
  public VaultStore(File p_Root) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultStore::VaultStore");
    try
    {
      m_Root      = p_Root.getAbsoluteFile();
      m_Documents = new File(m_Root, "documents");
      m_Pending   = new File(m_Root, "pending");
      deleteTree(m_Pending);
      if (!m_Documents.isDirectory() && !m_Documents.mkdirs())
        throw new ENOVIVaultError("cannot create the store folder <" + m_Documents + ">", ENOVIVaultError.VAULT_E_IOERROR);
      File l_Tm = new File(m_Root, TM_FILE);
      if (l_Tm.isFile()) loadProperties(m_TransactionMaster, l_Tm);
    }
    finally
    {
      VaultTrace.endMethod("VaultStore::VaultStore");
    }
  }

  public File getRoot()
  {
    return m_Root;
  }

  // ------------------------------------------------------------------------------------------
  // User sessions
  // ------------------------------------------------------------------------------------------

  /** Finds the user session p_OId, or creates it; an empty OId gets a new one. */
  public synchronized byte[] createUserSession(byte[] p_OId, String p_Alias)
  {
    byte[] l_OId = (null == p_OId || 0 == p_OId.length) ? newOId() : p_OId;
    String l_Key = VaultServices.seqToString(l_OId);
    if (null == m_UserSessions.get(l_Key))
    {
      UserSession l_Us = new UserSession();
      l_Us.m_Key = l_Key;
      m_UserSessions.put(l_Key, l_Us);
      VaultTrace.println("  INFO: user session created: <" + l_Key + "> alias <" + p_Alias + ">");
    }
    return l_OId;
  }

  public synchronized UserSession getUserSession(byte[] p_OId) throws ENOVIVaultError
  {
    UserSession l_Us = (null == p_OId) ? null : m_UserSessions.get(VaultServices.seqToString(p_OId));
    if (null == l_Us)
      throw new ENOVIVaultError("no user session <" + VaultServices.seqToString(p_OId) + ">", ENOVIVaultError.VAULT_E_NOUSERSESSION_FOUND);
    return l_Us;
  }

  /** Ends the user session: its pending changes are dropped and its locks released. */
  public synchronized void removeUserSession(UserSession p_Us)
  {
    close(p_Us);
    m_UserSessions.remove(p_Us.m_Key);
  }

  /** Ends every user session (IVSAdmin/shutdown). */
  public synchronized void removeAllUserSessions()
  {
    Vector<UserSession> l_All = new Vector<UserSession>(m_UserSessions.values());
    for (UserSession l_Us : l_All) removeUserSession(l_Us);
  }

  /**
   * The transaction master's user session for (alias, client session OId, context OId): the one
   * handed out before for the same three, else a new one. An OId it handed out for the alias,
   * asked for again (a client restoring its connection), stays that OId. The user session is made
   * on the vault side if it is not there, so that the client finds it.
   */
  public synchronized byte[] transactionMasterUserSession(String p_Alias, byte[] p_OId, byte[] p_CtxOId) throws ENOVIVaultError
  {
    String l_Prefix = p_Alias + "|";
    String l_Key = l_Prefix + VaultServices.seqToString(p_OId) + "|" + ((null == p_CtxOId) ? "" : VaultServices.seqToString(p_CtxOId));
    String l_UsKey = m_TransactionMaster.getProperty(l_Key);
    if (null == l_UsKey)
    {
      String l_Asked = VaultServices.seqToString(p_OId);
      for (Enumeration<?> l_Keys = m_TransactionMaster.propertyNames(); l_Keys.hasMoreElements() && null == l_UsKey;)
      {
        String l_Name = (String) l_Keys.nextElement();
        if (l_Name.startsWith(l_Prefix) && l_Asked.equals(m_TransactionMaster.getProperty(l_Name))) l_UsKey = l_Asked;
      }
    }
    if (null == l_UsKey)
    {
      l_UsKey = VaultServices.seqToString(newOId());
      m_TransactionMaster.setProperty(l_Key, l_UsKey);
      storeProperties(m_TransactionMaster, new File(m_Root, TM_FILE));
    }
    return createUserSession(VaultServices.stringToSeq(l_UsKey), p_Alias);
  }

  // ------------------------------------------------------------------------------------------
  // Transactions
  // ------------------------------------------------------------------------------------------

  /** Checks that every pending change can be applied; it holds nothing, so unPrepare has nothing to undo. */
  public synchronized void prepare(UserSession p_Us) throws ENOVIVaultError
  {
    for (Doc l_Doc : p_Us.m_Changed.values())
    {
      if (isPending(p_Us, l_Doc) && !l_Doc.m_Content.isFile())
        throw new ENOVIVaultError("the pending content of <" + l_Doc.m_Key + "> is gone", ENOVIVaultError.VAULT_E_IOERROR);
    }
  }

  /** Makes the pending changes of the session the committed state. */
  public synchronized void commit(UserSession p_Us) throws ENOVIVaultError
  {
    prepare(p_Us);
    try
    {
      for (String l_Key : p_Us.m_Removed.keySet()) deleteTree(new File(m_Documents, l_Key));
      for (Doc l_Doc : p_Us.m_Changed.values())
      {
        File l_Dir = new File(m_Documents, l_Doc.m_Key);
        if (!l_Dir.isDirectory() && !l_Dir.mkdirs()) throw new IOException("cannot create <" + l_Dir + ">");
        File l_Content = new File(l_Dir, CONTENT);
        if (isPending(p_Us, l_Doc))
        {
          Files.move(l_Doc.m_Content.toPath(), l_Content.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        storeProperties(l_Doc.m_Attrs, new File(l_Dir, ATTRIBUTES));
      }
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
    dropChanges(p_Us);
  }

  /** Drops the pending changes of the session (abort, undo). */
  public synchronized void abort(UserSession p_Us)
  {
    dropChanges(p_Us);
  }

  /** Closes the session's work: its pending changes are dropped and its locks released. */
  public synchronized void close(UserSession p_Us)
  {
    dropChanges(p_Us);
    for (Enumeration<String> l_Keys = m_Locks.keys(); l_Keys.hasMoreElements();)
    {
      String l_Key = l_Keys.nextElement();
      if (p_Us.m_Key.equals(m_Locks.get(l_Key).m_Session)) m_Locks.remove(l_Key);
    }
  }

  protected void dropChanges(UserSession p_Us)
  {
    p_Us.m_Changed.clear();
    p_Us.m_Removed.clear();
    p_Us.m_OpenWrite.clear();
    deleteTree(new File(m_Pending, p_Us.m_Key));
  }

  // ------------------------------------------------------------------------------------------
  // Documents
  // ------------------------------------------------------------------------------------------

  /** Creates a document in the session, pending until commit; an empty OId gets a new one. */
  public synchronized Doc createDocument(UserSession p_Us, byte[] p_OId, Properties p_Attrs) throws ENOVIVaultError
  {
    byte[] l_OId = (null == p_OId || 0 == p_OId.length) ? newOId() : p_OId;
    String l_Key = VaultServices.seqToString(l_OId);
    if (null != findDocument(p_Us, l_Key))
      throw new ENOVIVaultError("the document <" + l_Key + "> exists already", ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
    checkLock(p_Us, l_Key);
    long l_Now = System.currentTimeMillis();
    Doc l_Doc = new Doc();
    l_Doc.m_Key = l_Key;
    l_Doc.m_Attrs.putAll(p_Attrs);
    l_Doc.m_Attrs.setProperty("CreationTimestamp", String.valueOf(l_Now));
    l_Doc.m_Attrs.setProperty("LastModTimestamp", String.valueOf(l_Now));
    l_Doc.m_Content = new File(new File(m_Documents, l_Key), CONTENT);
    p_Us.m_Changed.put(l_Key, l_Doc);
    return l_Doc;
  }

  /** The document as the session sees it; VAULT_E_ERROR when there is none. */
  public synchronized Doc getDocument(UserSession p_Us, byte[] p_OId) throws ENOVIVaultError
  {
    String l_Key = VaultServices.seqToString(p_OId);
    Doc l_Doc = (null == l_Key) ? null : findDocument(p_Us, l_Key);
    if (null == l_Doc)
      throw new ENOVIVaultError("no document <" + l_Key + ">", ENOVIVaultError.VAULT_E_ERROR);
    return l_Doc;
  }

  /** The session's working copy of a document, made on the first change. */
  public synchronized Doc changeDocument(UserSession p_Us, byte[] p_OId) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    checkLock(p_Us, l_Doc.m_Key);
    if (null == p_Us.m_Changed.get(l_Doc.m_Key))
    {
      Doc l_Copy = new Doc();
      l_Copy.m_Key = l_Doc.m_Key;
      l_Copy.m_Attrs.putAll(l_Doc.m_Attrs);
      l_Copy.m_Content = l_Doc.m_Content;
      l_Copy.m_Committed = true;
      p_Us.m_Changed.put(l_Doc.m_Key, l_Copy);
      l_Doc = l_Copy;
    }
    l_Doc.m_Attrs.setProperty("LastModTimestamp", String.valueOf(System.currentTimeMillis()));
    return l_Doc;
  }

  public synchronized void removeDocument(UserSession p_Us, byte[] p_OId) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    checkLock(p_Us, l_Doc.m_Key);
    p_Us.m_Changed.remove(l_Doc.m_Key);
    p_Us.m_OpenWrite.remove(l_Doc.m_Key);
    if (isPending(p_Us, l_Doc)) l_Doc.m_Content.delete();
    if (l_Doc.m_Committed) p_Us.m_Removed.put(l_Doc.m_Key, l_Doc.m_Key);
  }

  /** The OIds of every document the session sees. */
  public synchronized Vector<byte[]> getDocumentOIds(UserSession p_Us)
  {
    Vector<byte[]> l_OIds = new Vector<byte[]>();
    String[] l_Names = m_Documents.list();
    if (null != l_Names)
    {
      for (String l_Name : l_Names)
      {
        if (null == p_Us.m_Changed.get(l_Name) && null != findDocument(p_Us, l_Name))
          l_OIds.addElement(VaultServices.stringToSeq(l_Name));
      }
    }
    for (String l_Key : p_Us.m_Changed.keySet()) l_OIds.addElement(VaultServices.stringToSeq(l_Key));
    return l_OIds;
  }

  protected Doc findDocument(UserSession p_Us, String p_Key)
  {
    Doc l_Doc = p_Us.m_Changed.get(p_Key);
    if (null != l_Doc || null != p_Us.m_Removed.get(p_Key)) return l_Doc;
    File l_Dir = new File(m_Documents, p_Key);
    File l_Attrs = new File(l_Dir, ATTRIBUTES);
    if (!l_Attrs.isFile()) return null;
    l_Doc = new Doc();
    l_Doc.m_Key = p_Key;
    l_Doc.m_Content = new File(l_Dir, CONTENT);
    l_Doc.m_Committed = true;
    try
    {
      loadProperties(l_Doc.m_Attrs, l_Attrs);
    }
    catch (ENOVIVaultError e)
    {
      VaultTrace.println("  WARNING: unreadable document <" + p_Key + ">: <" + e.getMessage() + ">");
      return null;
    }
    return l_Doc;
  }

  /**
   * The value of a document attribute as the client reads it, or null for an attribute that
   * documents don't have. Timestamps are in the form java.sql.Timestamp.valueOf reads, content
   * times in seconds.
   */
  public synchronized String getAttribute(UserSession p_Us, Doc p_Doc, String p_Name) throws ENOVIVaultError
  {
    if ("Size".equals(p_Name)) return String.valueOf(p_Doc.m_Content.length());
    if ("CKSum".equals(p_Name)) return String.valueOf(checksum(p_Doc.m_Content));
    if ("Status".equals(p_Name)) return p_Doc.m_Committed ? "1" : "0";
    if ("LocationPath".equals(p_Name)) return p_Doc.m_Content.getPath();
    if ("LockStatus".equals(p_Name))
    {
      Lock l_Lock = m_Locks.get(p_Doc.m_Key);
      return String.valueOf((null == l_Lock) ? 0 : l_Lock.m_Mode);
    }
    if ("CreationTimestamp".equals(p_Name) || "LastModTimestamp".equals(p_Name))
      return new Timestamp(Long.parseLong(p_Doc.m_Attrs.getProperty(p_Name))).toString();
    if ("GMTLastModTimestamp".equals(p_Name))
      return String.valueOf(Long.parseLong(p_Doc.m_Attrs.getProperty("LastModTimestamp")) / 1000);
    if ("LastContentAccess".equals(p_Name) || "LastContentModif".equals(p_Name))
      return p_Doc.m_Attrs.getProperty(p_Name, "0");
    if ("OId".equals(p_Name)) return p_Doc.m_Key;
    if (!isSettable(p_Name) && !"AttDocVersOId".equals(p_Name)) return null;
    return p_Doc.m_Attrs.getProperty(p_Name, "");
  }

  public synchronized void setAttribute(UserSession p_Us, byte[] p_OId, String p_Name, String p_Value) throws ENOVIVaultError
  {
    changeDocument(p_Us, p_OId).m_Attrs.setProperty(p_Name, (null == p_Value) ? "" : p_Value);
  }

  /** The attributes a client sets by name. */
  public static boolean isSettable(String p_Name)
  {
    return "Name".equals(p_Name) || "Description".equals(p_Name) || "MimeType".equals(p_Name)
      || "OriginalName".equals(p_Name) || "OriginalPath".equals(p_Name) || "OriginalHost".equals(p_Name)
      || "EXTOId".equals(p_Name);
  }

  // ------------------------------------------------------------------------------------------
  // Locks
  // ------------------------------------------------------------------------------------------

  public synchronized void lock(UserSession p_Us, byte[] p_OId, int p_Mode) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    checkLock(p_Us, l_Doc.m_Key);
    Lock l_Lock = new Lock();
    l_Lock.m_Session = p_Us.m_Key;
    l_Lock.m_Mode = p_Mode;
    m_Locks.put(l_Doc.m_Key, l_Lock);
  }

  public synchronized void unlock(UserSession p_Us, byte[] p_OId) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    checkLock(p_Us, l_Doc.m_Key);
    m_Locks.remove(l_Doc.m_Key);
  }

  /** A document locked by another user session can't be changed from this one. */
  protected void checkLock(UserSession p_Us, String p_Key) throws ENOVIVaultError
  {
    Lock l_Lock = m_Locks.get(p_Key);
    if (null != l_Lock && !l_Lock.m_Session.equals(p_Us.m_Key))
      throw new ENOVIVaultError("the document <" + p_Key + "> is locked by another user session", ENOVIVaultError.VAULT_E_ERROR);
  }

  // ------------------------------------------------------------------------------------------
  // Content
  // ------------------------------------------------------------------------------------------

  /**
   * Opens a document for write: its new content is a pending file of the session, empty, or a
   * copy of the current content for openReadWrite unless the whole document is to be written.
   */
  public synchronized void openWrite(UserSession p_Us, byte[] p_OId, boolean p_KeepContent) throws ENOVIVaultError
  {
    Doc l_Doc = changeDocument(p_Us, p_OId);
    File l_Pending = pendingFile(p_Us, l_Doc);
    try
    {
      if (p_KeepContent && l_Doc.m_Content.isFile() && !l_Doc.m_Content.equals(l_Pending))
      {
        checkSpace(l_Pending, l_Doc.m_Content.length());
        Files.copy(l_Doc.m_Content.toPath(), l_Pending.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      else if (!p_KeepContent || !l_Pending.isFile())
      {
        new FileOutputStream(l_Pending).close();
      }
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
    l_Doc.m_Content = l_Pending;
    p_Us.m_OpenWrite.put(l_Doc.m_Key, l_Doc.m_Key);
  }

  /** p_Len bytes (fewer at the end) of the content the session sees, from p_Offset. */
  public byte[] readBlock(UserSession p_Us, byte[] p_OId, long p_Offset, int p_Len) throws ENOVIVaultError
  {
    File l_Content;
    synchronized (this)
    {
      l_Content = getDocument(p_Us, p_OId).m_Content;
    }
    if (!l_Content.isFile())
      throw new ENOVIVaultError("the document <" + VaultServices.seqToString(p_OId) + "> has no content", ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
    if (p_Offset < 0 || p_Len < 0)
      throw new ENOVIVaultError("bad block: offset " + p_Offset + ", length " + p_Len, ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
    try (RandomAccessFile l_File = new RandomAccessFile(l_Content, "r"))
    {
      long l_Size = l_File.length();
      if (p_Offset > l_Size || (p_Offset == l_Size && p_Len > 0))
        throw new ENOVIVaultError("read beyond the end of <" + VaultServices.seqToString(p_OId) + ">: offset " + p_Offset + ", size " + l_Size, ENOVIVaultError.VAULT_E_IOERROR);
      byte[] l_Data = new byte[(int) Math.min(p_Len, l_Size - p_Offset)];
      l_File.seek(p_Offset);
      l_File.readFully(l_Data);
      return l_Data;
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
  }

  /** Writes p_Data at p_Offset of the document's pending content (opened for write). */
  public synchronized void writeBlock(UserSession p_Us, byte[] p_OId, long p_Offset, byte[] p_Data) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    if (null == p_Us.m_OpenWrite.get(l_Doc.m_Key))
      throw new ENOVIVaultError("the document <" + l_Doc.m_Key + "> is not open for write", ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
    if (p_Offset < 0)
      throw new ENOVIVaultError("bad offset " + p_Offset, ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
    try (RandomAccessFile l_File = new RandomAccessFile(l_Doc.m_Content, "rw"))
    {
      checkSpace(l_Doc.m_Content, p_Offset + p_Data.length - l_File.length());
      l_File.seek(p_Offset);
      l_File.write(p_Data);
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
  }

  /**
   * Closes the document. After a write, the content is taken from the pending file as it is now
   * (the client may have written it directly, NFS), with the content times the client gives, or
   * the file's.
   */
  public synchronized void close(UserSession p_Us, byte[] p_OId, long p_Access, long p_Modif) throws ENOVIVaultError
  {
    Doc l_Doc = getDocument(p_Us, p_OId);
    if (null != p_Us.m_OpenWrite.remove(l_Doc.m_Key))
    {
      long l_Modif = (p_Modif > 0) ? p_Modif : l_Doc.m_Content.lastModified() / 1000;
      l_Doc.m_Attrs.setProperty("LastContentModif", String.valueOf(l_Modif));
      l_Doc.m_Attrs.setProperty("LastContentAccess", String.valueOf((p_Access > 0) ? p_Access : l_Modif));
      l_Doc.m_Attrs.setProperty("LastModTimestamp", String.valueOf(System.currentTimeMillis()));
    }
  }

  /** The target gets (pending) a copy of the content of the source. */
  public synchronized void copyContent(UserSession p_Us, byte[] p_Target, byte[] p_Source) throws ENOVIVaultError
  {
    Doc l_Source = getDocument(p_Us, p_Source);
    if (!l_Source.m_Content.isFile())
      throw new ENOVIVaultError("the document <" + l_Source.m_Key + "> has no content", ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
    Doc l_Target = changeDocument(p_Us, p_Target);
    File l_Pending = pendingFile(p_Us, l_Target);
    try
    {
      checkSpace(l_Pending, l_Source.m_Content.length());
      Files.copy(l_Source.m_Content.toPath(), l_Pending.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
    l_Target.m_Content = l_Pending;
    l_Target.m_Attrs.setProperty("LastContentModif", String.valueOf(System.currentTimeMillis() / 1000));
  }

  protected File pendingFile(UserSession p_Us, Doc p_Doc) throws ENOVIVaultError
  {
    File l_Dir = new File(m_Pending, p_Us.m_Key);
    if (!l_Dir.isDirectory() && !l_Dir.mkdirs())
      throw new ENOVIVaultError("cannot create <" + l_Dir + ">", ENOVIVaultError.VAULT_E_IOERROR);
    return new File(l_Dir, p_Doc.m_Key);
  }

  protected boolean isPending(UserSession p_Us, Doc p_Doc)
  {
    return p_Doc.m_Content.getParentFile().equals(new File(m_Pending, p_Us.m_Key));
  }

  /** Whether a file is one the store hands out (the HTTP server serves only those). */
  public boolean holds(File p_File) throws IOException
  {
    String l_Path = p_File.getCanonicalPath();
    return p_File.isFile() && (l_Path.startsWith(m_Documents.getCanonicalPath() + File.separator)
                               || l_Path.startsWith(m_Pending.getCanonicalPath() + File.separator));
  }

  /** VAULT_E_MEDIUMFULL when the disk of p_File can't hold p_Bytes more. */
  protected static void checkSpace(File p_File, long p_Bytes) throws ENOVIVaultError
  {
    if (p_Bytes > 0 && p_File.getAbsoluteFile().getParentFile().getUsableSpace() < p_Bytes)
      throw new ENOVIVaultError("no space left for " + p_Bytes + " bytes in <" + p_File.getParent() + ">", ENOVIVaultError.VAULT_E_MEDIUMFULL);
  }

  protected static ENOVIVaultError ioError(IOException e)
  {
    String l_Message = String.valueOf(e.getMessage());
    boolean l_Full = l_Message.contains("No space left") || l_Message.contains("Disk quota exceeded");
    return new ENOVIVaultError(l_Message, l_Full ? ENOVIVaultError.VAULT_E_MEDIUMFULL : ENOVIVaultError.VAULT_E_IOERROR);
  }

  protected static long checksum(File p_File) throws ENOVIVaultError
  {
    if (!p_File.isFile()) return 0;
    CRC32 l_Crc = new CRC32();
    byte[] l_Buffer = new byte[65536];
    try (InputStream l_In = new FileInputStream(p_File))
    {
      for (int n; 0 < (n = l_In.read(l_Buffer));) l_Crc.update(l_Buffer, 0, n);
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
    return l_Crc.getValue();
  }

  // ------------------------------------------------------------------------------------------
  // Files
  // ------------------------------------------------------------------------------------------

  protected byte[] newOId()
  {
    byte[] l_OId = new byte[16];
    m_Random.nextBytes(l_OId);
    return l_OId;
  }

  protected static void loadProperties(Properties p_Props, File p_File) throws ENOVIVaultError
  {
    try (Reader l_In = new InputStreamReader(new FileInputStream(p_File), StandardCharsets.UTF_8))
    {
      p_Props.load(l_In);
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
  }

  /** Written beside, then moved in place, so that a reader never sees half a file. */
  protected static void storeProperties(Properties p_Props, File p_File) throws ENOVIVaultError
  {
    File l_Tmp = new File(p_File.getPath() + ".tmp");
    try
    {
      try (Writer l_Out = new OutputStreamWriter(new FileOutputStream(l_Tmp), StandardCharsets.UTF_8))
      {
        p_Props.store(l_Out, null);
      }
      Files.move(l_Tmp.toPath(), p_File.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
    catch (IOException e)
    {
      throw ioError(e);
    }
  }

  protected static void deleteTree(File p_File)
  {
    File[] l_Children = p_File.listFiles();
    if (null != l_Children) for (File l_Child : l_Children) deleteTree(l_Child);
    p_File.delete();
  }
}
