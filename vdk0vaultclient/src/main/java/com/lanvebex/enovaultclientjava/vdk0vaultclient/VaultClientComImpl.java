/*
 * Keeps one CORBA connection per vault server, keyed by server marker, host name and daemon port,
 * and sends request buffers over it. getVCComImplInstance builds an instance with its own OrbixWeb
 * ORB, binds the remote IVSCommunication object through connect and connectORB, and caches the
 * instance in a shared table. Callers count their use with addref and release, and the release
 * that brings the count to zero closes the object and daemon connections. Each public send method
 * picks a call type, and sendCOMBuffer turns it into one of four remote calls; when the instance
 * was built with the new send buffers off, every call goes out as a standard call. sendCOMBuffer
 * maps a VaultException's error stack to an ENOVIVaultError and, on a COMM_FAILURE, asks the
 * attached VaultUserSession to restore its write and read connections before retrying the call
 * once.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import IE.Iona.OrbixWeb.CORBA.DaemonMgr;
import IE.Iona.OrbixWeb.CORBA.ObjectRef;
import IE.Iona.OrbixWeb._OrbixWeb;

import com.lanvebex.catweb.base.util.CorbaClientProxyInit;
import com.lanvebex.catweb.tools.browser.BrowserServices;
import com.lanvebex.enovaultclientjava.vaultjavacorba_c.IVSCommunication;
import com.lanvebex.enovaultclientjava.vaultjavacorba_c.IVSCommunicationHelper;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultORBError;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;

import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class VaultClientComImpl
{
   /**
    * Shared by all instances: maps the key built in getVCComImplInstance from marker, host and
    * port to its connected instance. It is read and written inside that static synchronized
    * method.
    */
   protected static Hashtable _VCComImplColl = new Hashtable();

   private static boolean m_ORBReused = false;

   /**
    * This instance's own ORB, created in the constructor and not replaced afterwards, so every
    * config change made by connectORB, setUltraMinTimeoutAndRetry and setDiagnostics applies to
    * this connection only. A failed connect in getVCComImplInstance destroys it.
    */
   private ORB m_Orb = null;

   /* call type constants */
   public static final int m_nvCommitCall = 0;
   /**
    * These values, with the commit value 0 above, are the case labels of the switch in
    * sendCOMBuffer, so they must stay distinct compile-time constants; any other int passed there
    * matches no case.
    */
   public static final int m_nvHighPriorityCall = 1;
   public static final int m_nvStdPriorityCall = 2;
   public static final int m_nvLowPriorityCall = 3;

   /* member variables */
   private IVSCommunication m_IVSCommunication = null;
   /**
    * Set by connect and read again by reconnect, so a reconnect binds to the same marker, host and
    * port; sendCOMBuffer also traces them before each call.
    */
   private String m_ServerName = null;
   private String m_ServerHostName = null;
   /**
    * Holds only until connect overwrites it with the caller's port.
    */
   private int m_ServerHostDaemonPort = VaultLocator.DEFAULT_DAEMON_PORT;

   /* current reference count variable definition and initialisation */
   private int _nvRefCount = 0;

   /* variable which indicates the use of the new send buffer methods */
   /* which control the priority */
   /* if set to false, method priority is ignored and all commands are */
   /* standard priority */
   private boolean _IsNewSendBuff = true;

   /* reference on user session object */
   private VaultUserSession _VaultUserSession = null;

   /* variable which indicate the read is done since the begining */
   public boolean _IsForRead = false;

   /* variable which indicate the write is done since the begining */
   public boolean _IsForWrite = false;

   /* variable which indicate the retry command is done */
   public boolean _IsInRetryCmd = false;

   /* timeout (ms) and connect retries of a send under setUltraMinTimeoutAndRetry, and the saved values */
   private static final int m_nvUltraMinTimeout = 1000;
   /**
    * The connect retry limit set for one short send; the ORB's limit from before is kept in
    * m_SavedRetries.
    */
   private static final int m_nvUltraMinRetries = 1;
   /**
    * Hold the ORB's IT_DEFAULT_TIMEOUT string and retry limit as they were before
    * setUltraMinTimeoutAndRetry, for unsetUltraMinTimeoutAndRetry to put back.
    */
   private String m_SavedTimeout = null;
   private int m_SavedRetries = 0;
   /**
    * True between a set and the next unset; unset checks it, so an unset with no set before it, or
    * a second unset, leaves the ORB unchanged.
    */
   private boolean m_IsUltraMinSet = false;

   /**
    * Returns the instance's ORB without creating one; callers cast the result to the OrbixWeb ORB
    * type to reach its config items and connection methods.
    */
   private ORB getORB()
   {
      VaultTrace.beginMethod("VaultClientComImpl::getORB");

      try
      {
         return m_Orb;
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::getORB");
      }
   }

   /**
    * Private, so instances come only from getVCComImplInstance, which connects them right after.
    * Builds and configures the ORB but binds nothing, so m_IVSCommunication stays null until
    * connect succeeds.
    */
   private VaultClientComImpl ( boolean IsNewSendBuff )
   {
      String[] l_OrbParams = null;
      Properties l_orbProperties = null;

      VaultTrace.beginMethod("VaultClientComImpl::VaultClientComImpl");

      try
      {
         _IsNewSendBuff = IsNewSendBuff;

         // Init the ORB.
         VaultTrace.println ("INIT a new ORB.");
         l_OrbParams = null;

         // The OrbixWeb ORB and singleton class names go into these properties so that ORB.init
         // creates the OrbixWeb implementation; every cast to IE.Iona.OrbixWeb.CORBA.ORB in this
         // class needs that, and with another ORB class it would throw ClassCastException.
         l_orbProperties = BrowserServices.get().getSystemProperties();
         // With no properties available, ORB.init gets null and these class names are not added,
         // so the ORB class comes from ORB.init's usual lookup.
         if (null != l_orbProperties)
         {
            l_orbProperties.put("org.omg.CORBA.ORBClass", "IE.Iona.OrbixWeb.CORBA.ORB");
            l_orbProperties.put("org.omg.CORBA.ORBSingletonClass", "IE.Iona.OrbixWeb.CORBA.singletonORB");
         }
         CorbaClientProxyInit l_CorbaInit = new CorbaClientProxyInit();
         l_CorbaInit.initCorbaClientProxy();
         // With null arguments the ORB takes its settings from l_orbProperties and its own
         // configuration; each call of ORB.init with arguments returns a new ORB, so each instance
         // has its own.
         m_Orb = ORB.init(l_OrbParams, l_orbProperties);

         String l_aOutput;
         // The config reads from here down only trace the ORB's values; none of them changes the
         // ORB.
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_DEFAULT_TIMEOUT");
         VaultTrace.println ("IT_DEFAULT_TIMEOUT      : <"+l_aOutput+">");

         // Display the daemon and port configuration items
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_DAEMON_PORT");
         VaultTrace.println ("IT_DAEMON_PORT          : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_DAEMON_SERVER_BASE");
         VaultTrace.println ("IT_DAEMON_SERVER_BASE   : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_DAEMON_SERVER_RANGE");
         VaultTrace.println ("IT_DAEMON_SERVER_RANGE  : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT");
         VaultTrace.println ("IT_ORBIXD_IIOP_PORT     : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_ORBIXD_PORT");
         VaultTrace.println ("IT_ORBIXD_PORT          : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_IIOP_LISTEN_PORT");
         VaultTrace.println ("IT_IIOP_LISTEN_PORT     : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_IMPL_IS_READY_TIMEOUT");
         VaultTrace.println ("IT_IMPL_IS_READY_TIMEOUT: <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_IMPL_REP_PATH");
         VaultTrace.println ("IT_IMPL_REP_PATH        : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_LISTENER_PRIORITY");
         VaultTrace.println ("IT_LISTENER_PRIORITY    : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_LOCAL_DOMAIN");
         VaultTrace.println ("IT_LOCAL_DOMAIN         : <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_LOCAL_HOSTNAME");
         VaultTrace.println ("IT_LOCAL_HOSTNAME       : <"+l_aOutput+">");

         // Display the IT_DETECT_APPLET_SANDBOX, IT_CONNECTION_TABLE_PER_THREAD, IT_MULTI_THREADED_SERVER and IT_BIND_USING_IIOP
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_DETECT_APPLET_SANDBOX");
         VaultTrace.println ("IT_DETECT_APPLET_SANDBOX: <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_CONNECTION_TABLE_PER_THREAD");
         VaultTrace.println ("IT_CONNECTION_TABLE_PER_THREAD: <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_MULTI_THREADED_SERVER");
         VaultTrace.println ("IT_MULTI_THREADED_SERVER: <"+l_aOutput+">");
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_BIND_USING_IIOP");
         VaultTrace.println ("IT_BIND_USING_IIOP: <"+l_aOutput+">");

         // Set IT_CONNECTION_TIMEOUT to -1
         ((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).setConfigItem("IT_CONNECTION_TIMEOUT",String.valueOf(-1));
         // Read back to trace the value the ORB actually holds after the set to -1; connectORB
         // sets it to -1 again before each bind.
         l_aOutput=((IE.Iona.OrbixWeb.CORBA.ORB)m_Orb).getConfigItem("IT_CONNECTION_TIMEOUT");
         VaultTrace.println ("IT_CONNECTION_TIMEOUT      : <"+l_aOutput+">");
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::VaultClientComImpl");
      }
   }

   public static synchronized int initComImpl(String[] whereToStoreParam) {

     VaultTrace.beginMethod("VaultClientComImpl::initComImpl");

        int l_ret = 0;

        VaultTrace.endMethod("VaultClientComImpl::initComImpl");
        return l_ret;
   }

   /**
    * The bind is made with this ORB's orbixd ports temporarily pointed at the daemon port and with
    * a raised connect-retry limit. After the bind, failed or not, the saved ports and retry limit
    * are restored and reconnect-on-failure is turned off; after a successful one, daemon channels
    * are closed.
    */
   private int connectORB(java.lang.String p_ServerMarker, java.lang.String p_ServerHostName, int p_ServerHostDaemonPort, VaultClientComImpl p_Instance) throws ENOVIVaultError
   {
      ORB l_Orb = null;
      String l_BindingServerName = null;
      Integer l_Port = null;
      String l_aString = null;
      int l_nRet = 0;
	  String l_orbixdPort;
	  String l_orbixdIiopPort;
  	  // The raised connect retry limit for the bind. maxConnectRetries below swaps it for the
  	  // ORB's previous limit, so after that call this variable holds the value the finally block
  	  // restores.
  	  int l_retries = 100;

      VaultTrace.beginMethod("VaultClientComImpl::connectORB");

	  try
	  {
		 // connect and reconnect pass this as p_Instance, so the bind result lands in the same
		 // instance whose ORB is being configured.
		 l_Orb = p_Instance.getORB();

		 // The bind name is the marker with a "0:" prefix, e.g. marker VLT gives 0:VLT.
		 l_BindingServerName = new String("0:".concat(p_ServerMarker));
		 l_Port = new Integer(p_ServerHostDaemonPort);

		 //Retrieve initial IT_BIND_USING_IIOP
		 l_aString=((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).getConfigItem("IT_BIND_USING_IIOP");
		 VaultTrace.println("IT_BIND_USING_IIOP: <"+l_aString+">");

		 //Save current configuration
		 l_orbixdPort=((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).getConfigItem("IT_ORBIXD_PORT");
		 // Both orbixd port items are saved before they are overwritten, so the finally block
		 // below can put them back even when bind throws.
		 l_orbixdIiopPort=((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT");
		 VaultTrace.println("IT_ORBIXD_PORT to save     : <"+l_orbixdPort+">");
		 VaultTrace.println("IT_ORBIXD_IIOP_PORT to save: <"+l_orbixdIiopPort+">");

		 //Change values temporarily to the daemon port
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_ORBIXD_PORT",l_Port.toString());
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_ORBIXD_IIOP_PORT",l_Port.toString());

		 // Bind using IIOP unless the "iiop" system property is "false"
		 String l_aProperty;
		 // Only the exact, case-sensitive string false turns IIOP binding off; a missing property,
		 // FALSE or any other value keeps it on.
		 boolean lbiiop = true;
		 l_aProperty = BrowserServices.get().getSystemProperty("iiop");
		 if ((l_aProperty != null) && (l_aProperty.equals("false")))
			 lbiiop = false;
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_LOCAL_DOMAIN",BrowserServices.get().getLocalDomainName());
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_CONNECTION_TIMEOUT",String.valueOf(-1));
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_BIND_USING_IIOP",String.valueOf(lbiiop));
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_USE_BIDIR_IIOP",String.valueOf(true));
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_IMPL_READY_IF_CONNECTED",String.valueOf(false));
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_ACCEPT_CONNECTIONS",String.valueOf(false));
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_IORS_USE_DNS",String.valueOf(true));

		 // Display the new configuration
		 l_aString=((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).getConfigItem("IT_ORBIXD_PORT");
		 // Traces that both port items now hold the daemon port, e.g. 1570 when
		 // p_ServerHostDaemonPort is 1570. Unlike these two, the domain, timeout, IIOP and
		 // connection items set above are not put back after the bind and stay on this ORB.
		 VaultTrace.println("IT_ORBIXD_PORT     : <"+l_aString+">");
		 l_aString=((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).getConfigItem("IT_ORBIXD_IIOP_PORT");
		 VaultTrace.println("IT_ORBIXD_IIOP_PORT: <"+l_aString+">");

		 //Set retries and save the previous value
		 l_retries = ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).maxConnectRetries(l_retries);

		 //Temporarily allow reconnection in case of failure
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).noReconnectOnFailure(false);

	     // noReconnectOnFailure(false) above lets the ORB reconnect during the bind only; the
	     // finally block sets it back to true, so after the bind the ORB does not reconnect on its
	     // own and a lost connection is left to sendCOMBuffer's COMM_FAILURE handling.
	     VaultTrace.println("BindingServerName  : <"+l_BindingServerName+">");
		 try
		 {
		    // On success the remote proxy is stored straight into p_Instance; on failure the field
		    // keeps its old value, which is null for a new instance.
		    p_Instance.m_IVSCommunication = IVSCommunicationHelper.bind(l_BindingServerName,p_ServerHostName,l_Orb);
		 }
		 catch (SystemException e)
		 {
         	// A CORBA SystemException from bind becomes an ENOVIVaultError with VAULT_E_ERROR,
         	// which getVCComImplInstance catches to destroy the ORB; other exceptions pass out
         	// unchanged.
         	System.err.println("ERROR: VPMVault SystemException: Error in connexion : <"+e.getMessage()+">");
         	throw new ENOVIVaultError(e.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
		 }
		 finally
		 {
		 // Restore initial IT_ORBIXD_PORT and IT_ORBIXD_IIOP_PORT value, whether the bind succeeded or not
		 VaultTrace.println("RESTORE IT_ORBIXD_PORT to     : <"+l_orbixdPort+">");
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_ORBIXD_PORT",l_orbixdPort);
		 // This finally runs before any exception from bind leaves the method, so a failed bind
		 // still gets the saved ports, the old retry limit and the no-reconnect setting back.
		 VaultTrace.println("RESTORE IT_ORBIXD_IIOP_PORT to: <"+l_orbixdIiopPort+">");
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).setConfigItem("IT_ORBIXD_IIOP_PORT",l_orbixdIiopPort);

		 //Restore Retries
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).maxConnectRetries(l_retries);

		 //Specify No Retries in case of failure
		 ((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb).noReconnectOnFailure(true);
		 }

		 // Close the connection to the Orbixd daemon
		 closeDaemonConnection((IE.Iona.OrbixWeb.CORBA.ORB)l_Orb);

      }
      finally
      {
         // closeDaemonConnection above is reached only when bind returned normally, so daemon
         // channels are closed after a success and left as they are after a failure.
         VaultTrace.endMethod("VaultClientComImpl::connectORB");
      }

      // Always 0 here; a failure is reported only by exception.
      return l_nRet;
   }

   /**
    * Records the target before binding so that reconnect can reuse it; the fields are set even
    * when the bind then fails.
    */
   private int connect (java.lang.String p_ServerMarker, java.lang.String p_ServerHostName, int p_ServerHostDaemonPort) throws ENOVIVaultError
   {
      int l_nRet = 0;

      VaultTrace.beginMethod("VaultClientComImpl::connect");

      try
      {
         m_ServerName = p_ServerMarker;
         m_ServerHostName = p_ServerHostName;
         m_ServerHostDaemonPort = p_ServerHostDaemonPort;
         l_nRet = connectORB(m_ServerName, p_ServerHostName, p_ServerHostDaemonPort,this);
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::connect");
      }

      return l_nRet;
   }

   // Reconnects to the server using the stored connection parameters.
   public int reconnect() throws ENOVIVaultError
   {
      int l_nRet = 0;

      VaultTrace.beginMethod("VaultClientComImpl::reconnect");

      try
      {
         // Binds again with the target last given to connect; the new proxy replaces
         // m_IVSCommunication, and the ORB's ports and retry limit are changed and restored as on
         // the first bind.
         l_nRet = connectORB(m_ServerName, m_ServerHostName, m_ServerHostDaemonPort,this);
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::reconnect");
      }

      return l_nRet;

   }

   // This methods close the connection to the daemon on remote host.
   public boolean closeDaemonConnection(IE.Iona.OrbixWeb.CORBA.ORB p_Orb) throws ENOVIVaultError
   {
      IE.Iona.OrbixWeb.CORBA.ORB l_Orb = null;
      DaemonMgr[] l_DaemonMgr = null;
      // Stays true when no open channel is found; otherwise it takes the result of the last
      // closeConnection call, e.g. with only channels 0 and 2 open it is the result for channel 2.
      boolean l_nRet = true;

      VaultTrace.beginMethod("VaultClientComImpl::closeDaemonConnection");

      try
      {
         l_Orb = p_Orb;

     	 String l_OsName=null;
		 // The os.name check ignores case, so IRIX or irix also skips closing and returns true.
		 l_OsName=BrowserServices.get().getSystemProperty("os.name");

		 // Do not execute on Irix platform.
		 if ((l_OsName!=null)&&(true==l_OsName.equalsIgnoreCase("Irix")))
		 {
		   	return true;
		 }
         else
         {
         	// A null ORB is only traced, and the method still returns true.
         	if (null != l_Orb)
         	{
	            // Get the daemon connection and close each opened channel, if not closed.
	            l_DaemonMgr = l_Orb.getDaemonConnections();
	            // A null array from getDaemonConnections is traced and the result stays true.
	            if (null != l_DaemonMgr)
	            {
            		VaultTrace.println("  INFO: DaemonConnections array size: <"+l_DaemonMgr.length+">");
		            for (int i=0; i<l_DaemonMgr.length; i++)
		            {
            			// Null entries and channels no longer open are skipped, so closeConnection
            			// runs only on open channels.
            			if (null != l_DaemonMgr[i])
            			{
            				VaultTrace.println("  INFO: l_DaemonMgr["+i+"] is not null.");
            				VaultTrace.println("  INFO: connection to daemon description    : <"+l_DaemonMgr[i].toString()+">");

		                	if (true == l_DaemonMgr[i]._hasValidOpenChannel())
		                	{
		                		// Use this function only if the channel is open.
	                			VaultTrace.println("  INFO: Closing connection to daemon on host: <"+l_DaemonMgr[i]._host()+">");
	                			l_nRet = l_Orb.closeConnection(l_DaemonMgr[i]);
	                			VaultTrace.println("  INFO: connection to daemon closed.");
	                		}
	                		else
	                		{
	                			VaultTrace.println("  INFO: connection to daemon already closed.");
	                		}
            			}
            			else
            			{
            				VaultTrace.println("  INFO: l_DaemonMgr["+i+"] is null.");
            			}
		            }
            	 }
            	 else
            	 {
            	 	VaultTrace.println("  INFO: l_DaemonMgr is null.");
            	 }
         	}
         	else
         	{
         		VaultTrace.println("  WARNING: l_Orb is null.");
         	}
        }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::closeDaemonConnection");
      }

      return l_nRet;
   }

   /**
    * Called by release when the count reaches zero: closes the bound proxy's connection and then
    * the daemon channels of this ORB. Returns true on Irix without closing anything, false when
    * the ORB is null, and otherwise the result of closeDaemonConnection.
    */
   private boolean disconnect () throws ENOVIVaultError
   {
      IE.Iona.OrbixWeb.CORBA.ORB l_Orb = null;
      boolean l_nRet = false;
      String l_OsName=null;

      VaultTrace.beginMethod("VaultClientComImpl::disconnect");

      try
      {
		 l_OsName=BrowserServices.get().getSystemProperty("os.name");

		 // Do not execute on Irix platform.
		 if ((l_OsName!=null)&&(true==l_OsName.equalsIgnoreCase("Irix")))
		 {
		   	return true;
		 }
         else
         {
			// The cast gives access to closeConnection, which the plain CORBA ORB type lacks.
			l_Orb = (IE.Iona.OrbixWeb.CORBA.ORB)getORB();
            if (null != l_Orb)
            {
      			// The return value of this close is not used; the method's result comes from the
      			// daemon close alone.
      			l_Orb.closeConnection(m_IVSCommunication);
      			l_nRet = closeDaemonConnection(l_Orb);
            }
            else
            {
            	VaultTrace.println("  WARNING: l_Orb is null.");
            }
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::disconnect");
      }

      return l_nRet;
   }

   /**
    * Passes the level straight to this instance's ORB, so it affects this connection only; the
    * return is always 0.
    */
   public int setDiagnostics (int p_nNewLevel)
   {
      int l_nRet = 0;

      VaultTrace.beginMethod("VaultClientComImpl::setDiagnostics");

      try
      {
      	 // Set the ORB diagnostics level
         ((IE.Iona.OrbixWeb.CORBA.ORB)getORB()).setDiagnostics(p_nNewLevel);

      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::setDiagnostics");
      }

      return l_nRet;
   }

   /**
    * For one send that must not hang on a lost server (abort, remove user session): this
    * connection's ORB gets the smallest timeout (IT_DEFAULT_TIMEOUT, in milliseconds) and connect
    * retry count. unsetUltraMinTimeoutAndRetry puts the saved values back; it does nothing when
    * they were not changed.
    */
   public void setUltraMinTimeoutAndRetry()
   {
      VaultTrace.beginMethod("VaultClientComImpl::setUltraMinTimeoutAndRetry");

      try
      {
         IE.Iona.OrbixWeb.CORBA.ORB l_Orb = (IE.Iona.OrbixWeb.CORBA.ORB)getORB();
         // Saved before the change so that unset can restore it; maxConnectRetries returns the old
         // limit, which is kept the same way.
         m_SavedTimeout = l_Orb.getConfigItem("IT_DEFAULT_TIMEOUT");
         l_Orb.setConfigItem("IT_DEFAULT_TIMEOUT", String.valueOf(m_nvUltraMinTimeout));
         m_SavedRetries = l_Orb.maxConnectRetries(m_nvUltraMinRetries);
         // Calls must alternate with unset: a second set before an unset would save the lowered
         // values, 1000 and 1, as the ones to restore.
         m_IsUltraMinSet = true;
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::setUltraMinTimeoutAndRetry");
      }
   }

   public void unsetUltraMinTimeoutAndRetry()
   {
      VaultTrace.beginMethod("VaultClientComImpl::unsetUltraMinTimeoutAndRetry");

      try
      {
         // Only a pending set is undone, and the flag is cleared so that a repeated unset changes
         // nothing.
         if (true == m_IsUltraMinSet)
         {
            IE.Iona.OrbixWeb.CORBA.ORB l_Orb = (IE.Iona.OrbixWeb.CORBA.ORB)getORB();
            l_Orb.setConfigItem("IT_DEFAULT_TIMEOUT", m_SavedTimeout);
            l_Orb.maxConnectRetries(m_SavedRetries);
            m_IsUltraMinSet = false;
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::unsetUltraMinTimeoutAndRetry");
      }
   }

   public void setUserSession(VaultUserSession p_VaultUserSession)
   {
      VaultTrace.beginMethod("VaultClientComImpl::setUserSession");

      try
      {
         // The session is what sendCOMBuffer asks to restore the write and read connections after
         // a COMM_FAILURE; with none set, that failure is only traced and the send returns null.
         _VaultUserSession = p_VaultUserSession;
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::setUserSession");
      }
   }

   /**
    * Commit call type when the new send buffers are on, standard call otherwise; the high and low
    * priority senders below follow the same pattern with their own types.
    */
   public VaultOutBuffer sendCommitBuffer(String inHeaderAndParam, byte[] inBlob) throws ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::sendCommitBuffer");

      try
      {
         if (true == _IsNewSendBuff)
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvCommitCall);
         }
         else
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvStdPriorityCall);
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::sendCommitBuffer");
      }
   }

   /**
    * With _IsNewSendBuff false the high priority is dropped and the call goes out as standard
    * rather than being refused.
    */
   public VaultOutBuffer sendHPBuffer(String inHeaderAndParam, byte[] inBlob) throws ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::sendHPBuffer");

      try
      {
         if (true == _IsNewSendBuff)
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvHighPriorityCall);
         }
         else
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvStdPriorityCall);
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::sendHPBuffer");
      }
   }

   /**
    * Always the standard call, whatever _IsNewSendBuff holds.
    */
   public VaultOutBuffer sendBuffer(
       String inHeaderAndParam,
       byte[] inBlob)throws
       ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::sendBuffer");

      try
      {
         return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvStdPriorityCall);
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::sendBuffer");
      }
   }

   /**
    * Low priority only with the new send buffers on; otherwise standard, as in sendHPBuffer.
    */
   public VaultOutBuffer sendLPBuffer(
       String inHeaderAndParam,
       byte[] inBlob)throws
       ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::sendLPBuffer");

      try
      {
         if (true == _IsNewSendBuff)
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvLowPriorityCall);
         }
         else
         {
            return sendCOMBuffer(inHeaderAndParam, inBlob, m_nvStdPriorityCall);
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::sendLPBuffer");
      }
   }

    /* Checks the channel to the server and pings it, printing debug information.
     * Any error is printed and swallowed.
     */
     public synchronized void ping()
     {
         // A null proxy is traced but does not end the method early; the calls below still run
         // inside the try.
         if (null == m_IVSCommunication)
            VaultTrace.println("m_IVSCommunication == null");
         ObjectRef l_objectRef=null;
         try
         {
            l_objectRef = _OrbixWeb.Object(m_IVSCommunication);
            if (null != l_objectRef)
            {
                System.out.println("DEBUG INFO: before hasValidOpenChannel");
                // The channel check only prints OK or KO; the ping below runs either way.
                if (l_objectRef._hasValidOpenChannel())
                  { System.out.println("DEBUG INFO: open channel OK"); }
                else
                  { System.out.println("DEBUG INFO: open channel KO"); }
                System.out.println("DEBUG INFO: after hasValidOpenChannel");

                System.out.println("DEBUG INFO: before IT_PING");
                // A failed ping surfaces as a Throwable caught below, so ping does not throw to
                // its caller.
                l_objectRef._IT_PING();
                System.out.println("DEBUG INFO: after IT_PING");
            }
         }
         catch (Throwable e)
         {
             // Everything thrown inside the try, errors included, ends here and is only printed to
             // standard output.
             System.out.println("DEBUG INFO: ERROR: " + e.toString());
         }
     }

   /**
    * Runs under the instance lock, so one send at a time per connection, and the nested retry
    * below re-enters the same lock. Returns the server's buffer, or null for an unknown call type,
    * for a VaultException with an empty error stack, or for a COMM_FAILURE that is not retried:
    * already in a retry, no session, or a read restore already running.
    */
   public synchronized VaultOutBuffer sendCOMBuffer(
       String inHeaderAndParam,
       byte[] inBlob,
       int nvCallType)throws
       ENOVIVaultError
   {
      VaultOutBuffer l_outBuffer = null;

      VaultTrace.beginMethod("VaultClientComImpl::sendCOMBuffer");

      try
      {
         VaultTrace.println("ServerMarker    : <"+m_ServerName+">");
         VaultTrace.println("ServerHostName  : <"+m_ServerHostName+">");
         VaultTrace.println("ServerDaemonPort: <"+m_ServerHostDaemonPort+">");
         VaultTrace.println("");
         VaultTrace.println("inHeaderAndParam: <"+inHeaderAndParam+">");
         // inBlob must not be null: its length is read here, before anything is sent, so a null
         // blob throws NullPointerException.
         VaultTrace.println("inBlob length   : <"+inBlob.length+">");

         // connect must have bound the proxy first; with a null proxy the call below throws
         // NullPointerException, which none of the catches here handle.
         if (null == m_IVSCommunication)
            VaultTrace.println("m_IVSCommunication == null");

         l_outBuffer=null;

         try
         {
            // A call type outside 0 to 3 matches no case, so nothing is sent and null is returned.
            switch (nvCallType)
            {
            case m_nvCommitCall :
               VaultTrace.println("  INFO: commit method call.");
               l_outBuffer = m_IVSCommunication.sendCommitBuffer(inHeaderAndParam, inBlob);
               break;
            case m_nvHighPriorityCall :
               VaultTrace.println("  INFO: high priority method call.");
               l_outBuffer = m_IVSCommunication.sendHPBuffer(inHeaderAndParam, inBlob);
               break;
            case m_nvStdPriorityCall :
               VaultTrace.println("  INFO: standard method call.");
               l_outBuffer = m_IVSCommunication.sendBuffer(inHeaderAndParam, inBlob);
               break;
            case m_nvLowPriorityCall :
               VaultTrace.println("  INFO: low priority method call.");
               l_outBuffer = m_IVSCommunication.sendLPBuffer(inHeaderAndParam, inBlob);
               break;
            }
            // Reached only when the remote call returned without throwing.
            VaultTrace.println("  Return From Server");
         }
         catch (VaultException e)
         {
           // new exception throwed from Corba interface
           // we get a stack of error information and we must process
           // that stack to throw a new ENOVIVaultError with the affected errorcode
           VaultTrace.println("ERROR: VaultException!!!");
           // Every VaultException is traced with its stack first; then a non-empty error stack
           // becomes a thrown ENOVIVaultError, and an empty one makes the method return null
           // without throwing.
           VaultTrace.println("  ===========================================================");
           VaultTrace.println("  ERROR: VaultClientComImpl.sendCOMBuffer failed!");
           VaultTrace.println("  ERROR: VaultException: <"+e.toString()+">");
           VaultTrace.println("  -----------------------------------------------------------");
           e.printStackTrace(VaultTrace._ps);
           VaultTrace.println("  ===========================================================");

          // Now we read the error stack we received and we process it
    	  if (e.error_stack.length > 0)
    	  {
            // the stack is not empty
            VaultTrace.println("Error stack not empty.");

            // Traces informations (full message, error code)
    	    for (int nvErr=0; nvErr<e.error_stack.length; nvErr++) {
    	      VaultTrace.println("ERROR Number: <"+nvErr+">");
              VaultORBError stk_err = e.error_stack[nvErr]; // a stack line
              VaultTrace.println("ERROR Message: <"+stk_err.full_message+">");
              VaultTrace.println("ERROR HRESULT: <"+stk_err.error_code+">");
            }

            // We choose the last line of the stack
            // which is the last pushed error
        	int nbE = e.error_stack.length;
        	// Only the last entry is thrown: e.g. with three entries, error_stack[2]'s
        	// full_message and error_code go into the ENOVIVaultError, and entries 0 and 1 appear
        	// only in the trace.
        	VaultORBError stk_err = e.error_stack[nbE-1];
            VaultTrace.println("LAST ERROR Message: <"+stk_err.full_message+">");
            VaultTrace.println("LAST ERROR HRESULT: <"+stk_err.error_code+">");

            // the end, we throw that error
            ENOVIVaultError error = new ENOVIVaultError(stk_err.full_message,
                                                        stk_err.error_code);
            VaultTrace.println("BEWARE: A ENOVIVaultError is going to be thrown!");
            throw error;
    	  }
    	  else
    	  {
    	    // something wrong: the module error is missing ??
    	    return null;
    	  }
         }
         catch (COMM_FAILURE e)
         {
            /* Do a retry of the method once, in case of Communication Failure */
            /* (CORBA connections closed) */

            boolean l_IsWriteRestored = false;
            // The COMM_FAILURE catch has to stay above catch (SystemException), since COMM_FAILURE
            // is a SystemException subclass and Java rejects a subclass catch placed after its
            // superclass. These flags record whether the write restore completed and the booleans
            // returned by restoreWriteCnx and restoreReadCnx, which decide below between one retry
            // and VAULT_E_SERVER_COMM_FAILURE.
            boolean l_WasWriteTranMasterCalled = false;
            boolean l_WasReadTranMasterCalled = false;

            VaultTrace.println("  ===========================================================");
            VaultTrace.println("  ERROR: VaultClientComImpl.sendCOMBuffer failed!");
            VaultTrace.println("  ERROR: COMM_FAILURE: <"+e.getMessage()+">");
            VaultTrace.println("  -----------------------------------------------------------");
            e.printStackTrace(VaultTrace._ps);
            VaultTrace.println("  ===========================================================");

            // _IsInRetryCmd is true only while the retry below runs, so a COMM_FAILURE during the
            // retry is traced and that call returns null instead of retrying again.
            if (false == _IsInRetryCmd)
            {
               VaultTrace.println("  INFO: false == this._IsInRetryCmd.");

               /* restore first WRITE */
               synchronized(this)
               {
                  try
                  {
                     if (null != _VaultUserSession)
                     {
                        // When the session is already restoring its write connection, this step is
                        // skipped and l_IsWriteRestored stays false.
                        if (false == _VaultUserSession._IsInRestoreWriteCnx)
                        {
                           // The returned boolean is kept for the retry decision;
                           // l_IsWriteRestored is set only when restoreWriteCnx returns without
                           // throwing.
                           l_WasWriteTranMasterCalled = _VaultUserSession.restoreWriteCnx();
                           l_IsWriteRestored = true;
                        }
                        else
                        {
                           VaultTrace.println("  INFO: Already in restoreWriteCnx.");
                        }
                     }
                     else
                     {
                        VaultTrace.println("ERROR: _VaultUserSession is null!");
                     }
                  }
                  catch(ENOVIVaultError e1)
                  {
                     // A failed write restore is traced and does not stop the read restore below;
                     // only l_IsWriteRestored changes.
                     l_IsWriteRestored = false;
                     VaultTrace.println("  ===========================================================");
                     VaultTrace.println("  ERROR: VaultClientComImpl.sendCOMBuffer failed!");
                     VaultTrace.println("  ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
                     VaultTrace.println("  -----------------------------------------------------------");
                     e1.printStackTrace(System.err);
                     VaultTrace.println("  ===========================================================");
                  }
                  catch(SystemException e1)
                  {
                     l_IsWriteRestored = false;
                        System.err.println("ERROR: VPMVault SystemException: Error when restoring write cnx: <"+e1.getMessage()+">");
    	            new ENOVIVaultError(e1.getMessage(),ENOVIVaultError.VAULT_E_ERROR);
                  }

                  // The read restore runs whether or not the write restore worked; its result and
                  // _IsForWrite choose what happens next.
                  try
                  {
                     if (null != _VaultUserSession)
                     {
                        if (false == _VaultUserSession._IsInRestoreReadCnx)
                        {
                           l_WasReadTranMasterCalled = _VaultUserSession.restoreReadCnx();
                           // When _IsForWrite is false and the write restore worked, a true result
                           // from either restore throws VAULT_E_SERVER_COMM_FAILURE and two false
                           // results lead to a retry; when the write restore failed, only the read
                           // result is looked at. E.g. _IsForWrite false, write restored,
                           // restoreWriteCnx false, restoreReadCnx true: the send throws and is
                           // not retried.
                           if (false == _IsForWrite)
                           {
                              VaultTrace.println("  INFO: false == this._IsForWrite.");
                              if (true == l_IsWriteRestored)
                              {
                                 VaultTrace.println("  INFO: true == l_IsWriteRestored.");
                                 VaultTrace.println("  INFO: CORBA connections restored.");
                                 if ((false != l_WasWriteTranMasterCalled) || (false != l_WasReadTranMasterCalled))
                                 {
                                    VaultTrace.println("  INFO: true == l_WasWriteTranMasterCalled.");
                                    throw new ENOVIVaultError("ERROR: <VAULT_E_SERVER_COMM_FAILURE>", ENOVIVaultError.VAULT_E_SERVER_COMM_FAILURE);
                                 }
                                 else
                                 {
                                    VaultTrace.println("  INFO: (false == l_WasWriteTranMasterCalled) && (false == l_WasReadTranMasterCalled)");
                                    /* re-try the last command on the current */
                                    /* write connection */
                                    VaultTrace.println("  INFO: re-try sendCOMBuffer command.");
                                    // The flag is set before the nested call and cleared in
                                    // finally, so it is reset whether the retry returns or throws;
                                    // the retried call's result replaces l_outBuffer.
                                    this._IsInRetryCmd = true;
                                    try
                                    {
                                       l_outBuffer = sendCOMBuffer(inHeaderAndParam, inBlob, nvCallType);
                                    }
                                    finally
                                    {
                                       this._IsInRetryCmd = false;
                                    }
                                 }
                              }
                              else /* (false == l_IsWriteRestored) */
                              {
                                 VaultTrace.println("  INFO: false == l_IsWriteRestored.");
                                 if (false != l_WasReadTranMasterCalled)
                                 {
                                    VaultTrace.println("  INFO: true == l_WasReadTranMasterCalled.");
                                    throw new ENOVIVaultError("ERROR: <VAULT_E_SERVER_COMM_FAILURE>", ENOVIVaultError.VAULT_E_SERVER_COMM_FAILURE);
                                 }
                                 else /* (false == l_WasReadTranMasterCalled) */
                                 {
                                    VaultTrace.println("  INFO: false == l_WasReadTranMasterCalled.");
                                    /* re-try the last command on the current */
                                    /* write connection */
                                    VaultTrace.println("  INFO: re-try sendCOMBuffer command.");
                                    this._IsInRetryCmd = true;
                                    try
                                    {
                                      l_outBuffer = sendCOMBuffer(inHeaderAndParam, inBlob, nvCallType);
                                    }
                                    finally
                                    {
                                      this._IsInRetryCmd = false;
                                    }
                                 }
                              }
                           }
                           else /* (this._IsForWrite) */
                           {
                              VaultTrace.println("  INFO: true == this._IsForWrite.");
                              VaultTrace.println("  INFO: CORBA connections restored.");
                              // In the write case only restoreWriteCnx's result is looked at; the
                              // retry happens even when the write restore failed or was skipped.
                              if (false != l_WasWriteTranMasterCalled)
                              {
                                 VaultTrace.println("  INFO: true == l_WasWriteTranMasterCalled.");
                                 throw new ENOVIVaultError("ERROR: <VAULT_E_SERVER_COMM_FAILURE>", ENOVIVaultError.VAULT_E_SERVER_COMM_FAILURE);
                              }
                              else
                              {
                                 VaultTrace.println("  INFO: false == l_WasWriteTranMasterCalled.");
                                 /* re-try the last command on the current */
                                 /* write connection */
                                 VaultTrace.println("  INFO: re-try sendCOMBuffer command.");
                                 this._IsInRetryCmd = true;
                                 try
                                 {
                                    l_outBuffer = sendCOMBuffer(inHeaderAndParam, inBlob, nvCallType);
                                 }
                                 finally
                                 {
                                    this._IsInRetryCmd = false;
                                 }
                              }
                           }
                        }
                        else
                        {
                           // Skipping the read restore also skips the retry, so the send returns
                           // null.
                           VaultTrace.println("  INFO: Already in restoreReadCnx.");
                        }
                     }
                     else
                     {
                        VaultTrace.println("ERROR: _VaultUserSession is null!");
                     }
                  }
                  catch(ENOVIVaultError e1)
                  {
                     VaultTrace.println("  ===========================================================");
                     VaultTrace.println("  ERROR: VaultClientComImpl.sendCOMBuffer failed!");
                     VaultTrace.println("  ERROR: ENOVIVaultError: <"+e1.getMessage()+">");
                     VaultTrace.println("  -----------------------------------------------------------");
                     e1.printStackTrace(System.err);
                     VaultTrace.println("  ===========================================================");
                     // ENOVIVaultErrors from the read restore, from the
                     // VAULT_E_SERVER_COMM_FAILURE throws above and from the retried send all end
                     // here and are rethrown unchanged after tracing.
                     throw e1;
                  }
                  catch(SystemException e1)
                  {
	                  System.err.println("ERROR: VPMVault SystemException: Error when restoring read cnx: <"+e1.getMessage()+">");
	                  // A SystemException from the read restore, or one the retried send rethrew,
	                  // becomes an ENOVIVaultError with VAULT_E_ERROR.
	                  throw new ENOVIVaultError(e1.getMessage(),ENOVIVaultError.VAULT_E_ERROR);
                  }
               }
            }
            else
            {
                // Nothing is restored or retried here, and the send returns null after the trace
                // below.
                VaultTrace.println("  INFO: Already in re-try command.");
            }
         }
         catch (SystemException e)
         {
            VaultTrace.println("  ===========================================================");
            VaultTrace.println("  ERROR: VaultClientComImpl.sendCOMBuffer failed!");
            VaultTrace.println("  ERROR: SystemException: <"+e.getMessage()+">");
            VaultTrace.println("  -----------------------------------------------------------");
            e.printStackTrace(System.err);
            VaultTrace.println("  ===========================================================");

            // Other CORBA system exceptions are traced and rethrown unchanged as unchecked
            // exceptions, not wrapped.
            throw e;
         }

         // Only tracing; a null buffer is still returned as null.
         if (null != l_outBuffer)
         {
            VaultTrace.println("null != l_outBuffer");
            VaultTrace.println("l_outBuffer.outHeaderAndParamAndRC: <"+l_outBuffer.outHeaderAndParamAndRC+">");
            VaultTrace.println("l_outBuffer.outBlob.length        : <"+l_outBuffer.outBlob.length+">");
         }
         else
         {
            VaultTrace.println("WARNING: null == l_outBuffer!!!");
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::sendCOMBuffer");
      }

      return l_outBuffer;
   }

   /**
    * Static synchronized, so lookups and creations are serialized on the class. IsNewSendBuff is
    * used only when a new instance is built; a cached instance keeps the value it was created
    * with. The reference count of the returned instance is not changed here.
    */
   public synchronized static VaultClientComImpl getVCComImplInstance(java.lang.String p_ServerMarker, java.lang.String p_ServerHostName, int p_ServerHostDaemonPort,boolean IsNewSendBuff) throws ENOVIVaultError
   {
      VaultClientComImpl l_Instance = null;
      String l_CollKey = null;

      VaultTrace.beginMethod("VaultClientComImpl::getVCComImplInstance");

      try
      {
         // A null marker or host, or a negative port, is rejected before any ORB is created; port
         // 0 passes.
         if ((null == p_ServerMarker) || (null == p_ServerHostName) || (p_ServerHostDaemonPort < 0))
         {
            VaultTrace.println("ERROR: VaultClientComImpl::getVCComImplInstance: <VAULT_E_INVALIDMETHODUSE>");
            throw new ENOVIVaultError("ERROR: <VAULT_E_INVALIDMETHODUSE>", ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
         }

         // Use concatenation to get a string as key.
         // The Hashtable collection class does not directly support
         // a primitive key as composite key,
         // so we use a String as composite key.
         l_CollKey = new String(p_ServerMarker);
         // The key is the three values joined with no separator, e.g. marker VLT, host srv1 and
         // port 1570 give VLTsrv11570.
         l_CollKey = l_CollKey.concat(p_ServerHostName);
         l_CollKey = l_CollKey.concat(Integer.toString(p_ServerHostDaemonPort));

         l_Instance = (VaultClientComImpl)_VCComImplColl.get(l_CollKey);
         if (null == l_Instance)
         {
            l_Instance = new VaultClientComImpl(IsNewSendBuff);
            try
            {
               l_Instance.connect(p_ServerMarker, p_ServerHostName, p_ServerHostDaemonPort);
            }
            catch (ENOVIVaultError e)
            {
               // Only an ENOVIVaultError triggers the destroy; any other exception from connect
               // propagates without it.
               l_Instance.getORB().destroy();
               throw e;
            }
            // The instance goes into the table only after connect returns. A connect that throws
            // destroys its ORB and leaves nothing cached, so the next call tries again.
            _VCComImplColl.put(l_CollKey, l_Instance);
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::getVCComImplInstance");
      }

      return l_Instance;
   }

   /**
    * Callers pair each addref with one release; a new instance starts at 0, and
    * getVCComImplInstance does not raise the count.
    */
   public synchronized void addref() throws ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::addref");

      try
      {
         _nvRefCount++;
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::addref");
      }
   }

   /**
    * Not synchronized, so the value read may lag behind a concurrent addref or release.
    */
   public int getRefCount() throws ENOVIVaultError
   {
      return _nvRefCount;
   }

   public synchronized void release() throws ENOVIVaultError
   {
      VaultTrace.beginMethod("VaultClientComImpl::release");

      try
      {
         _nvRefCount--;
         VaultTrace.println("  reference count: <"+_nvRefCount+">");
         // Only the release that lands on exactly zero disconnects; a release from 0 leaves -1 and
         // only traces the count.
         if (0 == _nvRefCount)
         {
            disconnect();
         }
      }
      finally
      {
         VaultTrace.endMethod("VaultClientComImpl::release");
      }
   }
}
