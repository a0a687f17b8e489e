package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL interface "IVCTMCall"

public interface _IVCTMCallOperations
{
	// Generated from IDL operation "getUserSession"
	public byte[] getUserSession(String aField, byte[] aData)
		throws VaultException;

	// Generated from IDL operation "sendBuffer"
	public VaultOutBuffer sendBuffer(String aField, byte[] aData)
		throws VaultException;

}
