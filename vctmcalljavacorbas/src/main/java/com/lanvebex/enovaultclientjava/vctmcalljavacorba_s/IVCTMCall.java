package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL interface "IVCTMCall"

public interface IVCTMCall
	extends _IVCTMCallOperations, org.omg.CORBA.Object
{
}
