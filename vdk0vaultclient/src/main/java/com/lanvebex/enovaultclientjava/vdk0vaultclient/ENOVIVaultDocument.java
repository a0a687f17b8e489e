/*
 * Declares what a client can do with one vault document: read and set its attributes, lock it, and
 * move its content through open, read or write, and close calls. Every member except getOId,
 * getURL, getFatherUserSession and getCurPos declares ENOVIVaultError, which is how failures reach
 * the caller. The content calls come as overload families, where a longer form adds optional
 * parameters to a shorter one.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * Vault document as the library's users hold it, given out by ENOVIVaultUserSession and
 * ENOVIVaultSession.bindDocument and implemented by VaultDocument.
 */
public interface ENOVIVaultDocument
{
  public byte[] getOId();
  public byte[] getURL();
  public ENOVIVaultUserSession getFatherUserSession();

  // attributes
  public int getStatus() throws ENOVIVaultError;
  /**
   * The EXTOId is a byte array like the OId. Unlike getOId, it can fail with ENOVIVaultError.
   */
  public byte[] getEXTOId() throws ENOVIVaultError;
  public void setEXTOId(byte[] p_EXTOId) throws ENOVIVaultError;
  public String getCreationTimestamp() throws ENOVIVaultError;
  public String getLastModTimestamp() throws ENOVIVaultError;
  /**
   * Returns the last-modification time as a long, while getLastModTimestamp returns it as a
   * String.
   */
  public long getGMTLastModTimestamp() throws ENOVIVaultError;
  public String getName() throws ENOVIVaultError;
  public String getDescription() throws ENOVIVaultError;
  public int getSize() throws ENOVIVaultError;
  public long getCKSum() throws ENOVIVaultError;
  public String getMimeType() throws ENOVIVaultError;
  public void setName(String p_Name) throws ENOVIVaultError;
  public void setDescription(String p_Description) throws ENOVIVaultError;
  public void setMimeType(String p_MimeType) throws ENOVIVaultError;
  public String getOriginalName() throws ENOVIVaultError;
  public String getOriginalPath() throws ENOVIVaultError;
  public String getOriginalHost() throws ENOVIVaultError;
  public void setOriginalName(String p_OriginalName) throws ENOVIVaultError;
  public void setOriginalPath(String p_OriginalPath) throws ENOVIVaultError;
  public void setOriginalHost(String p_OriginalHost) throws ENOVIVaultError;
  public String getLocationPath() throws ENOVIVaultError;
  /**
   * Returns all mandatory attributes in one ENOVIDocMandAttHolder. Its size and status read -1
   * when unset.
   */
  public ENOVIDocMandAttHolder getMandAttr() throws ENOVIVaultError;
  public boolean isCached() throws ENOVIVaultError;
  public void refresh() throws ENOVIVaultError;

  // locks
  public void lock(int p_Mode) throws ENOVIVaultError;
  public void unLock() throws ENOVIVaultError;
  public int getLockStatus() throws ENOVIVaultError;

  // content
  public void openRead() throws ENOVIVaultError;
  public void openRead(boolean p_bDoLoc) throws ENOVIVaultError;
  /**
   * The longest openRead adds an id, a file name, a MIME type and a size to the boolean form.
   */
  public void openRead(boolean p_bDoLoc, String p_szEvoldId, String p_szFileName,
                       String p_szMimetype, int p_nFileSize) throws ENOVIVaultError;
  /**
   * The first parameter is an int, not a long. The second flag appears in both openWrite forms and
   * in openReadWrite.
   */
  public void openWrite(int l_nModifDate, boolean p_DeleteAtClose) throws ENOVIVaultError;
  public void openWrite(int l_nModifDate, boolean p_DeleteAtClose, String p_szEvoldId,
                        String p_szFileName, String p_szMimetype, int p_nFileSize) throws ENOVIVaultError;
  public void openReadWrite(boolean p_DeleteAtClose) throws ENOVIVaultError;
  public int getCurPos();
  public void setCurPos(int position) throws ENOVIVaultError;
  public int getBlockSize() throws ENOVIVaultError;
  public int read(byte[] p_Data) throws ENOVIVaultError;
  public int readBlock(byte[] p_Data, int p_Offset, int p_Len) throws ENOVIVaultError;
  /**
   * Reads into p_Data from p_Offset for up to p_Len bytes and returns an int count. The last form
   * adds a UTF-8 encoding flag, as the matching copyToLocalFile does.
   */
  public int readBlock(byte[] p_Data, int p_Offset, int p_Len, boolean p_nvEncodeToUTF8) throws ENOVIVaultError;
  public void write(byte[] p_Data) throws ENOVIVaultError;
  public void writeBlock(byte[] p_Data, int p_Offset, int p_Len) throws ENOVIVaultError;
  public void copyToLocalFile(String p_TargetFile, boolean keepFile) throws ENOVIVaultError;
  public void copyToLocalFile(String p_TargetFile, boolean keepFile, boolean p_nvEncodeToUTF8) throws ENOVIVaultError;
  public void copyFromLocalFile(String p_Path, boolean p_DeleteFile) throws ENOVIVaultError;
  /**
   * Takes another document of the same interface as its argument.
   */
  public void copyDocValueFromDoc(ENOVIVaultDocument p_TargetDocument) throws ENOVIVaultError;
  public void close() throws ENOVIVaultError;
  public void close(boolean b_compute_ck) throws ENOVIVaultError;
  public void close(int p_units) throws ENOVIVaultError;
  /**
   * Combines the checksum flag of the boolean close with the units count of the int close. Plain
   * close takes neither.
   */
  public void close(boolean b_compute_ck, int p_units) throws ENOVIVaultError;
}
