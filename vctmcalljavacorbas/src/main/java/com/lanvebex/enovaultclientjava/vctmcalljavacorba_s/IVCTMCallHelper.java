package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Helper for IDL interface "IVCTMCall"

public class IVCTMCallHelper
{
	/**
	 * The object the server registered under p_Name at p_Host, on the daemon port the ORB's
	 * IT_ORBIXD_IIOP_PORT holds.
	 */
	public static IVCTMCall bind(String p_Name, String p_Host, org.omg.CORBA.ORB p_Orb)
	{
		return narrow(((IE.Iona.OrbixWeb.CORBA.ORB) p_Orb).bind(p_Name, p_Host));
	}

	public static IVCTMCall narrow(org.omg.CORBA.Object p_Object)
	{
		if (null == p_Object)
			return null;
		if (p_Object instanceof IVCTMCall)
			return (IVCTMCall) p_Object;
		if (!p_Object._is_a(_IVCTMCallStub._interfaces[0]))
			throw new org.omg.CORBA.BAD_PARAM("not an IVCTMCall");
		_IVCTMCallStub l_Stub = new _IVCTMCallStub();
		l_Stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) p_Object)._get_delegate());
		return l_Stub;
	}
}
