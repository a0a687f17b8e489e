package IE.Iona.OrbixWeb.CORBA;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

import org.omg.CORBA.portable.ObjectImpl;

import com.sun.corba.ee.impl.orb.ORBImpl;
import com.sun.corba.ee.impl.protocol.ClientDelegateImpl;
import com.sun.corba.ee.impl.transport.SelectorImpl;
import com.sun.corba.ee.spi.misc.ORBConstants;
import com.sun.corba.ee.spi.transport.Connection;
import com.sun.corba.ee.spi.transport.Acceptor;
import com.sun.corba.ee.spi.transport.ContactInfo;
import com.sun.corba.ee.spi.transport.ContactInfoList;
import com.sun.corba.ee.spi.transport.InboundConnectionCache;

/**
 * Stand-in for the vendor ORB (class IE.Iona.OrbixWeb.CORBA.ORB), named as org.omg.CORBA.ORBClass
 * in ORB.init and cast to by the client. The CORBA work (IIOP, DII, DSI, references) is
 * glassfish-corba's; this class adds what the callers use on top of it:
 * - a table of configuration items (getConfigItem/setConfigItem): what is set is read back, and
 *   IT_ORBIXD_IIOP_PORT (IT_ORBIXD_PORT when IT_BIND_USING_IIOP is "false") is the port a bind
 *   goes to. Items passed in the ORB.init properties are taken in; the daemon ports start at 1570;
 * - bind(name, host), used by the generated helpers: the object the server registered under
 *   that exact name (see IE.Iona.OrbixWeb._CORBA), found through
 *   corbaloc:iiop:1.2@host:port/name;
 * - maxConnectRetries and noReconnectOnFailure: with false, a bind tries up to maxConnectRetries
 *   times to reach the server, with true once;
 * - a call through a reference whose server has gone (ended, or ended and started again on the
 *   same host and port) fails with COMM_FAILURE, and so does every later call through it: a new
 *   bind gives a reference to the object the server now holds under that name;
 * - setDiagnostics: 0 clears the ORB's transport and GIOP traces, 1 turns on the transport trace,
 *   2 and above also the GIOP trace;
 * - getDaemonConnections/closeConnection: the host and port each bind went to, and closing the
 *   ORB's connection to them or to the server of an object;
 * - destroy also closes the listening socket and the connections clients opened.
 */
public class ORB extends ORBImpl
{
    static
    {
        setupSystemProperties();
    }

    private final Hashtable<String, String> m_ConfigItems = new Hashtable<String, String>();
    private final Hashtable<String, DaemonMgr> m_Daemons = new Hashtable<String, DaemonMgr>();
    private int m_MaxConnectRetries = 1;
    private boolean m_NoReconnectOnFailure = false;

    /**
     * glassfish-corba needs these before the first ORB.init: gmbal fails on Java 17 without the
     * first, and the singleton ORB class is taken from the system properties only.
     */
    public static void setupSystemProperties()
    {
        System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        if (null == System.getProperty("org.omg.CORBA.ORBSingletonClass"))
            System.setProperty("org.omg.CORBA.ORBSingletonClass", "IE.Iona.OrbixWeb.CORBA.singletonORB");
    }

    public ORB()
    {
        m_ConfigItems.put("IT_ORBIXD_PORT", "1570");
        m_ConfigItems.put("IT_ORBIXD_IIOP_PORT", "1570");
    }

    protected void set_parameters(String[] p_Args, Properties p_Props)
    {
        Properties l_Props = new Properties();
        if (null != p_Props)
        {
            for (Enumeration<?> l_Names = p_Props.propertyNames(); l_Names.hasMoreElements();)
            {
                String l_Name = (String) l_Names.nextElement();
                l_Props.setProperty(l_Name, p_Props.getProperty(l_Name));
                if (l_Name.startsWith("IT_"))
                    m_ConfigItems.put(l_Name, p_Props.getProperty(l_Name));
            }
        }
        // One short connect attempt per try: the retries are the ones maxConnectRetries asks for.
        if (null == l_Props.getProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts"))
            l_Props.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "1:1:1:1");
        super.set_parameters(p_Args, l_Props);
        setClientDelegateFactory(p_ContactInfoList -> new ClientDelegate(this, p_ContactInfoList));
        getRequestDispatcherRegistry().registerServerRequestDispatcher(new ServerRequestDispatcher(this), ORBConstants.TOA_SCID);
    }

    /**
     * Also closes the listening sockets and the client connections, which glassfish-corba leaves
     * open. A socket registered with a selector is only closed once the selector lets it go, and
     * glassfish-corba's selector thread may end without closing its selector: then it is closed
     * here, or a stopped server would still take connections and never answer them.
     */
    public void destroy()
    {
        Object l_Selector = null;
        if (null != getTransportManager())
        {
            for (Acceptor l_Acceptor : getTransportManager().getAcceptors())
                l_Acceptor.close();
            for (InboundConnectionCache l_Cache : getTransportManager().getInboundConnectionCaches())
                l_Cache.close();
            l_Selector = getTransportManager().getSelector(0);
        }
        super.destroy();
        if (l_Selector instanceof SelectorImpl)
        {
            try
            {
                Field l_Field = SelectorImpl.class.getDeclaredField("selector");
                l_Field.setAccessible(true);
                ((java.nio.channels.Selector) l_Field.get(l_Selector)).close();
            }
            catch (ReflectiveOperationException | IOException e)
            {
                throw new org.omg.CORBA.INTERNAL("cannot close the selector: " + e);
            }
        }
    }

    public synchronized org.omg.CORBA.Any create_any()
    {
        return new StreamableAny(this);
    }

    public String getConfigItem(String p_Name)
    {
        return m_ConfigItems.get(p_Name);
    }

    /** A null value removes the item. */
    public void setConfigItem(String p_Name, String p_Value)
    {
        if (null == p_Value)
            m_ConfigItems.remove(p_Name);
        else
            m_ConfigItems.put(p_Name, p_Value);
    }

    public synchronized int maxConnectRetries(int p_Retries)
    {
        int l_Previous = m_MaxConnectRetries;
        m_MaxConnectRetries = p_Retries;
        return l_Previous;
    }

    public synchronized void noReconnectOnFailure(boolean p_NoReconnect)
    {
        m_NoReconnectOnFailure = p_NoReconnect;
    }

    synchronized boolean noReconnectOnFailure()
    {
        return m_NoReconnectOnFailure;
    }

    public void setDiagnostics(int p_Level)
    {
        clearDebugFlags("transport", "giop");
        if (p_Level >= 1)
            setDebugFlag("transport");
        if (p_Level >= 2)
            setDebugFlag("giop");
    }

    public DaemonMgr[] getDaemonConnections()
    {
        return m_Daemons.values().toArray(new DaemonMgr[0]);
    }

    /** Closes the ORB's connection to the host and port a bind went to. */
    public boolean closeConnection(DaemonMgr p_Daemon)
    {
        return closeConnection(p_Daemon._object());
    }

    /** Closes the ORB's connection to the server of the object; false if none was open. */
    public boolean closeConnection(org.omg.CORBA.Object p_Object)
    {
        Connection l_Connection = openConnection(p_Object);
        if (null == l_Connection)
            return false;
        l_Connection.close();
        return true;
    }

    /**
     * The object registered under p_Name at p_Host, on the daemon port of the configuration
     * items, tried up to maxConnectRetries times.
     */
    public org.omg.CORBA.Object bind(String p_Name, String p_Host)
    {
        String l_PortItem = "false".equals(getConfigItem("IT_BIND_USING_IIOP")) ? "IT_ORBIXD_PORT" : "IT_ORBIXD_IIOP_PORT";
        String l_Port = getConfigItem(l_PortItem);
        if (null == p_Name || null == p_Host || null == l_Port)
            throw new org.omg.CORBA.BAD_PARAM("bind needs a name, a host and " + l_PortItem);

        StringBuilder l_Key = new StringBuilder();
        // corbaloc escapes: every byte of the name but letters and digits as %xx
        for (byte l_Byte : p_Name.getBytes(StandardCharsets.UTF_8))
        {
            char l_Char = (char) (l_Byte & 0xff);
            if (l_Char < 128 && Character.isLetterOrDigit(l_Char))
                l_Key.append(l_Char);
            else
                l_Key.append(String.format("%%%02x", l_Byte & 0xff));
        }
        org.omg.CORBA.Object l_Daemon = string_to_object("corbaloc:iiop:1.2@" + p_Host + ":" + l_Port + "/" + l_Key);

        int l_Tries = noReconnectOnFailure() ? 1 : Math.max(1, m_MaxConnectRetries);
        for (int l_Try = 1; ; l_Try++)
        {
            try
            {
                // Resolves the name at the server: the reference then points at the object itself.
                if (l_Daemon._non_existent())
                    throw new OBJECT_NOT_EXIST("no object named " + p_Name + " at " + p_Host + ":" + l_Port);
                break;
            }
            catch (COMM_FAILURE e)
            {
                if (l_Try >= l_Tries)
                    throw e;
            }
        }
        m_Daemons.put(p_Host + ":" + l_Port, new DaemonMgr(p_Host, l_Daemon));
        // The object's own reference, which the server forwarded the name to: unlike the name, it
        // stops working when that server ends.
        return string_to_object(contacts(l_Daemon).getEffectiveTargetIOR().stringify());
    }

    /** Where glassfish-corba reaches the object, or null for an object of no client ORB. */
    private static ContactInfoList contacts(org.omg.CORBA.Object p_Object)
    {
        if (!(p_Object instanceof ObjectImpl) || !(((ObjectImpl) p_Object)._get_delegate() instanceof ClientDelegateImpl))
            return null;
        return ((ClientDelegateImpl) ((ObjectImpl) p_Object)._get_delegate()).getContactInfoList();
    }

    /** The open connection the ORB holds to the server of the object, or null. */
    static Connection openConnection(org.omg.CORBA.Object p_Object)
    {
        if (null == contacts(p_Object))
            return null;
        // The first contact is the object's own address (the others are for fail-over).
        ContactInfo l_Info = contacts(p_Object).iterator().next();
        Connection l_Connection = (null == l_Info.getConnectionCache()) ? null : l_Info.getConnectionCache().get(l_Info);
        return (null != l_Connection && !l_Connection.isClosed()) ? l_Connection : null;
    }

    static boolean hasOpenConnection(org.omg.CORBA.Object p_Object)
    {
        return null != openConnection(p_Object);
    }
}
