/*
 * Declares the per-alias user session: transaction control, document creation, lookup and removal,
 * and read and write protocol selection. All members except getOId declare ENOVIVaultError. abort,
 * prepare, unPrepare and commit each pair a no-argument form with a _ValidateAlloc flag form,
 * while close and undo have only the no-argument form.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.Enumeration;
import java.util.Vector;

/**
 * User session on one vault alias as the library's users hold it, given out by
 * ENOVIVaultSession.getUserSession and implemented by VaultUserSession.
 */
public interface ENOVIVaultUserSession
{
  public byte[] getOId();

  // transactions
  public void close() throws ENOVIVaultError;
  public void abort() throws ENOVIVaultError;
  public void abort(boolean _ValidateAlloc) throws ENOVIVaultError;
  public void undo() throws ENOVIVaultError;
  public void prepare() throws ENOVIVaultError;
  public void prepare(boolean _ValidateAlloc) throws ENOVIVaultError;
  public void unPrepare() throws ENOVIVaultError;
  public void unPrepare(boolean _ValidateAlloc) throws ENOVIVaultError;
  public void commit() throws ENOVIVaultError;
  public void commit(boolean _ValidateAlloc) throws ENOVIVaultError;

  // documents
  public ENOVIVaultDocument createDocument(String p_DocName, String p_DocDescr, String p_MimeType, String p_DocLoc, String p_DocOrigName, String p_DocOrigPath) throws ENOVIVaultError;
  /**
   * Same as the six-string form but with a caller-given OId first. createDocumentByOId takes the
   * OId alone.
   */
  public ENOVIVaultDocument createDocument(byte[] p_OId, String p_DocName, String p_DocDescr, String p_MimeType, String p_DocLoc, String p_DocOrigName, String p_DocOrigPath) throws ENOVIVaultError;
  public ENOVIVaultDocument createDocumentByOId(byte[] p_OId) throws ENOVIVaultError;
  public void removeDocument(ENOVIVaultDocument p_Document) throws ENOVIVaultError;
  /**
   * Returns the document and hands its content back through the ByteHolder's value field.
   */
  public ENOVIVaultDocument getDocContent(byte[] p_OId, ByteHolder p_ByteHolder) throws ENOVIVaultError;
  public ENOVIVaultDocument getDocument(byte[] p_OId) throws ENOVIVaultError;
  /**
   * The boolean form adds p_ForceRefresh. The one-argument form takes only the OId.
   */
  public ENOVIVaultDocument getDocument(byte[] p_OId, boolean p_ForceRefresh) throws ENOVIVaultError;
  public Enumeration getDocuments(Vector p_VaultDocumentOIds) throws ENOVIVaultError;
  public Enumeration getDocumentOIds() throws ENOVIVaultError;
  /**
   * Takes a Vector of document OIds and returns a Vector, whereas getDocuments returns an
   * Enumeration for the same kind of input.
   */
  public Vector getMandAttrs(Vector p_VaultDocOIds) throws ENOVIVaultError;
  public Vector getDocsCacheInfo(Vector p_VaultDocOIds) throws ENOVIVaultError;

  // server and protocols
  public void setWriteProtocol(String p_WriteProtocol) throws ENOVIVaultError;
  public void setReadProtocol(String p_ReadProtocol) throws ENOVIVaultError;
  public Enumeration getWriteSupportedProtocols() throws ENOVIVaultError;
  public Enumeration getReadSupportedProtocols() throws ENOVIVaultError;
  public String getReadProtocol() throws ENOVIVaultError;
  public String getWriteProtocol() throws ENOVIVaultError;
  public String getCurrentTimestamp() throws ENOVIVaultError;
  public String getHTTPServerHost() throws ENOVIVaultError;
  /**
   * The port comes back as a String, not an int.
   */
  public String getHTTPServerPort() throws ENOVIVaultError;
}
