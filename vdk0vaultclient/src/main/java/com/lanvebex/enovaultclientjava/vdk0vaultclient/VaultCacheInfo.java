package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * The cache state of one document: its id and its state (1 taken from the vault, 2 previewed or
 * being previewed without the original in the cache, 3 previewed with the original in the cache).
 */
public class VaultCacheInfo
{
  public byte[] _DocId    = null;
  public int    _DocState = 0;
}
