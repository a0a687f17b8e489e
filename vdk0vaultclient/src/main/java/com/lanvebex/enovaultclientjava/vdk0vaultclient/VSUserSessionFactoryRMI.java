/*
 * Sends session and administration requests to a vault server through a shared VaultClientComImpl.
 * Each request method follows the same steps. It builds a VaultNode tree with initInput, naming an
 * interface and an operation. It adds named child parameters of type 2, serializes the tree to a
 * string and passes it to one of the com object's send methods. The com object must be set by the
 * constructor, init or the setter before any request method runs. Each request method writes begin
 * and end trace markers, and most of them log an ENOVIVaultError to stderr before rethrowing it.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.Enumeration;

public class VSUserSessionFactoryRMI 
{
  /**
   * Transport used by every request method; the no-argument constructor leaves it null until init
   * or the setter provides it.
   */
  protected VaultClientComImpl  _VaultClientComImpl;

  /**
   * Creates a <code>VSUserSessionFactoryRMI</code> instance.
   **/
  protected VSUserSessionFactoryRMI()
  {
     _VaultClientComImpl = null; 
  }

  protected VSUserSessionFactoryRMI(VaultClientComImpl iVaultClientComImpl)
  {
     _VaultClientComImpl = iVaultClientComImpl; 
  }

  protected void init(VaultClientComImpl iVaultClientComImpl)
  {
     _VaultClientComImpl = iVaultClientComImpl; 
  }

  public VaultClientComImpl getVaultClientComImpl()
  {
	return _VaultClientComImpl;
  }

  protected void setVaultClientComImpl(VaultClientComImpl iVaultClientComImpl)
  {
     _VaultClientComImpl = iVaultClientComImpl; 
  }

   /***
    * The createVSUserSession method defines a session for the user context provided
    * in the <code> context</code> parameter.
    * <br>This method creates a default IVSUserSession
    * 
    * @ param context is the user context log of the form <code>username</code> .
    * @ param vaultAliasName the vault alias name that we want to declare and select.
    * @ param ctxtOid the context oid (for vaulted vaults) or null (for absolute pathname vaults).
    * @ param multiUser server side multiuser mode flag.
    * @ param tmSrvMarker BCE marker of ITMWebRTESrv.
    * @ param tmHostName hostname of ITMWebRTESrv.
    * @ param tmListenerPort port of the ITMWebRTESrv server.
    * @ param isTransMaster flag means that vaultClient is master of the ITMWebRTESrv (initiator of transaction).
    * @ param serverName name of the VaultServer instance to be used.
    * @ param serverHostName hostname of the VaultServer instance to be used.
    * @ param serverDaemonPort VaultServer daemon port to be used.
    *
    **/
  byte[] createVSUserSession(byte[] context,
                                   String vaultAliasName,
                                   byte[] ctxtOid,
                                   boolean multiUser,
                                   String tmSrvMarker,
                                   String tmHostName,
                                   int    tmListenerPort,
                                   boolean isTransMaster,
                                   String serverName,
                                   String serverHostName,
                                   int serverDaemonPort) throws ENOVIVaultError
   {
	 // Fallback result: the caller's own context is returned unless the reply carries an "oid"
	 // child.
	 byte[] contextOid             = context;
	 VaultTrace.beginMethod("VSUserSessionFactoryRMI::createUserSession(byte [], String)");

	 try
	 {
		 // The context bytes are passed as both of the first two initInput arguments, and the
		 // target is IVSUserSessionFactory.createIVSUserSession.
		 VaultNode vsnFactoryNode = VaultNode.initInput(context,context,"IVSUserSessionFactory","createIVSUserSession");
		 IVaultNode vsnVaultAliasName = vsnFactoryNode.create((short) 2,"VaultAliasName");
		 vsnVaultAliasName.setStringValue(vaultAliasName);
		 // Optional parameters are left out of the request entirely when null, rather than sent
		 // empty.
		 if (null != ctxtOid)
		 {
			 IVaultNode vsnCtxtOid     = vsnFactoryNode.create((short) 2,"CATCtxtOId");
			 vsnCtxtOid.setByteValue(ctxtOid) ;
		 }
		 IVaultNode vsnMultiUser = vsnFactoryNode.create((short) 2,"VaultClient_MultiUser");
		 vsnMultiUser.setBooleanValue(multiUser) ;
		 if (null != tmSrvMarker)
		 {
	       IVaultNode vsnTmSrvMarker = vsnFactoryNode.create((short) 2,"TMSrvMarker");
	       vsnTmSrvMarker.setStringValue(tmSrvMarker) ;
		 }
		 if (null != tmHostName)
		 {
	       IVaultNode vsnTmHostName = vsnFactoryNode.create((short) 2,"TMHostName");
	       vsnTmHostName.setStringValue(tmHostName) ;
		 }
	     // TMListenerPort and IsTransMaster are always sent, whatever their value.
	     IVaultNode vsnTmListenerPort = vsnFactoryNode.create((short) 2,"TMListenerPort");
	     vsnTmListenerPort.setIntValue(tmListenerPort) ;
		 IVaultNode vsnIsTransMaster = vsnFactoryNode.create((short) 2,"IsTransMaster");
		 vsnIsTransMaster.setBooleanValue(isTransMaster) ;
		 if (null != serverName)
		 {
		   IVaultNode vsnServerName = vsnFactoryNode.create((short) 2,"VaultServer_Name");
		   vsnServerName.setStringValue(serverName) ;
		 }
		 if (null != serverHostName)
		 {
		   IVaultNode vsnServerHostName = vsnFactoryNode.create((short) 2,"VaultServer_HostName");
		   vsnServerHostName.setStringValue(serverHostName) ;
		 }
		 // -1 marks an absent daemon port, so no VaultServer_DaemonPort node is sent in that case.
		 if (-1 != serverDaemonPort)
		 {
		   IVaultNode vsnServerDaemonPort = vsnFactoryNode.create((short) 2,"VaultServer_DaemonPort");
		   vsnServerDaemonPort.setIntValue(serverDaemonPort) ;
		 }
		 String inData = vsnFactoryNode.toString();

		 // The reply string is parsed back into a node tree. Only a root of type 1 is searched for
		 // the result; any other root type leaves contextOid as the input context.
		 IVaultNode resOfCreateVSUserSession = VaultNode.fromString(_VaultClientComImpl.sendBuffer(inData,VaultNode.NULLBYTE).outHeaderAndParamAndRC);
		 if (1 == resOfCreateVSUserSession.getType() )
		 {
			 for ( Enumeration e = resOfCreateVSUserSession.getChildNodes();e.hasMoreElements();)
			 {
				 IVaultNode childNode=(IVaultNode)e.nextElement();
				 // Children are not checked once a match is found, so if several type 2 "oid"
				 // nodes exist, the last one wins.
				 if ( 2 == childNode.getType()  &&  childNode.getName().equals("oid") )contextOid = childNode.getByteValue() ;
			 }
		 }
	 }
	 catch(ENOVIVaultError enoviVaultError)
	 {
	   // The failure is logged to stderr with its message and stack trace, then rethrown
	   // unchanged, so callers still see the original error.
	   System.err.println("  ===========================================================");
	   System.err.println("  ERROR: VSUserSessionFactoryRMI::createUserSession failed!");
	   System.err.println("  ERROR: ENOVIVaultError exception: <" + enoviVaultError.getMessage() +">");
	   System.err.println("  -----------------------------------------------------------");
	   enoviVaultError.printStackTrace(System.err);
	   System.err.println("  ===========================================================");
	   throw enoviVaultError;
	 }
	 finally
	 {
		 VaultTrace.endMethod("VSUserSessionFactoryRMI::createUserSession(byte[], int)");
	 }
	 
	 return contextOid;
   }

   /**
    * This method gets the VSUserSession .
    * 
    * @param context the application context object to work with.
    * @exception ENOVIVaultError .
    */
   void getVSUserSession(byte[] context) throws ENOVIVaultError
    {
 	 VaultTrace.beginMethod("VSUserSessionFactoryRMI::getVSUserSession(byte[], int)");

 	 try
 	 {
 		 // The reply from the server is not read; the call is used only for its effect, and
 		 // failures reach the caller as ENOVIVaultError.
 		 VaultNode vsnVaultSession = VaultNode.initInput(context,context,"IVSUserSessionFactory","getIVSUserSession");
 		 String inData = vsnVaultSession.toString();
 		 _VaultClientComImpl.sendBuffer(inData,VaultNode.NULLBYTE);  		 
 	 }
 	 catch(ENOVIVaultError enoviVaultError)
 	 {
 	   System.err.println("  ===========================================================");
 	   System.err.println("  ERROR: VSUserSessionFactoryRMI::getVSUserSession failed!");
 	   System.err.println("  ERROR: ENOVIVaultError exception: <" + enoviVaultError.getMessage() +">");
 	   System.err.println("  -----------------------------------------------------------");
 	   enoviVaultError.printStackTrace(System.err);
 	   System.err.println("  ===========================================================");
 	   throw enoviVaultError;
 	 }
 	 finally
 	 {
 		 VaultTrace.endMethod("VSUserSessionFactoryRMI::getVSUserSession(byte[], int)");
 	 }
    }
    
   /**
    * This method removes the VSUserSession of the session.
    * 
    * @param context the application context object to work with.
    * @param vaultAliasName the vault alias name to work with.
    * @exception ENOVIVaultError .
    */
    void removeVSUserSession(byte[] context,
    		                 String vaultAliasName,
                             byte[] ctxtOid,
                             boolean transPropagation) throws ENOVIVaultError
    {
	 VaultTrace.beginMethod("VSUserSessionFactoryRMI::removeVSUserSession(byte [], String)");

	 try
	 {
		 VaultNode vsnFactoryNode = VaultNode.initInput(context,context,"IVSUserSessionFactory","removeIVSUserSession");
		 IVaultNode vsnVaultAliasName = vsnFactoryNode.create((short) 2,"VaultAliasName");
		 vsnVaultAliasName.setStringValue(vaultAliasName);
		 if (null != ctxtOid)
		 {
			 IVaultNode vsnCtxtOid     = vsnFactoryNode.create((short) 2,"CATCtxtOId");
			 vsnCtxtOid.setByteValue(ctxtOid) ;
		 }
		 // TransPropagation is always sent, unlike the optional context oid above it.
		 IVaultNode vsnTransPropagation = vsnFactoryNode.create((short) 2,"TransPropagation");
		 vsnTransPropagation.setBooleanValue(transPropagation);
		 String inData = vsnFactoryNode.toString();
		 // Shortened timeout and retry settings are switched on just for this commit send. The
		 // finally block switches them off again, so later requests on the shared com object use
		 // the normal settings.
		 _VaultClientComImpl.setUltraMinTimeoutAndRetry();
		 _VaultClientComImpl.sendCommitBuffer(inData,VaultNode.NULLBYTE);
	 }
	 catch(ENOVIVaultError enoviVaultError)
	 {
	   System.err.println("  ===========================================================");
	   System.err.println("  ERROR: VSUserSessionFactoryRMI::removeVSUserSession failed!");
	   System.err.println("  ERROR: ENOVIVaultError exception: <" + enoviVaultError.getMessage() +">");
	   System.err.println("  -----------------------------------------------------------");
	   enoviVaultError.printStackTrace(System.err);
	   System.err.println("  ===========================================================");
	   throw enoviVaultError;
	 }
     catch (Throwable throwable) 
     {
    	 VaultTrace.println("ERROR: Throwable: VSUserSessionFactoryRMI::removeVSUserSession: " + throwable.getMessage());
    	 throwable.printStackTrace(VaultTrace._ps);
     }
	 finally
	 {
	   // This runs on success, on a rethrown ENOVIVaultError and on a swallowed Throwable alike.
	   _VaultClientComImpl.unsetUltraMinTimeoutAndRetry();
	   VaultTrace.endMethod("VSUserSessionFactoryRMI::removeVSUserSession(byte[], int)");
	 }
    }

   /***
    * This method causes the VaultServer to shutdown all ongoing sessions 
    * and to stop its service.
    *
    * @param context the application context object to work with.
    * @param shutdownMode tells whether to shutdown gracefully or not.
    * @exception ENOVIVaultError 
    */
    void shutdown(byte[] context, int shutdownMode) throws ENOVIVaultError
    {
	  VaultTrace.beginMethod("VSUserSessionFactoryRMI::shutdown(byte[], int)");

	  try
	  {
		  // Targets IVSAdmin.shutdown with the mode passed as an integer parameter.
		  VaultNode vsnAdmin = VaultNode.initInput(context,context,"IVSAdmin","shutdown");
		  IVaultNode vsnMode =  vsnAdmin.create((short) 2,"ShutdownMode");
		  vsnMode.setIntValue(shutdownMode);
		  String inData = vsnAdmin.toString();
		  // Admin requests go through sendHPBuffer, while session requests use sendBuffer or
		  // sendCommitBuffer.
		  _VaultClientComImpl.sendHPBuffer(inData,VaultNode.NULLBYTE); 
	  }
	  catch(ENOVIVaultError enoviVaultError)
	  {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VSUserSessionFactoryRMI::shutdown failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + enoviVaultError.getMessage() +">");
	    System.err.println("  -----------------------------------------------------------");
	    enoviVaultError.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw enoviVaultError;
	  }
	  finally
	  {
	    VaultTrace.endMethod("VSUserSessionFactoryRMI::shutdown(byte[], int)");
	  }
    }

    public void reloadProperties(byte[] context) throws ENOVIVaultError 
    {
  	  VaultTrace.beginMethod("VSUserSessionFactoryRMI::reloadProperties(byte[])");

  	  try
  	  {
 		  // The request carries no parameters besides the context; like shutdown, it is sent
 		  // through sendHPBuffer and its reply is not read.
 		  VaultNode vsnReloadProperies = VaultNode.initInput(context, context, "IVSAdmin", "reloadProperties");
 		  String inData = vsnReloadProperies.toString(); 
 		  _VaultClientComImpl.sendHPBuffer(inData,VaultNode.NULLBYTE); 
  	  }
  	  catch(ENOVIVaultError enoviVaultError)
  	  {
 	    System.err.println("  ===========================================================");
 	    System.err.println("  ERROR: VSUserSessionFactoryRMI::reloadProperties failed!");
 	    System.err.println("  ERROR: ENOVIVaultError exception: <" + enoviVaultError.getMessage() +">");
 	    System.err.println("  -----------------------------------------------------------");
 	    enoviVaultError.printStackTrace(System.err);
 	    System.err.println("  ===========================================================");
 	    throw enoviVaultError;
 	  }
 	  finally
 	  {
 	    VaultTrace.endMethod("VSUserSessionFactoryRMI::reloadProperties(byte[])");
 	  }
    }
}
