/*
 * Carries a document's mandatory attributes as public fields, filled either one by one after the
 * no-argument constructor or at once by the fourteen-argument one. The two int fields start at -1,
 * so a reader can tell an unset size or status from a real value. The full constructor sets every
 * field except the two long fields, which keep 0.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.sql.Timestamp;

/**
 * The mandatory attributes of a vault document as the server reports them. Attributes missing
 * from a reply stay null, or -1 for the size and the status.
 */
public class ENOVIDocMandAttHolder
{
  public byte[]    _OId                 = null;
  public byte[]    _EXTOId              = null;
  public String    _svName              = null;
  public String    _svDescription       = null;
  public String    _svMimeType          = null;
  public String    _svLocation          = null;
  public int       _nvSize              = -1;
  public String    _svOriginalName      = null;
  public String    _svOriginalPath      = null;
  public String    _svOriginalHost      = null;
  public Timestamp _dvCreationTimestamp = null;
  public Timestamp _dvLastModTimestamp  = null;
  public byte[]    _AttDocVersOId       = null;
  public int       _nvStatus            = -1;
  /**
   * Neither constructor takes these two long fields, so they stay 0 unless assigned directly.
   */
  public long      _nvLastContentAccess = 0;
  public long      _nvLastContentModif  = 0;

  public ENOVIDocMandAttHolder()
  {
  }

  /**
   * The arrays and Timestamps are stored as references. Later changes the caller makes to them
   * show through in this holder.
   */
  public ENOVIDocMandAttHolder(byte[] iOId, byte[] iEXTOId, String iName, String iDescription,
                               String iMimeType, String iLocation, int iSize,
                               String iOriginalName, String iOriginalPath, String iOriginalHost,
                               Timestamp iCreationTimestamp, Timestamp iLastModTimestamp,
                               byte[] iAttDocVersOId, int iStatus)
  {
    _OId                 = iOId;
    _EXTOId              = iEXTOId;
    _svName              = iName;
    _svDescription       = iDescription;
    _svMimeType          = iMimeType;
    _svLocation          = iLocation;
    _nvSize              = iSize;
    _svOriginalName      = iOriginalName;
    _svOriginalPath      = iOriginalPath;
    _svOriginalHost      = iOriginalHost;
    _dvCreationTimestamp = iCreationTimestamp;
    _dvLastModTimestamp  = iLastModTimestamp;
    _AttDocVersOId       = iAttDocVersOId;
    _nvStatus            = iStatus;
  }
}
