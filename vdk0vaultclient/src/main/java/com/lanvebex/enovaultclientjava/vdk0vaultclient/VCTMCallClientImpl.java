/*
 * Client that binds to one remote vault call server through a CORBA ORB and asks it for user
 * session object ids. The constructor builds the ORB from the browser's system properties. A
 * connect call then binds: connect(ServerTokenProvider) takes the server id, host and daemon port
 * from a token and clears m_connected when they differ from the last ones used, and
 * connect(String, String, int) stores them and calls connectORB. connectORB briefly points the
 * ORB's daemon ports at the given port, binds, and puts the old values back. Both getUserSession
 * overloads need that bind first, or they throw; one calls the server directly and binds again
 * once on COMM_FAILURE, the other sends a serialised node tree and reads the "oid" child from the
 * reply.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.catweb.base.util.CorbaClientProxyInit;
import com.lanvebex.catweb.tools.browser.BrowserServices;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.IVCTMCall;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.IVCTMCallHelper;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultORBError;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.util.Enumeration;
import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * Each instance owns one ORB and at most one bound remote reference, and connects again only when
 * m_connected is false.
 */
public class VCTMCallClientImpl
{
    /**
     * Created once in the constructor and never replaced. Every cast below to the vendor ORB class
     * relies on ORB.init having returned that class.
     */
    private ORB          m_Orb               = null;
    /**
     * Written only by the bind in connectORB, so it stays null until the first successful connect,
     * and both getUserSession overloads refuse to run while it is null.
     */
    private IVCTMCall    m_IVCTMCall         = null;

    /**
     * Server id, host and daemon port of the last connect attempt; connect(ServerTokenProvider)
     * compares a new token against them, and the COMM_FAILURE retry binds again with them.
     */
    private String       m_ServerName        = null;
    private String       m_ServerHostName    = null;
    /**
     * Keeps VaultLocator.DEFAULT_DAEMON_PORT until the first connect overwrites it.
     */
    private int          m_ServerHostDaemonPort = VaultLocator.DEFAULT_DAEMON_PORT; // default daemon port
    
    /**
     * Set only after connectORB returns without throwing; cleared by a token for another server or
     * by a COMM_FAILURE in getUserSession.
     */
    private boolean      m_connected         = false;
    
    private static boolean m_ORBReused       = false;

    public VCTMCallClientImpl()
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::VCTMCallClientImpl");        
        try
        {
            // Init new ORB
            VaultTrace.println("INIT a new ORB.");

            // No command-line arguments go to the ORB, so its settings come only from the
            // properties and the config items set below.
            String[] l_Args = null;
            Properties l_SystemProps = null;

            // When the browser gives no properties, the ORB class names are not set and ORB.init
            // is called with null properties.
            l_SystemProps = BrowserServices.get().getSystemProperties();
            if( null != l_SystemProps )
            {
              // To be compliant
              l_SystemProps.put("org.omg.CORBA.ORBClass",
            	        "IE.Iona.OrbixWeb.CORBA.ORB");
              l_SystemProps.put("org.omg.CORBA.ORBSingletonClass",
                "IE.Iona.OrbixWeb.CORBA.singletonORB");
            }

            // The proxy initialisation runs before ORB.init, so it is already done when the ORB is
            // created.
            CorbaClientProxyInit l_CorbaClientProxyInit = new CorbaClientProxyInit();
              l_CorbaClientProxyInit.initCorbaClientProxy();

            m_Orb=ORB.init(l_Args, l_SystemProps);

            // These lines only trace the ORB's current config items; reading them changes nothing.
            VaultTrace.println("IT_DEFAULT_TIMEOUT      : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_DEFAULT_TIMEOUT") +">");
            VaultTrace.println("IT_DAEMON_PORT          : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_DAEMON_PORT") +">");
            VaultTrace.println("IT_DAEMON_SERVER_BASE   : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_DAEMON_SERVER_BASE") +">");
            VaultTrace.println("IT_DAEMON_SERVER_RANGE  : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_DAEMON_SERVER_RANGE") +">");
            VaultTrace.println("IT_ORBIXD_IIOP_PORT     : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT") +">");
            VaultTrace.println("IT_ORBIXD_PORT          : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_ORBIXD_PORT") +">");
            VaultTrace.println("IT_IIOP_LISTEN_PORT     : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_IIOP_LISTEN_PORT") +">");
            VaultTrace.println("IT_IMPL_IS_READY_TIMEOUT: <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_IMPL_IS_READY_TIMEOUT") +">");
            VaultTrace.println("IT_IMPL_REP_PATH        : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_IMPL_REP_PATH") +">");
            VaultTrace.println("IT_LISTENER_PRIORITY    : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_LISTENER_PRIORITY") +">");
            VaultTrace.println("IT_LOCAL_DOMAIN         : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_LOCAL_DOMAIN") +">");
            VaultTrace.println("IT_LOCAL_HOSTNAME       : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_LOCAL_HOSTNAME") +">");
            VaultTrace.println("IT_DETECT_APPLET_SANDBOX: <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_DETECT_APPLET_SANDBOX") +">");
            VaultTrace.println("IT_CONNECTION_TABLE_PER_THREAD: <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_CONNECTION_TABLE_PER_THREAD") +">");
            VaultTrace.println("IT_MULTI_THREADED_SERVER: <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_MULTI_THREADED_SERVER") +">");
            VaultTrace.println("IT_BIND_USING_IIOP: <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_BIND_USING_IIOP") +">");
            
            ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).setConfigItem("IT_CONNECTION_TIMEOUT", String.valueOf(-1));

            // Reads back the connection timeout that was just set to -1; connectORB sets the same
            // value again before each bind.
            VaultTrace.println("IT_CONNECTION_TIMEOUT      : <"+ ((IE.Iona.OrbixWeb.CORBA.ORB) m_Orb).getConfigItem("IT_CONNECTION_TIMEOUT") +">");
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::VCTMCallClientImpl");
        }
    }
    
    /**
     * Also called on another instance from connectORB, which uses the ORB of the instance passed
     * to it.
     */
    private ORB getORB()
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::getORB");
        try 
        {
            return m_Orb;
        } 
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::getORB");
        }
    }
    
    /**
     * Ignores its argument, keeps no state, and returns 0 whenever it returns normally.
     */
    public static synchronized int initComImpl(String[] p_ComImplArray)
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::initComImpl");
        try
        {
            return 0;
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::initComImpl");
        }
    }
    
    /**
     * Works entirely on p_VCTMCallClientImpl: it uses that instance's ORB and stores the bound
     * reference in its m_IVCTMCall, and connect passes this. It returns 0 or throws
     * ENOVIVaultError when the bind fails.
     */
    private int connectORB(String p_ServerName, String p_ServerHostName, int p_ServerHostDaemonPort,
                           VCTMCallClientImpl p_VCTMCallClientImpl)
        throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::connectORB");
        try
        {
            int                    l_ReturnValue = 0;
    
            ORB                    l_Orb         = null;
            String                 l_BindingServerName = null;
            String                 l_HostName    = null;
            String                 l_SavedOrbixdPort = null;
            String                 l_SavedIiopPort = null;
    
            int                    l_SavedMaxRetries;
            String                 l_Protocol    = null;
    
            // Retry count used only while bind runs; the ORB's earlier value is put back after it.
            int                    l_MaxConnectRetries = 100;
    
            l_Orb  = p_VCTMCallClientImpl.getORB();
     
            l_HostName = p_ServerHostName;
            String l_ServerName = null;            
            // A name starting with ":" is passed to bind unchanged; any other gets the "IVCTM:"
            // prefix, so "VaultA" becomes "IVCTM:VaultA" and ":VaultA" stays as it is. A null
            // p_ServerName throws NullPointerException here.
            if(p_ServerName.startsWith(":")) // CORBA Name Service
              l_ServerName = p_ServerName;
            else // CORBA daemon names
            {
              l_ServerName = new String("IVCTM:".concat(p_ServerName));              
            }
    
            // Boxed only for its string form, so port 5000 is written into the config items as
            // "5000".
            Integer l_PortValue = new Integer(p_ServerHostDaemonPort);
    
            // Read only for tracing; IT_BIND_USING_IIOP is overwritten a few lines below.
            l_Protocol = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).getConfigItem("IT_BIND_USING_IIOP");
            VaultTrace.println("IT_BIND_USING_IIOP: <"+ l_Protocol +">");
    
            // Remember old port #
            l_SavedOrbixdPort = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).getConfigItem("IT_ORBIXD_PORT"); 
            // Both saved port values are written back once bind has returned, so later use of this
            // ORB sees the daemon ports it had before this call.
            l_SavedIiopPort = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT");
            VaultTrace.println("IT_ORBIXD_PORT to save     : <"+ l_SavedOrbixdPort +">");
            VaultTrace.println("IT_ORBIXD_IIOP_PORT to save: <"+ l_SavedIiopPort +">");
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_ORBIXD_PORT", l_PortValue.toString());
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_ORBIXD_IIOP_PORT", l_PortValue.toString());
    
    
            // IIOP stays on unless the "iiop" system property is exactly "false"; "FALSE", "no",
            // or a missing property all leave it on.
            boolean l_bUseIIOP = true;
    
            String l_strUseIIOP = BrowserServices.get().getSystemProperty("iiop");
            if ((l_strUseIIOP != null) && (l_strUseIIOP.equals("false")))
                l_bUseIIOP = false;
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_LOCAL_DOMAIN",BrowserServices.get().getLocalDomainName());
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_CONNECTION_TIMEOUT", String.valueOf(-1));
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_BIND_USING_IIOP", String.valueOf(l_bUseIIOP));
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_USE_BIDIR_IIOP", String.valueOf(true));
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_IMPL_READY_IF_CONNECTED", String.valueOf(false));
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_ACCEPT_CONNECTIONS", String.valueOf(false));
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_IORS_USE_DNS", String.valueOf(true));
    
            // Read back after the overrides, so the trace shows the daemon port now holds the port
            // argument.
            String sport = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).getConfigItem("IT_ORBIXD_PORT");
            VaultTrace.println("IT_ORBIXD_PORT     : <"+ sport+">");
    
            sport = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT");
            VaultTrace.println("IT_ORBIXD_IIOP_PORT: <"+ sport+">");
    
            // The value returned here is kept and passed back to maxConnectRetries after the bind.
            // Reconnect on failure is allowed only during the bind and is set to true afterwards.
            l_SavedMaxRetries = ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).maxConnectRetries(l_MaxConnectRetries);
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).noReconnectOnFailure(false);
    
            // The binding name is the name built above, either the ":" name or the prefixed one.
            l_BindingServerName = l_ServerName;
    
            VaultTrace.println("BindingServerName  : <"+ l_BindingServerName +">");
    
            try
            {
               // Binds by server name and host through this ORB. A CORBA SystemException from bind
               // is turned into ENOVIVaultError with VAULT_E_ERROR and its message.
               p_VCTMCallClientImpl.m_IVCTMCall = IVCTMCallHelper.bind(l_BindingServerName, l_HostName, l_Orb);
    
          } 
          catch (SystemException e) {
    
              VaultTrace.println("ERROR: VPMVault SystemException: Error in connexion : <"+e.getMessage()+">");
              throw new ENOVIVaultError(e.getMessage(),ENOVIVaultError.VAULT_E_ERROR) ;
          }
    
          // Restoring the ports happens only after a successful bind.
          VaultTrace.println("RESTORE IT_ORBIXD_PORT to     : <"+ l_SavedOrbixdPort +">");
          ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_ORBIXD_PORT", l_SavedOrbixdPort);
    
          VaultTrace.println("RESTORE IT_ORBIXD_IIOP_PORT to: <"+ l_SavedIiopPort +">");
          ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setConfigItem("IT_ORBIXD_IIOP_PORT", l_SavedIiopPort);
    
          ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).maxConnectRetries(l_SavedMaxRetries);
          ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).noReconnectOnFailure(true);
    
          // In the code shown, closeDaemonConnection only traces and returns true.
          closeDaemonConnection((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb);
    
          return l_ReturnValue;
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::connectORB");
        }
    }
    
    /**
     * Pulls server id, host and port from the provider's token and rebinds only when they differ
     * from the last connect. A null provider or a null token throws ENOVIVaultError before any
     * state changes.
     */
    public int connect(ServerTokenProvider iIServerTokenProvider)
        throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::connect(ServerTokenProvider)");
        try
        {
            ServerToken         l_ServerToken = null;
            String  l_ServerName = null;
            String  l_ServerHostName = null;
            int     l_ServerHostDaemonPort = 0;
    
            if(null == iIServerTokenProvider)
            {
                VaultTrace.println("ERROR: Exception in connect(ServerTokenProvider): iIServerTokenProvider is null!!!");
                throw new ENOVIVaultError("ERROR: Exception in connect(ServerTokenProvider): iIServerTokenProvider is null!!!",ENOVIVaultError.VAULT_E_ERROR);
            }
    
            l_ServerToken = iIServerTokenProvider.getServerToken();
    
            if(null == l_ServerToken)
            {
                VaultTrace.println("ERROR: Exception in connect(ServerTokenProvider): l_ServerToken is null!!!");
                throw new ENOVIVaultError("ERROR: Exception in connect(ServerTokenProvider): l_ServerToken is null!!!",ENOVIVaultError.VAULT_E_ERROR);
            }

                // The token values are passed on to connect as they are, even when null or not
                // positive.
                l_ServerName = l_ServerToken.getServerId();
                l_ServerHostName = l_ServerToken.getHost();
                l_ServerHostDaemonPort = l_ServerToken.getPort();

                
                // Check if we already are connected to the same server
                if ( null == m_ServerName || null == m_ServerHostName || 0 >= m_ServerHostDaemonPort || 
                     null == l_ServerName || null == l_ServerHostName || 0 >= l_ServerHostDaemonPort ||
                     !m_ServerName.equals(l_ServerName) || !m_ServerHostName.equals(l_ServerHostName) || (m_ServerHostDaemonPort != l_ServerHostDaemonPort) )
                // We are connected to a different server -> reconnect !!
                    m_connected = false;
            
            // When the test above left m_connected true, this call only traces and returns.
            return connect(l_ServerName, l_ServerHostName, l_ServerHostDaemonPort);
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::connect(ServerTokenProvider)");
        }
    }
    
    /**
     * Binds only when m_connected is false. A caller that passes a different server while
     * connected gets no rebind, because the server match is done only in the provider overload.
     */
    public int connect(String p_ServerName, String p_ServerHostName, int p_ServerHostDaemonPort)
        throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::connect");
        try
        {
            int l_ReturnValue = 0;
    
            if( true == m_connected )
            {
                VaultTrace.println("  INFO: already connected to: <"+ p_ServerName +">:<"+ p_ServerHostName +">:<"+ p_ServerHostDaemonPort +">");
            }
            else
            {
                // The fields are stored before the bind, so after a failed connectORB they hold
                // the new server while m_connected stays false, and the next call tries that
                // server again.
                m_ServerName        = p_ServerName;
                m_ServerHostName    = p_ServerHostName;
                m_ServerHostDaemonPort = p_ServerHostDaemonPort;

                connectORB(m_ServerName, m_ServerHostName, m_ServerHostDaemonPort, this);
                // Reached only when connectORB returned normally.
                m_connected = true;
            }
    
            return l_ReturnValue;
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::connect");
        }
    }
    
    /**
     * Returns true without using orb.
     */
    public boolean closeDaemonConnection(IE.Iona.OrbixWeb.CORBA.ORB orb)
        throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::closeDaemonConnection");
   
        return true;
    }
    
    
    /**
     * Returns true and changes neither m_connected nor m_IVCTMCall, so a later connect with
     * m_connected still true does not bind again.
     */
    public boolean disconnect() throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::disconnect");        
        return true;
    }
    
    /**
     * Passes the level to the ORB unchanged and returns 0.
     */
    public int setDiagnostics(int p_DiagnosticsLevel)
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::setDiagnostics");
        try
        {
            ORB     l_Orb = null;
    
            l_Orb  = getORB();
    
            ((IE.Iona.OrbixWeb.CORBA.ORB) l_Orb).setDiagnostics(p_DiagnosticsLevel);
    
            return 0;
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::setDiagnostics");
        }
    }
    
    /**
     * Asks the bound server for a user session through the direct getUserSession call. Requires a
     * prior successful connect; when that server has gone since, it is bound again once.
     */
    public byte[] getUserSession(String inVaultAliasName, byte[] inSessionOId)
            throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::getUserSession");
        try
        {
            byte[] l_outUserSessionOId = null;
    
            byte[] l_inSessionOId = null;
            String l_inVaultAliasName = null;
    
            l_inVaultAliasName = inVaultAliasName;
            // A null alias name is traced as "null" and still sent to the server.
            VaultTrace.println("  inVaultAliasName   : <"+l_inVaultAliasName+">");
    
            // Get User Session
            if(null != inSessionOId)
            {
                l_inSessionOId = inSessionOId;
    
                VaultTrace.println("  inSessionOId length: <"+ l_inSessionOId.length +">");
                // The oid is turned into text for tracing only; the call gets the array itself.
                VaultTrace.println("  inSessionOId       : <"+ VaultServices.seqToString(l_inSessionOId) +">");
            }
            else
            {
                VaultTrace.println("  inSessionOId is null.");
            }
    
            // Fails fast before the remote call when no connect has bound a reference.
            if (null == m_IVCTMCall)
            {
                VaultTrace.println("ERROR: m_IVCTMCall is null!!!");
                throw new ENOVIVaultError("ERROR: m_IVCTMCall is null!!!",ENOVIVaultError.VAULT_E_ERROR);
            }
    
            try
            {
                // in/out
    
                if(null == l_inSessionOId)
                {
                    // Gives the remote call a new 16-byte array when the caller passed null.
                    l_inSessionOId = new byte[16];
                }
    
                try
                {
                    l_outUserSessionOId = m_IVCTMCall.getUserSession(l_inVaultAliasName, l_inSessionOId);
                }
                catch(COMM_FAILURE e)
                {
                    // The transaction master has gone since the bind (ended, or ended and started
                    // again, as when a user session restores its connections): bind again by
                    // name and ask once more.
                    VaultTrace.println("ERROR: COMM_FAILURE: <"+ e.getMessage() +">: connect again.");
                    // Clearing m_connected makes connect really bind again with the stored server
                    // fields instead of returning at once. A second COMM_FAILURE on the retried
                    // call is not caught here and reaches the caller, as does an ENOVIVaultError
                    // from connect.
                    m_connected = false;
                    connect(m_ServerName, m_ServerHostName, m_ServerHostDaemonPort);
                    l_outUserSessionOId = m_IVCTMCall.getUserSession(l_inVaultAliasName, l_inSessionOId);
                }
                VaultTrace.println("  Return From Server");
    
    
            }
            catch(VaultException e)
            {
                VaultTrace.println("ERROR: VaultException!!!");
    
                // With an empty error stack nothing is thrown, and the method returns null because
                // the remote call did not return a value.
                if( e.error_stack.length > 0 )
                {
                    VaultORBError l_VaultORBError = null;
                    int l_indexStack = 0;
                        VaultTrace.println("Error stack not empty.");
    
                        // Every stack entry is traced, and the last one becomes the thrown error.
                        // Example: a stack of three entries traces indexes 0, 1 and 2, and the
                        // message and code of entry 2 build the ENOVIVaultError.
                        for(l_indexStack = 0; l_indexStack < e.error_stack.length; l_indexStack++)
                        {
                            VaultTrace.println("ERROR Number: <"+ l_indexStack +">");
                            l_VaultORBError = e.error_stack[l_indexStack];
                            VaultTrace.println("ERROR Message: <"+ l_VaultORBError.full_message +">");
                            VaultTrace.println("ERROR HRESULT: <"+ l_VaultORBError.error_code +">");
                        }
    
                        l_VaultORBError = e.error_stack[e.error_stack.length-1];
                        VaultTrace.println("LAST ERROR Message: <"+ l_VaultORBError.full_message +">");
                        VaultTrace.println("LAST ERROR HRESULT: <"+ l_VaultORBError.error_code +">");
    
                        ENOVIVaultError ce = new ENOVIVaultError(l_VaultORBError.full_message, l_VaultORBError.error_code);
                        VaultTrace.println("BEWARE: A ENOVIVaultError is going to be thrown!");
    
                        throw ce;
                }
                return l_outUserSessionOId;
            }
    
            // A null reply only leads to a warning and is returned to the caller as null.
            if(null != l_outUserSessionOId)
            {
                VaultTrace.println("null != l_outUserSessionOId");
                VaultTrace.println("UserSessionOId       : <"+ VaultServices.seqToString(l_outUserSessionOId) +">");
                VaultTrace.println("UserSessionOId.length: <"+ l_outUserSessionOId.length +">");
            }
            else
            {
                VaultTrace.println("WARNING: null == l_outUserSessionOId!!!");
            }
    
            return l_outUserSessionOId;
        }
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::getUserSession");
        }
    }
    
    /**
     * Gets a user session through the generic buffer call. It sends a node tree holding the alias
     * name, session oid and context oid, and returns the byte value of the reply's "oid" child.
     * This overload has no COMM_FAILURE handler and does not bind again, so a lost server reaches
     * the caller as that unchecked exception.
     */
    public byte[] getUserSession(String inVaultAliasName, byte[] inSessionOId, byte[] inCATCtxtOId)
            throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VCTMCallClientImpl::getUserSession");
        try
        {
            byte[] l_outSessionOId = null;
    
            byte[] l_inSessionOId = null;
            byte[] l_inCATCtxtOId = null;
    
            String l_inVaultAliasName = null;
    
            l_inVaultAliasName = inVaultAliasName;
            VaultTrace.println("  VaultAliasName   : <"+l_inVaultAliasName+">");
    
            // Get User Session
            if(null != inSessionOId)
            {
                l_inSessionOId = inSessionOId;
    
                VaultTrace.println("  SessionOId length: <"+ l_inSessionOId.length +">");
                VaultTrace.println("  SessionOId       : <"+ VaultServices.seqToString(l_inSessionOId) +">");
            }
            else
            {
                VaultTrace.println("  SessionOId is null.");
            }
    
            if(null != inCATCtxtOId)
            {
                l_inCATCtxtOId = inCATCtxtOId;
    
                VaultTrace.println("  CATletContextOId length: <"+ l_inCATCtxtOId.length +">");
                VaultTrace.println("  CATletContextOId       : <"+ VaultServices.seqToString(l_inCATCtxtOId) +">");
            }
            else
            {
                VaultTrace.println("  CATletContextOId is null.");
            }
    
            // Same guard as the other overload: a connect must have bound a reference first.
            if (null == m_IVCTMCall)
            {
                VaultTrace.println("ERROR: m_IVCTMCall is null!!!");
                throw new ENOVIVaultError("ERROR: m_IVCTMCall is null!!!",ENOVIVaultError.VAULT_E_ERROR);
            }
    
            // in/out
    
            if(null == l_inSessionOId)
            {
                // New arrays are used for null inputs, 16 bytes for the session oid and 32 for the
                // context oid, so the node values below are never null.
                l_inSessionOId = new byte[16];
            }
    
            if(null == l_inCATCtxtOId)
            {
                l_inCATCtxtOId = new byte[16*2];
            }
    
            // Build the request node: alias name, session oid and CATlet context oid
            IVaultNode l_Node = VaultNode.initInput(l_inSessionOId, l_inSessionOId,
                                                    "IVSUserSessionFactory",
                                                    "getIVSUserSession" );
    
            // Each parameter is a child node of the same type, found by the server under its name;
            // "oid" is also the name read back from the reply.
            IVaultNode l_TmpNode = l_Node.create( (short) 2, "VaultAliasName" );
            l_TmpNode.setStringValue(l_inVaultAliasName);
    
            l_TmpNode = l_Node.create( (short) 2, "oid" );
            l_TmpNode.setByteValue(l_inSessionOId);
    
            l_TmpNode = l_Node.create( (short) 2, "CATCtxtOId" );
            l_TmpNode.setByteValue(l_inCATCtxtOId);
    
            // The whole tree travels as one string; the reply comes back as a string as well and
            // is parsed with VaultNode.fromString.
            String l_InputStringBuffer = l_Node.toString();
    
            try
            {
                // The second argument is VaultNode.NULLBYTE, so no extra byte payload goes with
                // the request.
                VaultOutBuffer lOutBuffer = m_IVCTMCall.sendBuffer(l_InputStringBuffer, VaultNode.NULLBYTE);
                VaultTrace.println("  Return From Server");
    
                // A null parse result leaves l_outSessionOId null, and the method then returns
                // null after a warning.
                IVaultNode l_IVaultNode = VaultNode.fromString(lOutBuffer.outHeaderAndParamAndRC);
    
                if(l_IVaultNode != null)
                {
                    // Only a first child of type 1 is searched. When several children are named
                    // "oid", the last one read wins.
                    l_IVaultNode = l_IVaultNode.getFirstChild();
                    if(l_IVaultNode.getType() == 1)
                    {
                        Enumeration l_Enum = l_IVaultNode.getChildNodes();
    
                        while( l_Enum.hasMoreElements() )
                        {
                            IVaultNode thisNode = (IVaultNode) l_Enum.nextElement();
                            if (thisNode.getName().equals( "oid" ) )
                                l_outSessionOId = thisNode.getByteValue();
                        } // while
                    } // if
                } // if
    
            }
            catch(VaultException e)
            {
                VaultTrace.println("ERROR: VaultException!!!");
                
                // Unwraps the server's error stack in the same way as the other overload: every
                // entry is traced, the last becomes the thrown ENOVIVaultError, and an empty stack
                // returns null.
                if( e.error_stack.length > 0 )
                {
                    VaultORBError l_VaultORBError = null;
                    int l_indexStack = 0;
                    VaultTrace.println("Error stack not empty.");
    
    
                    for(l_indexStack = 0; l_indexStack < e.error_stack.length; l_indexStack++)
                    {
                        VaultTrace.println("ERROR Number: <"+ l_indexStack +">");
                        l_VaultORBError = e.error_stack[l_indexStack];
                        VaultTrace.println("ERROR Message: <"+ l_VaultORBError.full_message +">");
                        VaultTrace.println("ERROR HRESULT: <"+ l_VaultORBError.error_code +">");
                    }
    
                    l_VaultORBError = e.error_stack[e.error_stack.length-1];
                    VaultTrace.println("LAST ERROR Message: <"+ l_VaultORBError.full_message +">");
                    VaultTrace.println("LAST ERROR HRESULT: <"+ l_VaultORBError.error_code +">");        
    
                    ENOVIVaultError ce = new ENOVIVaultError(l_VaultORBError.full_message, l_VaultORBError.error_code);
                    VaultTrace.println("BEWARE: A ENOVIVaultError is going to be thrown!");                                    
    
                    throw ce;
                }
                return l_outSessionOId;            
            }
            
            if(null != l_outSessionOId)
            {
                VaultTrace.println("null != l_outUserSessionOId");
                VaultTrace.println("UserSessionOId       : <"+ VaultServices.seqToString(l_outSessionOId) +">");
                VaultTrace.println("UserSessionOId.length: <"+ l_outSessionOId.length +">");
            }
            else
            {
                VaultTrace.println("WARNING: null == l_outUserSessionOId!!!");
            }
    
            // Returns whatever the reply parsing found, possibly null, without checking its
            // length.
            return l_outSessionOId;
            
        } 
        finally
        {
            VaultTrace.endMethod("VCTMCallClientImpl::getUserSession");
        }
    }
    
}
