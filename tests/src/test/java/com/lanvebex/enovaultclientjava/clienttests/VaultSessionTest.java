package com.lanvebex.enovaultclientjava.clienttests;

import static com.lanvebex.enovaultclientjava.clienttests.StandIn.errorCode;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.oid;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.provider;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Vault sessions, user sessions, transactions and administration through the library, against the
 * stand-in vault server and transaction master.
 */
public class VaultSessionTest
{
  private static final String ALIAS  = "VAULT1";
  private static final String CACHED = "CACHED1";

  /**
   * JUnit 4 makes a new instance for each test method, so this list only holds the sessions of the
   * running test.
   */
  private final Vector<ENOVIVaultSession> m_Sessions = new Vector<ENOVIVaultSession>();

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  @After
  public void endSessions()
  {
    // Every kept session is ended, even after a failed test; the factory hands out the same
    // instance for a repeated key until it is ended, so a leftover session would leak into later
    // tests.
    for (ENOVIVaultSession l_Session : m_Sessions)
    {
      try
      {
        ENOVIVaultSessionFactory.endVaultSession(l_Session);
      }
      catch (Exception e)
      {
        // a session whose user sessions the test ended on the server
      }
    }
  }

  /** The transaction master's vault session. */
  private ENOVIVaultSession master() throws ENOVIVaultError
  {
    return keep(StandIn.master());
  }

  /** A vault session that is not the master (by name: the factory hands out a cached master else). */
  private ENOVIVaultSession client() throws ENOVIVaultError
  {
    // The random UUID gives each call its own name, because the factory returns the same session
    // for a repeated name (see vaultSessionsAreCachedAndEnded).
    return keep(ENOVIVaultSessionFactory.getVaultSession("client " + UUID.randomUUID(), StandIn.TM, StandIn.HOST, StandIn.port(), false));
  }

  /**
   * Returns its argument so a session can be registered inline where it is created.
   */
  private ENOVIVaultSession keep(ENOVIVaultSession p_Session)
  {
    m_Sessions.add(p_Session);
    return p_Session;
  }

  private static boolean onServer(ENOVIVaultUserSession p_UserSession)
  {
    // Only an ENOVIVaultError from the store counts as "not on the server"; any other exception
    // fails the test.
    try
    {
      StandIn.server().getStore().getUserSession(p_UserSession.getOId());
      return true;
    }
    catch (ENOVIVaultError e)
    {
      return false;
    }
  }

  private static byte[] newDocument(ENOVIVaultUserSession p_UserSession) throws ENOVIVaultError
  {
    // The document is made in the user session's context, and other contexts see it only after
    // that context commits.
    return p_UserSession.createDocument("doc", "a document", "text/plain", "doc.txt", "/tmp", "host").getOId();
  }

  private static boolean sees(ENOVIVaultUserSession p_UserSession, byte[] p_DocOId) throws ENOVIVaultError
  {
    // Arrays.equals is needed because byte arrays compare by identity with equals; each element is
    // cast to byte[], so another element type would throw.
    for (Enumeration<?> l_OIds = p_UserSession.getDocumentOIds(); l_OIds.hasMoreElements();)
      if (Arrays.equals(p_DocOId, (byte[]) l_OIds.nextElement())) return true;
    return false;
  }

  private static List<?> list(Enumeration<?> p_Enum)
  {
    // Copies into a list so assertEquals against Arrays.asList compares element by element, since
    // List equality holds across implementations.
    return Collections.list(p_Enum);
  }

  @Test
  public void vaultSessionsAreCachedAndEnded() throws Exception
  {
    // a request with no marker and host passes over a client session that has them
    ENOVIVaultSession l_Client = keep(ENOVIVaultSessionFactory.getVaultSession(StandIn.TM, StandIn.HOST, StandIn.port(), false));
    assertNotSame(l_Client, keep(ENOVIVaultSessionFactory.getVaultSession(null, null, StandIn.port(), false)));

    // Not kept, because the test ends it itself at the next steps and expects a new instance after
    // that.
    ENOVIVaultSession l_Master = ENOVIVaultSessionFactory.getVaultSession(StandIn.TM, StandIn.HOST, StandIn.port(), true);
    assertSame(l_Master, ENOVIVaultSessionFactory.getVaultSession(StandIn.TM, StandIn.HOST, StandIn.port(), true));
    ENOVIVaultSessionFactory.endVaultSession(l_Master);
    ENOVIVaultSession l_Again = keep(ENOVIVaultSessionFactory.getVaultSession(StandIn.TM, StandIn.HOST, StandIn.port(), true));
    assertNotSame(l_Master, l_Again);

    ENOVIVaultSession l_Named = keep(ENOVIVaultSessionFactory.getVaultSession("named", StandIn.TM, StandIn.HOST, StandIn.port(), false));
    assertSame(l_Named, ENOVIVaultSessionFactory.getVaultSession("named", StandIn.TM, StandIn.HOST, StandIn.port(), false));

    // The session OId is the key: the bare OId and a token carrying it return the same instance
    // even with a new context OId, and after endVaultSessionProxy the same OId yields a new one.
    byte[] l_OId = oid();
    ENOVIVaultSession l_ByOId = ENOVIVaultSessionFactory.getVaultSession(l_OId, false);
    assertSame(l_ByOId, ENOVIVaultSessionFactory.getVaultSession(l_OId, false));
    assertSame(l_ByOId, ENOVIVaultSessionFactory.getVaultSession(provider(l_OId, oid()), false));
    ENOVIVaultSessionFactory.endVaultSessionProxy(l_ByOId);
    assertNotSame(l_ByOId, keep(ENOVIVaultSessionFactory.getVaultSession(provider(l_OId, oid()), false)));
  }

  @Test
  public void masterMakesAndRemovesUserSessions() throws Exception
  {
    // On the master, the same alias returns the same user session, adding a context gives a
    // different one, and an explicit OId is used as the user session's OId.
    ENOVIVaultSession l_Session = master();
    ENOVIVaultUserSession l_ByAlias = l_Session.getUserSession(ALIAS);
    assertSame(l_ByAlias, l_Session.getUserSession(ALIAS));
    byte[] l_Ctx = oid();
    ENOVIVaultUserSession l_ByContext = l_Session.getUserSession(ALIAS, l_Ctx);
    byte[] l_OId = oid();
    ENOVIVaultUserSession l_ByOId = l_Session.getUserSession(l_OId, ALIAS, oid(), null);
    assertArrayEquals(l_OId, l_ByOId.getOId());
    assertTrue(onServer(l_ByAlias) && onServer(l_ByContext) && onServer(l_ByOId));

    // endUserSession and removeUserSession both remove the session from the store; the one made by
    // OId is untouched, and asking for ALIAS again builds a new object.
    l_Session.endUserSession(l_ByAlias);
    l_Session.removeUserSession(l_ByContext);
    assertFalse(onServer(l_ByAlias) || onServer(l_ByContext));
    assertTrue(onServer(l_ByOId));
    assertNotSame(l_ByAlias, l_Session.getUserSession(ALIAS));
  }

  @Test
  public void clientGetsItsUserSessionFromTheTransactionMaster() throws Exception
  {
    ENOVIVaultSession l_Session = client();
    VaultSession l_VaultSession = (VaultSession) l_Session;
    ENOVIVaultUserSession l_Plain = l_Session.getUserSession(ALIAS);
    assertTrue(onServer(l_Plain));
    // A client session asks the transaction master for its user session, so the OId from a direct
    // call to that master with the session's OId (and context) must match.
    assertArrayEquals(l_Plain.getOId(), l_VaultSession.getVCTMCallClientImpl().getUserSession(ALIAS, l_VaultSession.getOId()));

    byte[] l_Ctx = oid();
    ENOVIVaultUserSession l_WithContext = l_Session.getUserSession(null, ALIAS, l_Ctx, null);
    assertTrue(onServer(l_WithContext));
    assertFalse(Arrays.equals(l_Plain.getOId(), l_WithContext.getOId()));
    assertArrayEquals(l_WithContext.getOId(),
                      l_VaultSession.getVCTMCallClientImpl().getUserSession(ALIAS, l_VaultSession.getOId(), l_Ctx));

    ENOVIVaultSession l_Tokened = keep(ENOVIVaultSessionFactory.getVaultSession(provider(oid(), l_Ctx), false));
    ENOVIVaultUserSession l_ByProvider = l_Tokened.getUserSession(ALIAS, provider(oid(), l_Ctx));
    assertTrue(onServer(l_ByProvider));
    assertFalse(Arrays.equals(l_WithContext.getOId(), l_ByProvider.getOId()));

    // A VaultSession made with the no-argument constructor returns the same user session for two
    // tokens with different session OIds but the same alias and context.
    VaultSession l_Default = new VaultSession();
    ENOVIVaultUserSession l_OfDefault = l_Default.getUserSession(ALIAS, provider(oid(), l_Ctx));
    assertSame(l_OfDefault, l_Default.getUserSession(ALIAS, provider(oid(), l_Ctx)));
  }

  @Test
  public void vaultSessionTransactionsPublishOrDropChanges() throws Exception
  {
    // Two contexts on one master: the writer's documents reach the reader's context only when the
    // writer's context commits.
    ENOVIVaultSession l_Session = master();
    byte[] l_CtxA = oid();
    byte[] l_CtxB = oid();
    ENOVIVaultUserSession l_Writer = l_Session.getUserSession(ALIAS, l_CtxA);
    ENOVIVaultUserSession l_Reader = l_Session.getUserSession(ALIAS, l_CtxB);

    byte[] l_Doc = newDocument(l_Writer);
    assertTrue(sees(l_Writer, l_Doc));
    assertFalse(sees(l_Reader, l_Doc));
    // Committing the reader's own context publishes nothing of the writer's.
    l_Session.commit(l_CtxB);
    assertFalse(sees(l_Reader, l_Doc));
    // Prepare followed by unPrepare still leaves the changes to be published by the commit.
    l_Session.prepare(l_CtxA);
    l_Session.unPrepare(l_CtxA);
    l_Session.commit(l_CtxA);
    assertTrue(sees(l_Reader, l_Doc));

    l_Doc = newDocument(l_Writer);
    l_Session.abort(l_CtxA);
    assertFalse(sees(l_Writer, l_Doc));

    // the token's forms hand on to the context's
    l_Doc = newDocument(l_Writer);
    l_Session.commit(provider(oid(), l_CtxA));
    assertTrue(sees(l_Reader, l_Doc));

    // The no-argument forms also act on the writer's changes: commit publishes them and abort
    // drops them.
    l_Doc = newDocument(l_Writer);
    l_Session.prepare();
    l_Session.unPrepare();
    l_Session.commit();
    assertTrue(sees(l_Reader, l_Doc));
    l_Doc = newDocument(l_Writer);
    l_Session.abort();
    assertFalse(sees(l_Writer, l_Doc));

    // Every transaction call and getUserSession with a context fail with VAULT_E_NOTRANSACTION on
    // a client session, which is not the transaction master.
    ENOVIVaultSession l_Client = client();
    for (StandIn.Call l_Call : new StandIn.Call[] {
           l_Client::prepare, l_Client::unPrepare, l_Client::commit, l_Client::abort,
           () -> l_Client.prepare(l_CtxA), () -> l_Client.unPrepare(l_CtxA),
           () -> l_Client.commit(l_CtxA), () -> l_Client.abort(l_CtxA),
           () -> l_Client.getUserSession(ALIAS, l_CtxA)})
      assertEquals(ENOVIVaultError.VAULT_E_NOTRANSACTION, errorCode(l_Call));
  }

  @Test
  public void userSessionTransactionsPublishOrDropChanges() throws Exception
  {
    // The same rules as above, driven from the user session instead of the vault session.
    ENOVIVaultSession l_Session = master();
    ENOVIVaultUserSession l_Writer = l_Session.getUserSession(ALIAS, oid());
    ENOVIVaultUserSession l_Reader = l_Session.getUserSession(ALIAS, oid());

    byte[] l_Doc = newDocument(l_Writer);
    l_Writer.prepare();
    l_Writer.unPrepare();
    l_Writer.commit();
    assertTrue(sees(l_Reader, l_Doc));

    // abort, undo and close each drop the uncommitted document; the commit after them publishes
    // nothing of it, and the writer stays usable for the next round.
    for (StandIn.Call l_Drop : new StandIn.Call[] {l_Writer::abort, l_Writer::undo, l_Writer::close})
    {
      byte[] l_Dropped = newDocument(l_Writer);
      l_Drop.run();
      assertFalse(sees(l_Writer, l_Dropped));
      l_Writer.commit();
      assertFalse(sees(l_Reader, l_Dropped));
    }
    // The document committed before the loop survives all three drops.
    assertTrue(sees(l_Reader, l_Doc));
  }

  @Test
  public void shutdownEndsUserSessionsAndReloadReadsTheSettingsAgain() throws Exception
  {
    ENOVIVaultSession l_Session = master();
    ENOVIVaultUserSession l_UserSession = l_Session.getUserSession(ALIAS, oid());
    // Shutting an alias down ends its user sessions, so a later call answers
    // VAULT_E_NOUSERSESSION_FOUND; the form naming server, host and port does the same.
    l_Session.shutdown(ALIAS, 0);
    assertEquals(ENOVIVaultError.VAULT_E_NOUSERSESSION_FOUND, errorCode(l_UserSession::getCurrentTimestamp));
    l_UserSession = l_Session.getUserSession(ALIAS, oid());
    l_Session.shutdown("VaultServer1", StandIn.HOST, StandIn.port(), 0);
    assertFalse(onServer(l_UserSession));
    // A cached alias refuses both shutdown and reloadProperties with VAULT_E_CACHED.
    assertEquals(ENOVIVaultError.VAULT_E_CACHED, errorCode(() -> l_Session.shutdown(CACHED, 0)));
    assertEquals(ENOVIVaultError.VAULT_E_CACHED, errorCode(() -> l_Session.reloadProperties(CACHED)));

    Properties l_Settings = new Properties();
    try (InputStream l_In = new FileInputStream(StandIn.serverSettings()))
    {
      l_Settings.load(l_In);
    }
    // A clone is changed so the file's original contents stay at hand to restore.
    Properties l_Changed = (Properties) l_Settings.clone();
    l_Changed.setProperty("VaultServer_ReadProtocol", "1");
    // With the changed value reloaded, the read protocols shrink to CORBA alone.
    try
    {
      store(l_Changed);
      l_Session.reloadProperties(ALIAS);
      assertEquals(Arrays.asList("CORBA"), list(l_Session.getUserSession(ALIAS, oid()).getReadSupportedProtocols()));
    }
    finally
    {
      // Restoring and reloading in finally keeps the shared settings file right for later tests
      // even if the assertion above fails.
      store(l_Settings);
      l_Session.reloadProperties("VaultServer1", StandIn.HOST, StandIn.port());
    }
    assertEquals(Arrays.asList("CORBA", "HTTP"), list(l_Session.getUserSession(ALIAS, oid()).getReadSupportedProtocols()));

    ENOVIVaultSession l_Client = client();
    // Only the master may shut down or reload; a client session gets VAULT_E_ERROR.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Client.shutdown(ALIAS, 0)));
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Client.reloadProperties(ALIAS)));
  }

  private static void store(Properties p_Settings) throws Exception
  {
    // Overwrites the file StandIn.serverSettings names, which reloadProperties reads again.
    try (OutputStream l_Out = new FileOutputStream(StandIn.serverSettings()))
    {
      p_Settings.store(l_Out, null);
    }
  }

  @Test
  public void aliasesAreCachedWhenReadAndWriteServersDiffer() throws Exception
  {
    // An unknown alias fails with VAULT_E_UNKNOWNVAULTALIASNAME for the cache query,
    // getUserSession and shutdown alike.
    ENOVIVaultSession l_Session = master();
    assertFalse(l_Session.isAliasCached(ALIAS));
    assertTrue(l_Session.isAliasCached(CACHED));
    assertTrue(l_Session.isCacheUsed());
    assertEquals(ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME, errorCode(() -> l_Session.isAliasCached("NOALIAS")));
    assertEquals(ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME, errorCode(() -> l_Session.getUserSession("NOALIAS")));
    assertEquals(ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME, errorCode(() -> l_Session.shutdown("NOALIAS", 0)));
  }

  @Test
  public void userSessionAnswersTimeProtocolsAndHttpServer() throws Exception
  {
    ENOVIVaultUserSession l_UserSession = master().getUserSession(CACHED, oid());
    long l_Now = System.currentTimeMillis();
    // The server time must be in the form Timestamp.valueOf accepts (it throws otherwise) and
    // within 60000 ms, one minute, of the local clock.
    long l_Server = Timestamp.valueOf(l_UserSession.getCurrentTimestamp()).getTime();
    assertTrue(Math.abs(l_Server - l_Now) < 60000);

    // Writing supports CORBA only while reading supports CORBA and HTTP; the read protocol starts
    // as CORBA and can be switched both ways.
    assertEquals(Arrays.asList("CORBA"), list(l_UserSession.getWriteSupportedProtocols()));
    assertEquals(Arrays.asList("CORBA", "HTTP"), list(l_UserSession.getReadSupportedProtocols()));
    assertEquals("CORBA", l_UserSession.getReadProtocol());
    l_UserSession.setReadProtocol("HTTP");
    assertEquals("HTTP", l_UserSession.getReadProtocol());
    l_UserSession.setReadProtocol("CORBA");
    assertEquals("CORBA", l_UserSession.getReadProtocol());
    l_UserSession.setWriteProtocol("CORBA");
    assertEquals("CORBA", l_UserSession.getWriteProtocol());
    // A write protocol outside the supported list fails with VAULT_E_ERROR.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_UserSession.setWriteProtocol("NFS")));

    assertEquals(StandIn.HOST, l_UserSession.getHTTPServerHost());
    assertEquals(String.valueOf(StandIn.httpPort()), l_UserSession.getHTTPServerPort());
  }

  @Test
  public void userSessionEndedByAnotherSessionIsUnknown() throws Exception
  {
    byte[] l_OId = oid();
    ENOVIVaultSession l_First = master();
    // A second master needs its own name, since the unnamed master request returns the cached
    // master.
    ENOVIVaultSession l_Second = keep(ENOVIVaultSessionFactory.getVaultSession("second master", StandIn.TM, StandIn.HOST, StandIn.port(), true));
    ENOVIVaultUserSession l_Ended = l_First.getUserSession(l_OId, ALIAS);
    ENOVIVaultUserSession l_Shared = l_Second.getUserSession(l_OId, ALIAS);
    // This call succeeds first, so the failures below come from ending the session through the
    // other vault session.
    l_Shared.getCurrentTimestamp();
    l_First.endUserSession(l_Ended);
    assertEquals(ENOVIVaultError.VAULT_E_NOUSERSESSION_FOUND, errorCode(l_Shared::getCurrentTimestamp));
    assertEquals(ENOVIVaultError.VAULT_E_NOUSERSESSION_FOUND, errorCode(l_Shared::commit));
  }

  @Test
  public void traceFollowsTheTraceSetting() throws Exception
  {
    PrintStream l_Err = System.err;
    ByteArrayOutputStream l_Trace = new ByteArrayOutputStream();
    // Trace output goes to System.err, so it is captured into a buffer and the real stream is put
    // back in finally.
    System.setErr(new PrintStream(l_Trace, true));
    try
    {
      // VaultSession._Properties holds the client settings in this JVM; setting VaultClient_Trace
      // to ON makes calls print BEGIN lines.
      VaultSession._Properties.setProperty("VaultClient_Trace", "ON");
      master().getUserSession(ALIAS).getCurrentTimestamp();
      assertTrue(l_Trace.toString().contains("BEGIN VaultUserSession::getCurrentTimestamp"));

      VaultSession._Properties.remove("VaultClient_Trace");
      ENOVIVaultSession l_Session = master();
      // The buffer is cleared only after the session is obtained, so only the user-session calls
      // are checked for trace lines.
      l_Trace.reset();
      l_Session.getUserSession(ALIAS).getCurrentTimestamp();
      assertFalse(l_Trace.toString().contains("BEGIN"));
    }
    finally
    {
      VaultSession._Properties.remove("VaultClient_Trace");
      System.setErr(l_Err);
    }
  }
}
