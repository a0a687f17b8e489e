package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * Iterator over the documents bound by ENOVIVaultSession.bindDocuments, in the order of the URLs
 * given; implemented by VaultReadIterator.
 */
public interface ENOVIVaultReadIterator
{
  public boolean hasNext();
  public ENOVIVaultDocument next() throws ENOVIVaultError;
}
