package com.lanvebex.enovaultclientjava.vaultserverstub;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s._IVCTMCallOperations;

/**
 * Stand-in for the transaction master, which can't be had: the operations of IVCTMCall, served
 * through vctmcalljavacorbas' _tie_IVCTMCall (and so its skeleton). It hands a client that is not the master the
 * OId of the user session to use for an alias: getUserSession(alias, client session OId), and
 * sendBuffer carrying IVSUserSessionFactory/getIVSUserSession (alias, OId, context OId).
 */
public class TransactionMasterStub implements _IVCTMCallOperations
{
  protected VaultRequestHandler m_Handler;

  public TransactionMasterStub(VaultRequestHandler p_Handler)
  {
    m_Handler = p_Handler;
  }

  public byte[] getUserSession(String aField, byte[] aData) throws VaultException
  {
    return m_Handler.transactionMasterUserSession(aField, aData);
  }

  public VaultOutBuffer sendBuffer(String aField, byte[] aData) throws VaultException
  {
    return m_Handler.handleTransactionMaster(aField);
  }
}
