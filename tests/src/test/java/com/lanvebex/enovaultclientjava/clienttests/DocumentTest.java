/*
 * Runs vault documents through the client library against the server that StandIn starts once for
 * the class. Before each test a new master session is opened, and it is ended after the test. Each
 * test opens its own user sessions, usually under a fresh context OId, and creates documents with
 * newDocument. It then checks attributes, content, mandatory attributes, read-only mode, locks,
 * lookup by OId, binding by vault URL and cache state with JUnit asserts. A call that should fail
 * is wrapped as a StandIn.Call, and only the error code that StandIn.errorCode returns for it is
 * compared. Many tests use two user sessions on one alias: one changes documents, and the other
 * shows when those changes become visible.
 */
package com.lanvebex.enovaultclientjava.clienttests;

import static com.lanvebex.enovaultclientjava.clienttests.StandIn.errorCode;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.oid;
import static com.lanvebex.enovaultclientjava.clienttests.StandIn.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIDocMandAttHolder;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultReadIterator;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultCacheInfo;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultServices;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultURL;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Documents through the library against the stand-in vault server: creation and attributes,
 * read-only mode, locks, finding and removing, vault URLs, cache information, and what other user
 * sessions see before and after commit.
 */
public class DocumentTest
{
  /**
   * ALIAS is the alias most tests use. Documents created under CACHED report isCached true, while
   * documents under ALIAS report false.
   */
  private static final String ALIAS  = "VAULT1";
  private static final String CACHED = "CACHED1";

  /**
   * This field is replaced before every test and ended after it, so user sessions and documents
   * opened in one test are not reused by the next.
   */
  private ENOVIVaultSession m_Session;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    // BeforeClass runs this once before the first test of the class, so every test reaches the
    // same server.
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
    // After runs even when a test fails, so the master session is always ended.
    ENOVIVaultSessionFactory.endVaultSession(m_Session);
  }

  /** A user session of its own on the alias (a new context). */
  private ENOVIVaultUserSession userSession(String p_Alias) throws ENOVIVaultError
  {
    // Each call passes a new oid() as the context. Two calls on the same alias therefore give two
    // separate user sessions, which the writer and reader pairs below rely on.
    return m_Session.getUserSession(p_Alias, oid());
  }

  private static ServerTokenProvider provider(byte[] p_CtxOId)
  {
    // The token carries a fresh OId together with the given context. Tests use it to check that
    // the provider form of a call reaches the same context as passing the context OId directly.
    return StandIn.provider(oid(), p_CtxOId);
  }

  private static ENOVIVaultDocument newDocument(ENOVIVaultUserSession p_UserSession, String p_Name) throws ENOVIVaultError
  {
    return p_UserSession.createDocument(p_Name, "about " + p_Name, "text/plain", p_Name + ".txt", "/home/ann", "host-a");
  }

  private static List<String> attributes(ENOVIVaultDocument p_Document) throws ENOVIVaultError
  {
    // The order matches the order of createDocument's string arguments, so an expected list can be
    // written in that same order.
    return Arrays.asList(p_Document.getName(), p_Document.getDescription(), p_Document.getMimeType(),
                         p_Document.getOriginalName(), p_Document.getOriginalPath(), p_Document.getOriginalHost());
  }

  private static Vector<byte[]> oids(ENOVIVaultDocument... p_Documents)
  {
    Vector<byte[]> l_OIds = new Vector<byte[]>();
    // The OIds keep the order of the arguments, and later checks read results by index in that
    // order.
    for (ENOVIVaultDocument l_Document : p_Documents) l_OIds.add(l_Document.getOId());
    return l_OIds;
  }

  /** The OIds of the documents, then one that names no document. */
  private static Vector<byte[]> withUnknown(ENOVIVaultDocument... p_Documents)
  {
    Vector<byte[]> l_OIds = oids(p_Documents);
    // A fresh oid() names no document, so a batch call given this vector shows whether one unknown
    // entry fails the whole call.
    l_OIds.add(oid());
    return l_OIds;
  }

  private static boolean sees(ENOVIVaultUserSession p_UserSession, ENOVIVaultDocument p_Document) throws ENOVIVaultError
  {
    for (Object l_OId : Collections.list(p_UserSession.getDocumentOIds()))
      if (Arrays.equals(p_Document.getOId(), (byte[]) l_OId)) return true;
    return false;
  }

  private static List<String> names(Enumeration<?> p_Documents) throws ENOVIVaultError
  {
    List<String> l_Names = new ArrayList<String>();
    for (Object l_Document : Collections.list(p_Documents)) l_Names.add(((ENOVIVaultDocument) l_Document).getName());
    // Sorting removes any dependence on enumeration order. A document made by createDocumentByOId
    // has the name "", which sorts first, giving ["", "first", "second"].
    Collections.sort(l_Names);
    return l_Names;
  }

  @Test
  public void createdDocumentsGiveBackWhatWasStored() throws Exception
  {
    ENOVIVaultUserSession l_UserSession = userSession(ALIAS);
    // The name and description hold accents, CJK text and markup characters, which must come back
    // unchanged.
    ENOVIVaultDocument l_First = l_UserSession.createDocument("Déjà vu – 文書 <1>", "Größe & «Maß»", "text/plain",
                                                              "notes.txt", "/home/ann", "host-a");
    byte[] l_OId = oid();
    // When the caller supplies the OId, the document keeps it, and an empty description is
    // accepted.
    ENOVIVaultDocument l_Second = l_UserSession.createDocument(l_OId, "second", "", "application/pdf", "b.pdf", "/tmp", "host-b");
    assertArrayEquals(l_OId, l_Second.getOId());
    assertEquals(Arrays.asList("Déjà vu – 文書 <1>", "Größe & «Maß»", "text/plain", "notes.txt", "/home/ann", "host-a"),
                 attributes(l_First));
    assertEquals(Arrays.asList("second", "", "application/pdf", "b.pdf", "/tmp", "host-b"), attributes(l_Second));

    // Timestamp.valueOf throws unless the string has the form yyyy-mm-dd hh:mm:ss[.f], so this
    // line also checks the format. The creation time must be within 60 seconds of the local clock.
    Timestamp l_Created = Timestamp.valueOf(l_First.getCreationTimestamp());
    assertTrue(Math.abs(l_Created.getTime() - System.currentTimeMillis()) < 60000);
    Timestamp l_Modified = Timestamp.valueOf(l_First.getLastModTimestamp());
    assertFalse(l_Modified.before(l_Created));
    // The GMT value is in whole seconds. For example, 1700000123456 ms divides down to 1700000123
    // s, and the milliseconds are dropped.
    assertEquals(l_Modified.getTime() / 1000, l_First.getGMTLastModTimestamp());
    // Status is 0 before commit. It is 1 after commit for documents created both with and without
    // a given OId.
    assertEquals(0, l_First.getStatus());
    assertEquals(0, l_First.getSize());
    byte[] l_EXTOId = oid();
    l_First.setEXTOId(l_EXTOId);
    assertArrayEquals(l_EXTOId, l_First.getEXTOId());
    l_UserSession.commit();
    assertEquals(1, l_First.getStatus());
    assertEquals(1, l_Second.getStatus());
  }

  @Test
  public void sizeChecksumAndLocationFollowTheContent() throws Exception
  {
    ENOVIVaultUserSession l_UserSession = userSession(ALIAS);
    ENOVIVaultDocument l_Document = newDocument(l_UserSession, "with content");
    byte[] l_Data = "some content of the document\n".getBytes(StandardCharsets.UTF_8);
    // The content is written before commit, and size, checksum and location are read after it.
    write(l_Document, l_Data);
    l_UserSession.commit();
    // getCKSum must equal the CRC32 of exactly the bytes that were written.
    CRC32 l_Crc = new CRC32();
    l_Crc.update(l_Data);
    assertEquals(l_Data.length, l_Document.getSize());
    assertEquals(l_Crc.getValue(), l_Document.getCKSum());
    // After commit, the location path names a readable file whose bytes are exactly the content
    // written.
    assertArrayEquals(l_Data, Files.readAllBytes(Paths.get(l_Document.getLocationPath())));
    // A document with no content reports checksum 0, which is also the CRC32 of empty input.
    assertEquals(0, newDocument(l_UserSession, "empty").getCKSum());
  }

  @Test
  public void mandatoryAttributesOfOneAndOfManyDocuments() throws Exception
  {
    ENOVIVaultUserSession l_UserSession = userSession(ALIAS);
    ENOVIVaultDocument l_Full = newDocument(l_UserSession, "full");
    ENOVIVaultDocument l_Empty = newDocument(l_UserSession, "empty");
    byte[] l_EXTOId = oid();
    l_Full.setEXTOId(l_EXTOId);
    // The 1000 zero bytes are counted in the size even though nothing has been committed yet, and
    // status is still 0.
    write(l_Full, new byte[1000]);

    // One holder carries in public fields what the getters give separately, so each field is
    // compared with its getter.
    ENOVIDocMandAttHolder l_Attrs = l_Full.getMandAttr();
    assertArrayEquals(l_Full.getOId(), l_Attrs._OId);
    assertArrayEquals(l_EXTOId, l_Attrs._EXTOId);
    assertEquals(Arrays.asList("full", "about full", "text/plain", "full.txt", "/home/ann", "host-a"),
                 Arrays.asList(l_Attrs._svName, l_Attrs._svDescription, l_Attrs._svMimeType,
                               l_Attrs._svOriginalName, l_Attrs._svOriginalPath, l_Attrs._svOriginalHost));
    assertEquals(1000, l_Attrs._nvSize);
    assertEquals(0, l_Attrs._nvStatus);
    assertEquals(l_Full.getLocationPath(), l_Attrs._svLocation);
    // The holder stores Timestamp objects while the getters return strings, so the getter values
    // are converted before comparing.
    assertEquals(Timestamp.valueOf(l_Full.getCreationTimestamp()), l_Attrs._dvCreationTimestamp);
    assertEquals(Timestamp.valueOf(l_Full.getLastModTimestamp()), l_Attrs._dvLastModTimestamp);

    // The OIds are passed empty first, the reverse of creation order. The holders come back in
    // request order, not creation order.
    Vector<?> l_Many = l_UserSession.getMandAttrs(oids(l_Empty, l_Full));
    assertEquals(2, l_Many.size());
    ENOVIDocMandAttHolder l_OfEmpty = (ENOVIDocMandAttHolder) l_Many.get(0);
    ENOVIDocMandAttHolder l_OfFull = (ENOVIDocMandAttHolder) l_Many.get(1);
    assertArrayEquals(l_Empty.getOId(), l_OfEmpty._OId);
    assertEquals("empty", l_OfEmpty._svName);
    assertEquals(0, l_OfEmpty._nvSize);
    assertArrayEquals(l_Full.getOId(), l_OfFull._OId);
    assertEquals("full", l_OfFull._svName);
    assertEquals(1000, l_OfFull._nvSize);
    // An empty request gives an empty result, not an error.
    assertEquals(0, l_UserSession.getMandAttrs(new Vector<byte[]>()).size());
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_UserSession.getMandAttrs(withUnknown(l_Full))));
  }

  @Test
  public void attributeChangesArePendingUntilCommitAndDroppedByAbort() throws Exception
  {
    ENOVIVaultUserSession l_Writer = userSession(ALIAS);
    ENOVIVaultUserSession l_Reader = userSession(ALIAS);
    ENOVIVaultDocument l_Document = newDocument(l_Writer, "before");
    // The writer commits first so that the reader's getDocument can find the document.
    l_Writer.commit();
    ENOVIVaultDocument l_Seen = l_Reader.getDocument(l_Document.getOId());
    List<String> l_Before = attributes(l_Seen);

    l_Document.setName("après");
    l_Document.setDescription("changée");
    l_Document.setMimeType("text/html");
    l_Document.setOriginalName("après.html");
    l_Document.setOriginalPath("/home/bob");
    l_Document.setOriginalHost("host-b");
    List<String> l_After = Arrays.asList("après", "changée", "text/html", "après.html", "/home/bob", "host-b");
    // Setter changes show at once through the writer's object, while the reader's object still
    // holds the committed values.
    assertEquals(l_After, attributes(l_Document));
    assertEquals(l_Before, attributes(l_Seen));
    l_Writer.commit();
    // l_Seen was fetched before the commit, yet it shows the new values without being fetched
    // again.
    assertEquals(l_After, attributes(l_Seen));

    l_Document.setName("dropped");
    // Abort discards only the change made since the last commit, so the name goes back to the
    // committed "après".
    l_Writer.abort();
    assertEquals("après", l_Document.getName());
  }

  @Test
  public void removedDocumentsGoAtCommitAndStayAtAbort() throws Exception
  {
    ENOVIVaultUserSession l_Writer = userSession(ALIAS);
    ENOVIVaultUserSession l_Reader = userSession(ALIAS);
    ENOVIVaultDocument l_First = newDocument(l_Writer, "first");
    ENOVIVaultDocument l_Second = newDocument(l_Writer, "second");
    l_Writer.commit();
    ENOVIVaultDocument l_Seen = l_Reader.getDocument(l_First.getOId());

    l_Writer.removeDocument(l_First);
    // l_Second belongs to the writer's session, so removing it through the master session also
    // hides it from the writer.
    m_Session.removeDocument(l_Second);
    assertFalse(sees(l_Writer, l_First) || sees(l_Writer, l_Second));
    // Uncommitted removals are not seen by another user session.
    assertTrue(sees(l_Reader, l_First) && sees(l_Reader, l_Second));
    // Abort brings both removed documents back for the writer.
    l_Writer.abort();
    assertTrue(sees(l_Writer, l_First) && sees(l_Writer, l_Second));

    l_Writer.removeDocument(l_Writer.getDocument(l_First.getOId()));
    l_Writer.commit();
    // Only the document removed before this commit disappears for the reader.
    assertFalse(sees(l_Reader, l_First));
    assertTrue(sees(l_Reader, l_Second));
    // The reader's object for a committed removal now fails on any read.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(l_Seen::getName));
  }

  @Test
  public void readOnlyModeRefusesEveryWriteBeforeSendingIt() throws Exception
  {
    ENOVIVaultUserSession l_UserSession = userSession(ALIAS);
    ENOVIVaultDocument l_Document = newDocument(l_UserSession, "kept");
    // The count is taken before read-only mode is turned on, so it can be compared after the mode
    // is turned off.
    int l_Count = Collections.list(l_UserSession.getDocumentOIds()).size();
    // _Properties is static and therefore shared by every session. The finally block removes the
    // flag, so later tests do not run in read-only mode even if an assert fails.
    VaultSession._Properties.setProperty("VaultClient_ReadOnly", "TRUE");
    try
    {
      // Each call must fail with VAULT_E_READ_ONLY. The list covers every create form, removal
      // through both the user and the master session, every setter, opening for write and both
      // write calls.
      for (StandIn.Call l_Call : new StandIn.Call[] {
             () -> newDocument(l_UserSession, "new"),
             () -> l_UserSession.createDocument(oid(), "new", "", "text/plain", "", "", ""),
             () -> l_UserSession.createDocumentByOId(oid()),
             () -> l_UserSession.removeDocument(l_Document), () -> m_Session.removeDocument(l_Document),
             () -> l_Document.setName("x"), () -> l_Document.setDescription("x"), () -> l_Document.setMimeType("x"),
             () -> l_Document.setOriginalName("x"), () -> l_Document.setOriginalPath("x"),
             () -> l_Document.setOriginalHost("x"), () -> l_Document.setEXTOId(oid()),
             () -> l_Document.openWrite(0, false), () -> l_Document.openReadWrite(false),
             () -> l_Document.write(new byte[1]), () -> l_Document.writeBlock(new byte[1], 0, 1)})
        assertEquals(ENOVIVaultError.VAULT_E_READ_ONLY, errorCode(l_Call));
    }
    finally
    {
      VaultSession._Properties.remove("VaultClient_ReadOnly");
    }
    // Attributes, OId count, visibility and size are all unchanged afterwards, so none of the
    // refused calls took effect.
    assertEquals(Arrays.asList("kept", "about kept", "text/plain", "kept.txt", "/home/ann", "host-a"), attributes(l_Document));
    assertEquals(l_Count, Collections.list(l_UserSession.getDocumentOIds()).size());
    assertTrue(sees(l_UserSession, l_Document));
    assertEquals(0, l_Document.getSize());
  }

  @Test
  public void lockKeepsOtherUserSessionsOffUntilUnlocked() throws Exception
  {
    ENOVIVaultUserSession l_Holder = userSession(ALIAS);
    ENOVIVaultUserSession l_Other = userSession(ALIAS);
    ENOVIVaultDocument l_Document = newDocument(l_Holder, "locked");
    l_Holder.commit();
    ENOVIVaultDocument l_Seen = l_Other.getDocument(l_Document.getOId());

    // The lock level that the holder sets is reported the same way through the other session's
    // object.
    l_Document.lock(2);
    assertEquals(2, l_Document.getLockStatus());
    assertEquals(2, l_Seen.getLockStatus());
    // The holder of the lock can still change the document.
    l_Document.setName("by the holder");
    // Another user session cannot change the document, lock it, unlock it or remove it while the
    // lock is held.
    for (StandIn.Call l_Call : new StandIn.Call[] {() -> l_Seen.setName("x"), () -> l_Seen.lock(1), l_Seen::unLock,
                                                   () -> l_Other.removeDocument(l_Seen)})
      assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(l_Call));

    // Once unlocked, the other session can take a lock, and the roles swap: now the first holder
    // is refused.
    l_Document.unLock();
    assertEquals(0, l_Seen.getLockStatus());
    l_Seen.lock(1);
    assertEquals(1, l_Document.getLockStatus());
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Document.setName("x")));
  }

  @Test
  public void documentsAreFoundByOIdAndCachedByTheUserSession() throws Exception
  {
    ENOVIVaultUserSession l_Writer = userSession(ALIAS);
    ENOVIVaultUserSession l_Reader = userSession(ALIAS);
    ENOVIVaultDocument l_First = newDocument(l_Writer, "first");
    ENOVIVaultDocument l_Second = newDocument(l_Writer, "second");
    byte[] l_OId = oid();
    ENOVIVaultDocument l_ByOId = l_Writer.createDocumentByOId(l_OId);
    assertArrayEquals(l_OId, l_ByOId.getOId());
    // getDocument returns the very object the session created, both with and without the boolean
    // argument.
    assertSame(l_ByOId, l_Writer.getDocument(l_OId));
    assertSame(l_First, l_Writer.getDocument(l_First.getOId(), true));
    assertTrue(sees(l_Writer, l_First) && sees(l_Writer, l_Second) && sees(l_Writer, l_ByOId));
    l_Writer.commit();

    // A second user session builds its own object for the same OId, then returns that same object
    // on later lookups.
    ENOVIVaultDocument l_Found = l_Reader.getDocument(l_First.getOId(), true);
    assertNotSame(l_First, l_Found);
    assertSame(l_Found, l_Reader.getDocument(l_First.getOId()));
    assertEquals(l_First.getCreationTimestamp(), l_Found.getCreationTimestamp());
    // The same batch is asked for twice, so the second answer, given when the reader already holds
    // the documents, must match the first.
    assertEquals(Arrays.asList("", "first", "second"), names(l_Reader.getDocuments(oids(l_First, l_Second, l_ByOId))));
    assertEquals(Arrays.asList("", "first", "second"), names(l_Reader.getDocuments(oids(l_First, l_Second, l_ByOId))));
    // The URL of a document is the same whichever session's object it is read from.
    assertArrayEquals(l_Second.getURL(), l_Reader.getDocument(l_Second.getOId()).getURL());

    // An unknown OId fails, both alone and as part of a batch.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Reader.getDocument(oid())));
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Reader.getDocuments(withUnknown(l_Second))));
  }

  @Test
  public void vaultUrlsBindTheDocumentsTheyName() throws Exception
  {
    // Without a context argument, the master session's user session for the alias is returned.
    ENOVIVaultUserSession l_Owner = m_Session.getUserSession(ALIAS);
    ENOVIVaultDocument l_First = newDocument(l_Owner, "first");
    ENOVIVaultDocument l_Second = newDocument(l_Owner, "second");
    byte[] l_FirstURL = l_First.getURL();
    byte[] l_SecondURL = l_Second.getURL();
    assertEquals("vault://" + ALIAS + "/" + VaultServices.seqToString(l_First.getOId()), new String(l_FirstURL, StandardCharsets.UTF_8));
    // Binding a URL on the master session returns the owner's own object, even before commit.
    assertSame(l_First, m_Session.bindDocument(l_FirstURL));
    l_Owner.commit();

    byte[] l_Ctx = oid();
    ENOVIVaultUserSession l_InContext = m_Session.getUserSession(ALIAS, l_Ctx);
    // With a context, binding goes into that context's user session, which then holds the bound
    // document.
    ENOVIVaultDocument l_ByContext = m_Session.bindDocument(l_FirstURL, l_Ctx);
    assertSame(l_InContext, l_ByContext.getFatherUserSession());
    assertEquals("first", l_ByContext.getName());
    // The token-provider form resolves to the same user session as passing the context OId.
    assertSame(l_InContext, m_Session.bindDocument(l_SecondURL, provider(l_Ctx)).getFatherUserSession());
    // The iterator yields documents in URL order. A document that is already bound comes back as
    // the same object.
    ENOVIVaultReadIterator l_Bound = m_Session.bindDocuments(new Vector<byte[]>(Arrays.asList(l_SecondURL, l_FirstURL)), l_Ctx);
    assertEquals("second", l_Bound.next().getName());
    assertSame(l_ByContext, l_Bound.next());
    assertFalse(l_Bound.hasNext());
    // Without a context, the URLs bind to the objects held by the owner session.
    l_Bound = m_Session.bindDocuments(new Vector<byte[]>(Arrays.asList(l_SecondURL, l_FirstURL)));
    assertSame(l_Second, l_Bound.next());
    assertSame(l_First, l_Bound.next());

    m_Session.unBindDocument(l_ByContext);
    // After unBindDocument, binding the URL again builds a new object.
    ENOVIVaultDocument l_Again = m_Session.bindDocument(l_FirstURL, l_Ctx);
    assertNotSame(l_ByContext, l_Again);
    // The removal is uncommitted and goes through the context's object, so the context's session
    // loses the document while the owner still sees it.
    m_Session.removeDocument(l_Again);
    assertFalse(sees(l_InContext, l_Again));
    assertTrue(sees(l_Owner, l_First));

    byte[] l_NotVault = "http://host/doc".getBytes(StandardCharsets.UTF_8);
    // A URL that is not a vault URL, a vault URL whose OId names no document, and a batch
    // containing one bad URL all fail.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> m_Session.bindDocument(l_NotVault)));
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> m_Session.bindDocument(VaultURL.toURL(ALIAS, oid()), l_Ctx)));
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> m_Session.bindDocuments(new Vector<byte[]>(Arrays.asList(l_SecondURL, l_NotVault)))));
  }

  @Test
  public void cacheInformationComesFromTheCacheOfACachedAlias() throws Exception
  {
    byte[] l_Ctx = oid();
    ENOVIVaultUserSession l_Cached = m_Session.getUserSession(CACHED, l_Ctx);
    ENOVIVaultDocument l_Full = newDocument(l_Cached, "in the cache");
    write(l_Full, new byte[10]);
    ENOVIVaultDocument l_Empty = newDocument(l_Cached, "no content");
    // This session shares the context with l_Cached but uses the alias that is not cached.
    ENOVIVaultDocument l_Plain = newDocument(m_Session.getUserSession(ALIAS, l_Ctx), "not cached");

    assertTrue(l_Full.isCached());
    assertFalse(l_Plain.isCached());
    l_Full.refresh();
    l_Plain.refresh();
    assertTrue(m_Session.isDocumentCached(l_Full.getURL()));
    assertFalse(m_Session.isDocumentCached(l_Plain.getURL()));

    // States come back in request order, one per OId: empty first, then full.
    Vector<?> l_Infos = l_Cached.getDocsCacheInfo(oids(l_Empty, l_Full));
    assertEquals(2, l_Infos.size());
    assertArrayEquals(l_Empty.getOId(), ((VaultCacheInfo) l_Infos.get(0))._DocId);
    assertEquals(1, ((VaultCacheInfo) l_Infos.get(0))._DocState);
    assertArrayEquals(l_Full.getOId(), ((VaultCacheInfo) l_Infos.get(1))._DocId);
    assertEquals(3, ((VaultCacheInfo) l_Infos.get(1))._DocState);

    Vector<byte[]> l_URLs = new Vector<byte[]>(Arrays.asList(l_Full.getURL(), l_Plain.getURL(), l_Empty.getURL()));
    // The expected states are keyed by URL string in a TreeMap, so the comparison does not depend
    // on the order of the entries in l_Out.
    Map<String, Integer> l_Expected = new TreeMap<String, Integer>();
    l_Expected.put(new String(l_Full.getURL(), StandardCharsets.UTF_8), 3);
    l_Expected.put(new String(l_Plain.getURL(), StandardCharsets.UTF_8), 1);
    l_Expected.put(new String(l_Empty.getURL(), StandardCharsets.UTF_8), 1);
    // the token's form hands on to the form of the token and its context
    for (int l_Form = 0; l_Form < 2; l_Form++)
    {
      Vector<VaultCacheInfo> l_Out = new Vector<VaultCacheInfo>();
      // The call fills l_Out with a state for every URL given and returns only the URLs found in
      // the cache. Form 0 passes the context OId, form 1 a token provider for the same context,
      // and both must agree.
      Vector<?> l_InCache = (0 == l_Form) ? m_Session.getDocsCacheInfo(l_URLs, l_Ctx, l_Out)
                          : m_Session.getDocsCacheInfo(l_URLs, provider(l_Ctx), l_Out);
      assertEquals(1, l_InCache.size());
      assertArrayEquals(l_Full.getURL(), (byte[]) l_InCache.get(0));
      Map<String, Integer> l_States = new TreeMap<String, Integer>();
      // In these entries _DocId holds the URL bytes, not the OId, which is why they are keyed by
      // URL string.
      for (VaultCacheInfo l_Info : l_Out) l_States.put(new String(l_Info._DocId, StandardCharsets.UTF_8), l_Info._DocState);
      assertEquals(l_Expected, l_States);
    }

    Vector<byte[]> l_NotVault = new Vector<byte[]>(Arrays.asList("http://host/doc".getBytes(StandardCharsets.UTF_8)));
    // A non-vault URL fails the URL-based call, and an unknown OId fails the OId-based call on the
    // user session.
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> m_Session.getDocsCacheInfo(l_NotVault, l_Ctx, new Vector<Object>())));
    assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(() -> l_Cached.getDocsCacheInfo(withUnknown(l_Full))));
  }
}
