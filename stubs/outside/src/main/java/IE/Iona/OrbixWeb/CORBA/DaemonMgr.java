package IE.Iona.OrbixWeb.CORBA;

/**
 * Stand-in for the vendor ORB's (package IE.Iona.OrbixWeb) handle on a connection to a daemon.
 * Here the daemon is the host and port a bind went to (the server listens there itself), held as
 * the reference the bind resolved the name through; the handle tells whether the ORB holds an open
 * connection there.
 */
public class DaemonMgr
{
    private final String m_Host;
    private final org.omg.CORBA.Object m_Object;

    DaemonMgr(String p_Host, org.omg.CORBA.Object p_Object)
    {
        m_Host = p_Host;
        m_Object = p_Object;
    }

    public boolean _hasValidOpenChannel()
    {
        return ORB.hasOpenConnection(m_Object);
    }

    public String _host()
    {
        return m_Host;
    }

    org.omg.CORBA.Object _object()
    {
        return m_Object;
    }
}
