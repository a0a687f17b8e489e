/*
 * CORBA interface of the object the vault client sends requests to: each of its four operations
 * takes a validation ticket string and a byte sequence, and answers with a VaultOutBuffer or
 * raises VaultException.
 */
package com.lanvebex.enovaultclientjava.vaultjavacorba_c;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;

// Generated from IDL interface "IVSCommunication"

public interface IVSCommunication extends org.omg.CORBA.Object
{
    public VaultOutBuffer sendBuffer(String uValidationTicket, byte[] aListDataItem)
        throws VaultException;

    public VaultOutBuffer sendCommitBuffer(String uValidationTicket, byte[] aListDataItem)
        throws VaultException;

    public VaultOutBuffer sendHPBuffer(String uValidationTicket, byte[] aListDataItem)
        throws VaultException;

    public VaultOutBuffer sendLPBuffer(String uValidationTicket, byte[] aListDataItem)
        throws VaultException;
}
