package com.lanvebex.enovaultclientjava.vaultjavacorba_c;

// Helper for IDL interface "IVSCommunication"

public class IVSCommunicationHelper
{
    /**
     * The object the server registered under p_Name at p_Host, on the daemon port the ORB's
     * IT_ORBIXD_IIOP_PORT holds.
     */
    public static IVSCommunication bind(String p_Name, String p_Host, org.omg.CORBA.ORB p_Orb)
    {
        return narrow(((IE.Iona.OrbixWeb.CORBA.ORB) p_Orb).bind(p_Name, p_Host));
    }

    public static IVSCommunication narrow(org.omg.CORBA.Object p_Object)
    {
        if (null == p_Object)
            return null;
        if (p_Object instanceof IVSCommunication)
            return (IVSCommunication) p_Object;
        if (!p_Object._is_a(_IVSCommunicationStub._interfaces[0]))
            throw new org.omg.CORBA.BAD_PARAM("not an IVSCommunication");
        _IVSCommunicationStub l_Stub = new _IVSCommunicationStub();
        l_Stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) p_Object)._get_delegate());
        return l_Stub;
    }
}
