package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

/**
 * Helpers shared by the client classes: the text form of a byte sequence (two upper-case hex
 * digits a byte, e.g. {0x0A, 0x1B} is "0A1B") and the OIds carried by a server token.
 */
public class VaultServices
{
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Returns the hex text of iSeq, or null for null.
   */
  public static String seqToString(byte[] iSeq)
  {
    if (null == iSeq) return null;
    char[] l_Text = new char[2 * iSeq.length];
    for (int i = 0; i < iSeq.length; i++)
    {
      l_Text[2 * i]     = HEX_DIGITS[(iSeq[i] >> 4) & 0x0F];
      l_Text[2 * i + 1] = HEX_DIGITS[iSeq[i] & 0x0F];
    }
    return new String(l_Text);
  }

  /**
   * Returns the bytes of a hex text (either case), or null for null.
   */
  public static byte[] stringToSeq(String iText)
  {
    if (null == iText) return null;
    byte[] l_Seq = new byte[iText.length() / 2];
    for (int i = 0; i < l_Seq.length; i++)
    {
      l_Seq[i] = (byte)((Character.digit(iText.charAt(2 * i), 16) << 4)
                        | Character.digit(iText.charAt(2 * i + 1), 16));
    }
    return l_Seq;
  }

  /**
   * The context OId of the provider's token; null when there is no provider or token.
   */
  public static byte[] getCATCtxtOId(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultServices::getCATCtxtOId");
    try
    {
      ServerToken l_ServerToken = (null == iIServerTokenProvider) ? null : iIServerTokenProvider.getServerToken();
      return (null == l_ServerToken) ? null : l_ServerToken.getCATCtxtOId();
    }
    finally
    {
      VaultTrace.endMethod("VaultServices::getCATCtxtOId");
    }
  }

  /**
   * The vault session OId of the provider's token; null when there is no provider or token.
   */
  public static byte[] getVaultSessionOId(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultServices::getVaultSessionOId");
    try
    {
      ServerToken l_ServerToken = (null == iIServerTokenProvider) ? null : iIServerTokenProvider.getServerToken();
      return (null == l_ServerToken) ? null : l_ServerToken.getVaultSessionOId();
    }
    finally
    {
      VaultTrace.endMethod("VaultServices::getVaultSessionOId");
    }
  }
}
