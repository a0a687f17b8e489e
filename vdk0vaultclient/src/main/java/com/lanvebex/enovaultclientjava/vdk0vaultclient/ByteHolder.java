package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * An out parameter for a byte sequence: the callee puts its result in value.
 */
public class ByteHolder
{
  public byte[] value = null;
}
