/*
 * Declares a string-keyed settings table with get, set and key listing, plus load, reload and
 * store against files. Only load and reload declare ENOVIVaultError. setProperty returns Object.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.Enumeration;

/**
 * Client (or server) settings table, implemented by VaultProperties.
 */
public interface ENOVIVaultProperties
{
  public String getProperty(String inKey);
  public Object setProperty(String inKey, String inValue);
  public Enumeration propertyNames();
  public void load(String inputFile, String outputFile, String mode) throws ENOVIVaultError;
  public void reload(String inputFile, String outputFile, String mode) throws ENOVIVaultError;
  public void store();
}
