package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.ResourceBundle;

/**
 * The client's message texts, in the resource bundle VaultClientMessages of this package
 * (VaultClientMessages.properties, localised by the usual bundle suffixes).
 */
public class VaultClientLanguage
{
  public static String getMessagesString(String iKey)
  {
    return ResourceBundle.getBundle("com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultClientMessages").getString(iKey);
  }
}
