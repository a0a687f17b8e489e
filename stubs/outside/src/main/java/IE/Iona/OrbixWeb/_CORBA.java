package IE.Iona.OrbixWeb;

import java.util.Properties;

import IE.Iona.OrbixWeb.Features.LoaderClass;

/**
 * Stand-in for the vendor ORB's class IE.Iona.OrbixWeb._CORBA. Its Orbix object is the server side:
 * servants (the generated _IVCTMCallImplBase and _tie_IVCTMCall, or any DynamicImplementation)
 * connect to it, and a servant connected with a marker is found by a client's
 * Helper.bind(marker, host, orb) (see IE.Iona.OrbixWeb.CORBA.ORB.bind).
 *
 * The server ORB (an IE.Iona.OrbixWeb.CORBA.ORB) is started by the first connect and listens on
 * the host and port given to Orbix.listen(host, port) before it; without that call, on the system
 * properties IT_LOCAL_HOSTNAME (default "localhost") and IT_IIOP_LISTEN_PORT (default 1570).
 * Orbix.shutdown() stops it and drops every connected servant; the next connect starts a new
 * server ORB, so that a program can stop and start again on the same port in one JVM.
 */
public class _CORBA
{
    public static final _CORBA Orbix = new _CORBA();

    private String m_Host;
    private int m_Port = -1;
    private IE.Iona.OrbixWeb.CORBA.ORB m_Orb;

    /** The host and port the next server ORB listens on. */
    public synchronized void listen(String p_Host, int p_Port)
    {
        m_Host = p_Host;
        m_Port = p_Port;
    }

    /** The server ORB, started on first use. */
    private synchronized IE.Iona.OrbixWeb.CORBA.ORB orb()
    {
        if (null == m_Orb)
        {
            IE.Iona.OrbixWeb.CORBA.ORB.setupSystemProperties();
            String l_Host = (null != m_Host) ? m_Host : System.getProperty("IT_LOCAL_HOSTNAME", "localhost");
            int l_Port = (m_Port >= 0) ? m_Port : Integer.parseInt(System.getProperty("IT_IIOP_LISTEN_PORT", "1570"));
            Properties l_Props = new Properties();
            l_Props.setProperty("org.omg.CORBA.ORBClass", "IE.Iona.OrbixWeb.CORBA.ORB");
            l_Props.setProperty("org.omg.CORBA.ORBSingletonClass", "IE.Iona.OrbixWeb.CORBA.singletonORB");
            l_Props.setProperty("com.sun.corba.ee.ORBServerHost", l_Host);
            l_Props.setProperty("com.sun.corba.ee.ORBServerPort", String.valueOf(l_Port));
            // A worker hands a connection back to the selector when no request is pending, instead
            // of waiting on it (which would hold up a shutdown for seconds).
            l_Props.setProperty("com.sun.corba.ee.transport.ORBOptimizedReadAlwaysEnterBlockingRead", "false");
            l_Props.setProperty("IT_LOCAL_HOSTNAME", l_Host);
            l_Props.setProperty("IT_IIOP_LISTEN_PORT", String.valueOf(l_Port));
            m_Orb = (IE.Iona.OrbixWeb.CORBA.ORB) org.omg.CORBA.ORB.init((String[]) null, l_Props);
        }
        return m_Orb;
    }

    /** Stops the server ORB, if one runs, and waits until it has stopped. */
    public synchronized void shutdown()
    {
        if (null != m_Orb)
        {
            m_Orb.shutdown(true);
            m_Orb.destroy();
            m_Orb = null;
        }
    }

    public void connect(org.omg.CORBA.Object p_Object)
    {
        orb().connect(p_Object);
    }

    /** Connects the servant and registers it under the marker, the name a client binds to. */
    public synchronized void connect(org.omg.CORBA.Object p_Object, String p_Marker)
    {
        orb().connect(p_Object);
        try
        {
            m_Orb.register_initial_reference(p_Marker, p_Object);
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName e)
        {
            throw new org.omg.CORBA.BAD_PARAM("marker already in use: " + p_Marker);
        }
    }

    /** No object is loaded on demand: the loader is not used. */
    public void connect(org.omg.CORBA.Object p_Object, LoaderClass p_Loader)
    {
        connect(p_Object);
    }

    public void connect(org.omg.CORBA.Object p_Object, String p_Marker, LoaderClass p_Loader)
    {
        connect(p_Object, p_Marker);
    }
}
