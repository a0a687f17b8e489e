/*
 * Delegating server object that registers itself with the ORB as the base class does, but forwards
 * getUserSession and sendBuffer to a separate _IVCTMCallOperations object held in m_impl, so the
 * implementation need not extend the skeleton.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

import IE.Iona.OrbixWeb.Features.LoaderClass;
import IE.Iona.OrbixWeb._CORBA;

// Generated from IDL interface "IVCTMCall"

public class _tie_IVCTMCall
	extends _IVCTMCallSkeleton
	implements com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.IVCTMCall
{
	public byte[] getUserSession(String aField, byte[] aData)
		throws com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException
	{
		return m_impl.getUserSession(aField,aData);
	}

	public VaultOutBuffer sendBuffer(String aField, byte[] aData)
		throws com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException
	{
		return m_impl.sendBuffer(aField,aData);
	}

	public _tie_IVCTMCall(_IVCTMCallOperations impl) 
	{ 	 
		m_impl = impl;
		_CORBA.Orbix.connect(this);
	};

	public _tie_IVCTMCall(_IVCTMCallOperations impl,String marker)
	{ 	 
		m_impl = impl;
		_CORBA.Orbix.connect(this,marker);
	};

	public _tie_IVCTMCall(_IVCTMCallOperations impl,LoaderClass _loader_)
	{ 	 
		m_impl = impl;
		_CORBA.Orbix.connect(this,_loader_);
	};

	public _tie_IVCTMCall(_IVCTMCallOperations impl,String marker, LoaderClass _loader_)
	{ 	 
		m_impl = impl;
		_CORBA.Orbix.connect(this,marker,_loader_);
	};

	/**
	 * Exposes the delegate rather than the tie object itself.
	 */
	public Object _deref() 
    { 
		return m_impl;
    }

	/**
	 * Set by every constructor and never reassigned in this class, though subclasses can reach it.
	 */
	protected _IVCTMCallOperations m_impl;

}
