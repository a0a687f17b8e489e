package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.Enumeration;

/**
 * A node of the XML tree exchanged with the vault (implemented by VaultNode): an instance (1),
 * an attribute (2) or a sequence (3).
 */
public interface IVaultNode
{
    public short getType();

    public String getName();

    public IVaultNode create(short type, String name);

    public int getIntValue();

    public long getLongValue();

    public byte[] getByteValue();

    public String getStringValue();

    public boolean getBooleanValue();

    public IVaultNode getFirstChild();

    public Enumeration getChildNodes();

    public void setIntValue(int value);

    public void setByteValue(byte[] value);

    public void setStringValue(String value);

    public void setBooleanValue(boolean value);
}
