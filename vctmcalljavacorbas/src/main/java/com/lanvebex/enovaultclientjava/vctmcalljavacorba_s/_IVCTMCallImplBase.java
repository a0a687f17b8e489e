/*
 * Abstract server base for IVCTMCall, where each constructor registers the new object with the ORB
 * through _CORBA.Orbix.connect, optionally with a marker and loader, and subclasses implement
 * getUserSession and sendBuffer.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

import IE.Iona.OrbixWeb.Features.LoaderClass;
import IE.Iona.OrbixWeb._CORBA;

// Generated from IDL interface "IVCTMCall"

public abstract class _IVCTMCallImplBase extends _IVCTMCallSkeleton
	implements com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.IVCTMCall {
    public _IVCTMCallImplBase()
    { _CORBA.Orbix.connect(this); };

    public _IVCTMCallImplBase(String marker)
    { _CORBA.Orbix.connect(this,marker); };

    public _IVCTMCallImplBase(LoaderClass _loader_)
    { _CORBA.Orbix.connect(this,_loader_); };

    public _IVCTMCallImplBase(String marker, LoaderClass _loader_)
    { _CORBA.Orbix.connect(this,marker, _loader_); };

	/**
	 * Returns the object itself, because the servant is its own implementation.
	 */
	public Object _deref() 
    { 
		return this; 
    }

}
