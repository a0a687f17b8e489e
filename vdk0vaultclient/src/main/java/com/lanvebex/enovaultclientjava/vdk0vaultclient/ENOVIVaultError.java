package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * The error every client call reports: a message and one of the codes below. A vault server's
 * error arrives as (message, code) and is thrown as this exception with the same values.
 */
public class ENOVIVaultError extends Exception
{
  public static final int VAULT_E_ERROR                  = 1;
  public static final int VAULT_E_CACHED                 = 2;
  public static final int VAULT_E_INVALIDMETHODUSE       = 3;
  public static final int VAULT_E_IOERROR                = 4;
  public static final int VAULT_E_MEDIUMFULL             = 5;
  public static final int VAULT_E_NOTRANSACTION          = 6;
  public static final int VAULT_E_NOUSERSESSION_FOUND    = 7;
  public static final int VAULT_E_OPENEFILEFAILED        = 8;
  public static final int VAULT_E_READ_ONLY              = 9;
  public static final int VAULT_E_SERVER_COMM_FAILURE    = 10;
  public static final int VAULT_E_UNKNOWNVAULTALIASNAME  = 11;
  public static final int VAULT_E_UNKNOWN_METHODE        = 12;

  protected int _Code = VAULT_E_ERROR;

  public ENOVIVaultError()
  {
    super();
  }

  public ENOVIVaultError(String iMessage, int iCode)
  {
    super(iMessage);
    _Code = iCode;
  }

  public int getCode()
  {
    return _Code;
  }
}
