/*
 * Declares the session-level entry point. It gets and ends user sessions per vault alias, runs the
 * transaction steps, administers vault servers, binds documents by URL and answers cache queries.
 * Most operations come as overload families that name the context by a ServerTokenProvider, a
 * context OId byte array, both, or neither. Every member except setName, getName and
 * setIsContextOIdFlag declares ENOVIVaultError.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.util.Vector;

/**
 * Vault session as the library's users hold it, given out by ENOVIVaultSessionFactory and
 * implemented by VaultSession.
 */
public interface ENOVIVaultSession
{
  public void setName(String iName);
  public String getName();
  public void setIsContextOIdFlag(boolean iValue);

  // user sessions
  public ENOVIVaultUserSession getUserSession(String iVaultAliasName) throws ENOVIVaultError;
  /**
   * The user-session overloads grow from an alias alone to an existing session OId, a context OId,
   * a token provider, a multi-user string and finally credentials with a role.
   */
  public ENOVIVaultUserSession getUserSession(String iVaultAliasName, ServerTokenProvider IIServerTokenProvider) throws ENOVIVaultError;
  /**
   * This form and the next both take a String and a byte array. The argument order picks the
   * overload: alias first means the array is a context OId, array first means it is a user-session
   * OId.
   */
  public ENOVIVaultUserSession getUserSession(String iVaultAliasName, byte[] iIContextOId) throws ENOVIVaultError;
  public ENOVIVaultUserSession getUserSession(byte[] iUserSessionOId, String iVaultAliasName) throws ENOVIVaultError;
  public ENOVIVaultUserSession getUserSession(byte[] iUserSessionOId, String iVaultAliasName,
                                              byte[] iContextOId, ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public ENOVIVaultUserSession getUserSession(byte[] iUserSessionOId, String iVaultAliasName,
                                              byte[] iContextOId, ServerTokenProvider iIServerTokenProvider, String iMultiUser) throws ENOVIVaultError;
  /**
   * This is the only form that carries a user name, a password and an int role.
   */
  public ENOVIVaultUserSession getUserSession(byte[] iUserSessionOId, String iVaultAliasName,
                                              byte[] iContextOId, ServerTokenProvider iIServerTokenProvider, String iMultiUser,
                                              String usr, String pass, int role) throws ENOVIVaultError;
  public void endUserSession(ENOVIVaultUserSession iUserSession) throws ENOVIVaultError;
  /**
   * Adds a single boolean beside the session. The plain form takes only the session.
   */
  public void endUserSession(ENOVIVaultUserSession iUserSession, boolean end) throws ENOVIVaultError;
  public void removeUserSession(ENOVIVaultUserSession iUserSession) throws ENOVIVaultError;
  /**
   * Two separate flags, call_server and end_session, here in that order.
   */
  public void removeUserSession(ENOVIVaultUserSession iUserSession, boolean call_server, boolean end_session) throws ENOVIVaultError;

  // transactions
  public void abort(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  /**
   * abort, prepare, unPrepare and commit each have the same three forms: a token provider, a
   * context OId, or no argument.
   */
  public void abort(byte[] contextOId) throws ENOVIVaultError;
  public void abort() throws ENOVIVaultError;
  public void prepare(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public void prepare(byte[] contextOId) throws ENOVIVaultError;
  public void prepare() throws ENOVIVaultError;
  public void unPrepare(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public void unPrepare(byte[] contextOId) throws ENOVIVaultError;
  public void unPrepare() throws ENOVIVaultError;
  public void commit(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public void commit(byte[] contextOId) throws ENOVIVaultError;
  public void commit() throws ENOVIVaultError;

  // administration
  public void shutdown(String vaultAliasName, int iId) throws ENOVIVaultError;
  /**
   * The explicit form takes the name, host and port triple that VaultLocator keeps for each read
   * or write server. The alias form takes only the alias. reloadProperties follows the same two
   * shapes.
   */
  public void shutdown(String vaultName, String vaultHostName, int vaultPort, int iId) throws ENOVIVaultError;
  public void reloadProperties(String vaultAliasName) throws ENOVIVaultError;
  public void reloadProperties(String vaultName, String vaultHostName, int vaultPort) throws ENOVIVaultError;
  public boolean isAliasCached(String iVaultAliasName) throws ENOVIVaultError;
  public boolean isCacheUsed() throws ENOVIVaultError;

  // documents by vault URL
  public ENOVIVaultDocument bindDocument(byte[] iURL) throws ENOVIVaultError;
  public ENOVIVaultDocument bindDocument(byte[] iURL, ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public ENOVIVaultDocument bindDocument(byte[] iURL, byte[] contextOId) throws ENOVIVaultError;
  public ENOVIVaultDocument bindDocument(byte[] iURL, ServerTokenProvider iIServerTokenProvider, byte[] contextOId) throws ENOVIVaultError;
  /**
   * The URLs come in a raw Vector, so their element type is not checked at compile time. All four
   * forms return an ENOVIVaultReadIterator instead of a single document.
   */
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS) throws ENOVIVaultError;
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError;
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, byte[] contextOId) throws ENOVIVaultError;
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, ServerTokenProvider iIServerTokenProvider, byte[] contextOId) throws ENOVIVaultError;
  public void unBindDocument(ENOVIVaultDocument iDocument) throws ENOVIVaultError;
  public void removeDocument(ENOVIVaultDocument iDocument) throws ENOVIVaultError;

  // cache information
  public boolean isDocumentCached(byte[] iDocId) throws ENOVIVaultError;
  /**
   * Takes the document ids and an eCacheInfos Vector and also returns a Vector. VaultCacheInfo
   * pairs one id with its state.
   */
  public Vector getDocsCacheInfo(Vector iDocIds, ServerTokenProvider iIServerTokenProvider,
                                 Vector eCacheInfos) throws ENOVIVaultError;
  public Vector getDocsCacheInfo(Vector iDocIds, byte[] iIContextOId,
                                 Vector eCacheInfos) throws ENOVIVaultError;
  public Vector getDocsCacheInfo(Vector iDocIds, ServerTokenProvider iIServerTokenProvider,
                                 byte[] iIContextOId, Vector eCacheInfos) throws ENOVIVaultError;
}
