package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the process-wide cache of Vault sessions. Every public and protected static method is
 * synchronized on the class, so the collection is only ever read or changed under that one lock.
 */
public class ENOVIVaultSessionFactory
{
  /**
   * Stays null until createVaultSession first builds it. It is set back to null only when an end
   * call scans the collection without finding a match and the collection is empty. Code that reads
   * it must handle the null case.
   */
  protected static Vector _VaultSessions = null;
  /////////////////////////////////////////////////////////////
  // DATA MEMBERS TO CHECK IF RUN IN BROWSER OR APPLICATION
  /////////////////////////////////////////////////////////////
  // If true we are running in a Web Browser
  public static boolean _isInBrowser = false;
  /////////////////////////////////////////////////////////////
  // STATIC BLOCK TO LOAD THE CORRESPONDING LIBRARY FOR JNI
  /////////////////////////////////////////////////////////////
  static {
    String nameOfLibrary = "PLNnativeJNI";

    try {
      LoadLibrary.loadLibrary(nameOfLibrary);
      System.err.println("Library " + nameOfLibrary + " successfully loaded");
    }
    catch (UnsatisfiedLinkError e) {
      // do nothing
    }
    catch (Throwable e) {
      // do nothing
    }

  }


  /**
   * This method gets a new or an existing VaultSession.
   * 
   * The session OId is retrieved from the server token provider and the
   * session is then looked up or created from that OId.
   * 
   * @param iServerTokenProvider provider to retrieve the ClientServerSessionToken.
   * @param iIsTransactionMaster whether the session is a transaction master.
   * @return the corresponding interface object to Vault.
   * @throws ENOVIVaultError if the session cannot be retrieved or created.
   */  
  public static synchronized ENOVIVaultSession getVaultSession( ServerTokenProvider iServerTokenProvider, boolean iIsTransactionMaster )
    throws ENOVIVaultError
  {
    String sTraceFlag = null;;    
    
    byte lVaultSessionOId[] = null;

    sTraceFlag = com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
    // The trace level is recomputed from the property on every call, except inside the Vault
    // server. Only the exact, case-sensitive value "ON" gives level 1. A missing value, or one
    // such as "on" or "1", gives level 0.
    if( false == VaultTrace._IsInVaultServer ) {
      if( null == sTraceFlag ) {
        VaultTrace.setTraceLevel(0);
      }
      else if( sTraceFlag.equals("ON") ) {
        VaultTrace.setTraceLevel(1);
      }
      else {
        VaultTrace.setTraceLevel(0);
      }
    }

    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getVaultSession(ServerTokenProvider)");
    try
    {
      // The OId comes from the token provider. Lookup and creation are then done entirely by the
      // byte-array overload.
      lVaultSessionOId = VaultServices.getVaultSessionOId( iServerTokenProvider );
      
      return getVaultSession( lVaultSessionOId, iIsTransactionMaster );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getVaultSession(ServerTokenProvider)");
    }
  }  
  
  
  /**
   * This method gets a new or an existing VaultSession.
   * 
   * The session name is built from the Session OId; an existing session with
   * that name is returned, otherwise a new one is created.
   * 
   * @param iVaultSessionOId the unique identifier of the session.
   * @param iIsTransactionMaster whether the session is a transaction master.
   * @return the corresponding interface object to Vault.
   * @throws ENOVIVaultError with VAULT_E_ERROR if the OId, the session name or the session is null.
   */
  public static synchronized ENOVIVaultSession getVaultSession( byte iVaultSessionOId[], boolean iIsTransactionMaster )
    throws ENOVIVaultError
  {
    String                      sTraceFlag              = null;
    ENOVIVaultSession           oVaultSession           = null;
    String                      sVaultSessionName       = null;
    
    sTraceFlag = com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
    if( false == VaultTrace._IsInVaultServer ) {
      if( null == sTraceFlag ) {
        VaultTrace.setTraceLevel(0);
      }
      else if( sTraceFlag.equals("ON") ) {
        VaultTrace.setTraceLevel(1);
      }
      else {
        VaultTrace.setTraceLevel(0);
      }
    }

    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getVaultSession(VaultSessionOId)");
    try
    {

      if ( null == iVaultSessionOId )
      {
        VaultTrace.println("ERROR: Vault Session OId is null!!!");
        throw new ENOVIVaultError("ERROR: Vault Session OId is null!!!", ENOVIVaultError.VAULT_E_ERROR);
      }
      else
      {
        // The session name is the string form of the OId. A later call with the same OId therefore
        // finds the same cached session by name.
        sVaultSessionName = VaultServices.seqToString(iVaultSessionOId);
  
        // Check Vault Session Name
        if ( null == sVaultSessionName )
        {
          VaultTrace.println("ERROR: Vault Session name is null!!!");
          throw new ENOVIVaultError("ERROR: Vault Session name is null!!!", ENOVIVaultError.VAULT_E_ERROR);
        }
        else
        {
          // Empty marker and host strings and port -1 are passed. The session is identified by
          // name alone, not by a transaction master address.
          oVaultSession = getVaultSession( sVaultSessionName, new String(), new String(), -1, iIsTransactionMaster );
          if( null == oVaultSession ) {
            VaultTrace.println("ERROR: ENOVIVaultSession object is null!!!");
            throw new ENOVIVaultError("ERROR: ENOVIVaultSession object is null!!!", ENOVIVaultError.VAULT_E_ERROR);
          }
          // Every session reached through an OId is flagged as context-OId, including one that was
          // already cached.
          oVaultSession.setIsContextOIdFlag( true );
        }
      }
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getVaultSession(VaultSessionOId)");
    }
    return( oVaultSession );
  }

  /**
   * This method gets a new or an existing VaultSession.
   * 
   * For a transaction master, null marker or host name are replaced by empty
   * strings and the port is reset to -1.
   * @param iTransactionMasterServerMarker the transaction master server marker.
   * @param iTransactionMasterHostName the transaction master host name.
   * @param iTransactionMasterListenPort the transaction master listen port.
   * @param iIsTransactionMaster whether the session is a transaction master.
   * @return the corresponding interface object to Vault.
   * @throws ENOVIVaultError if the session cannot be created.
   */
  public static synchronized ENOVIVaultSession getVaultSession( String iTransactionMasterServerMarker, String iTransactionMasterHostName, int iTransactionMasterListenPort, boolean iIsTransactionMaster )
    throws ENOVIVaultError
  {
    String sServerMarker = iTransactionMasterServerMarker;
    String sHostName = iTransactionMasterHostName;
    String sTraceFlag = null;;    
    int    iPort = iTransactionMasterListenPort;
    
    sTraceFlag = com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
    if( false == VaultTrace._IsInVaultServer ) {
      if( null == sTraceFlag ) {
        VaultTrace.setTraceLevel(0);
      }
      else if( sTraceFlag.equals("ON") ) {
        VaultTrace.setTraceLevel(1);
      }
      else {
        VaultTrace.setTraceLevel(0);
      }
    }

    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getVaultSession");
    try
    {
      // For a transaction master, a null marker or host becomes an empty string, and the port is
      // forced to -1. This lets createVaultSession compare the values with compareTo. Example:
      // marker null, host "h", port 8080 becomes ("", "h", -1).
      if ( true == iIsTransactionMaster ) {
        if ( null == sServerMarker  ) {
          sServerMarker = new String();
          iPort = -1;
        } else {
          VaultTrace.println("  TransactionMasterServerMarker: <" + sServerMarker + ">" );  
        }
        if ( null == sHostName  ) {
          sHostName = new String();
          iPort = -1;
        } else {
          VaultTrace.println("  TransactionMasterHostName    : <" + sHostName + ">" );  
        }
        VaultTrace.println("  TransactionMasterListenPort     : <" + iPort + ">" );  
        VaultTrace.println("  iIsTransactionMaster            : <true>" );  
      }
      else {
        VaultTrace.println("  TransactionMasterServerMarker: <" + sServerMarker + ">" );  
        VaultTrace.println("  TransactionMasterHostName    : <" + sHostName + ">" );  
        VaultTrace.println("  TransactionMasterListenPort  : <" + iPort + ">" );  
        VaultTrace.println("  iIsTransactionMaster         : <false>" );  
      }
      return ( createVaultSession( sServerMarker, sHostName, iPort, iIsTransactionMaster ) );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getVaultSession");
    }
  }

  /**
   * This method gets a new or an existing VaultSession.
   * 
   * A session with the given name is looked up in the collection; if none is
   * found a new one is created and added.
   * @param iVaultSessionName the name of the session.
   * @param iTransactionMasterServerMarker the transaction master server marker.
   * @param iTransactionMasterHostName the transaction master host name.
   * @param iTransactionMasterListenPort the transaction master listen port.
   * @param iIsTransactionMaster whether the session is a transaction master.
   * @return the corresponding interface object to Vault.
   * @throws ENOVIVaultError if the session cannot be created.
   */
  public static synchronized ENOVIVaultSession getVaultSession( String iVaultSessionName, String iTransactionMasterServerMarker, String iTransactionMasterHostName, int iTransactionMasterListenPort, boolean iIsTransactionMaster )
    throws ENOVIVaultError
  {
    int                     nbSessions      = 0;
    int                     index           = 0;
    String                  sTraceFlag      = null;
    ENOVIVaultSession       oVaultSession   = null;
    VaultSession            oLocalVaultSession  = null;
    String                  sVaultSessionOId    = null;
    
    sTraceFlag = com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
    if( false == VaultTrace._IsInVaultServer ) {
      if( null == sTraceFlag ) {
        VaultTrace.setTraceLevel(0);
      }
      else if( sTraceFlag.equals("ON") ) {
        VaultTrace.setTraceLevel(1);
      }
      else {
        VaultTrace.setTraceLevel(0);
      }
    }

    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getVaultSession(Name)");
    try
    {
      // With no name, or before any session exists, the request goes through createVaultSession.
      // That call builds the collection and may return a session matched by address. The name is
      // then assigned afterwards, and it is null when no name was given.
      if( ( null == iVaultSessionName) || ( null == _VaultSessions) ) {
        if ( null == iVaultSessionName ) {
          VaultTrace.println("  INFO: No Vault Session Name given." );  
        }
        else {
          VaultTrace.println("  INFO: Vault Session Name: <" + iVaultSessionName + ">" );  
        }
        if ( null == _VaultSessions ) {
          VaultTrace.println("  INFO: Vault Session Collection empty." );  
        }
        
        oVaultSession = getVaultSession (
          iTransactionMasterServerMarker, 
          iTransactionMasterHostName, 
          iTransactionMasterListenPort, 
          iIsTransactionMaster );
        oVaultSession.setName( iVaultSessionName );
        return( oVaultSession );
      }
      
      nbSessions = _VaultSessions.size();
      for (index = 0; index < nbSessions; index++)
      {
        oVaultSession = (ENOVIVaultSession)_VaultSessions.elementAt(index);
        
        if( null != oVaultSession ) {
          sVaultSessionOId       = oVaultSession.getName();
          // The first session whose name equals the requested name wins. Its stored address and
          // master flag are not compared with the arguments.
          if( ( null != sVaultSessionOId ) && ( true == sVaultSessionOId.equals(iVaultSessionName) ) ) {
            VaultTrace.println("  INFO: Vault Session found in collection." );  
            return( oVaultSession );
          }
        }
      }
  
      VaultTrace.println("  INFO: Vault Session not found in collection." );  
      VaultTrace.println("  --->  create a new one." );  
      // A session not found by name is created with that name and added directly. It does not go
      // through the address matching in createVaultSession.
      oLocalVaultSession = new VaultSession( iVaultSessionName, iTransactionMasterServerMarker, iTransactionMasterHostName, iTransactionMasterListenPort, iIsTransactionMaster );
      _VaultSessions.addElement(oLocalVaultSession);
      return( oLocalVaultSession );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getVaultSession(Name)");
    }
  }

  /**
   * This method ends and closes the Vault Session.
   * 
   * @param iVaultSession instance of the VaultSession to close.
   * @throws ENOVIVaultError when a problem occurs to close the session.
   */  
  public static synchronized void endVaultSession( ENOVIVaultSession iVaultSession )
    throws ENOVIVaultError
  {
    // Ending without a flag closes with true.
    endVaultSession( iVaultSession, true );
  }
  
  /**
   * This method ends and closes the Vault Session.
   * 
   * The session is removed from the collection and closed.
   * 
   * @param iVaultSession instance of the VaultSession to close.
   * @param iClose flag passed to the session's close.
   * @throws ENOVIVaultError when a problem occurs to close the session.
   */  
  public static synchronized void endVaultSession( ENOVIVaultSession iVaultSession, boolean iClose )
    throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::endVaultSession");
    try
    {
      int index        = 0;
      int nbSessions   = 0;
      
      VaultSession oVaultSession = (VaultSession)iVaultSession;
      VaultSession oLocalVaultSession = null;
      
      String sVaultSessionKey = null;
      String sLocalVaultSessionKey = null;
      
      nbSessions = ( null == _VaultSessions ) ? 0 : _VaultSessions.size();
  
      // Sessions are matched by the string form of their OId, not by reference or by name. Two
      // distinct objects with equal OIds are treated as the same session.
      sVaultSessionKey = VaultServices.seqToString( oVaultSession.getOId() );
      VaultTrace.println("INFO: Vault Session to remove OId : <" + sVaultSessionKey + ">");
      VaultTrace.println("INFO: Vault Session to remove Name: <" + oVaultSession.getName() + ">");
      VaultTrace.println("INFO: Nb of VaultSession          : <" + nbSessions + ">");
      for (index = 0; index < nbSessions; index++)
      {
        oLocalVaultSession = (VaultSession)_VaultSessions.elementAt(index);
        
        if( null != oLocalVaultSession && null != oVaultSession )
        {
          sLocalVaultSessionKey = VaultServices.seqToString( oLocalVaultSession.getOId() );
          if ( true == sVaultSessionKey.equals( sLocalVaultSessionKey ) )
          {
            VaultTrace.println("Vault session found in collection.");
            // Removal happens before close, so the session is out of the collection even if close
            // throws. The immediate return keeps the loop from using indexes that the removal has
            // shifted.
            removeVaultSession( oLocalVaultSession );
            oLocalVaultSession.close( iClose );
            oLocalVaultSession = null;
            VaultTrace.println("Vault session removed.");
            return;
          }
        }
      }
      if( null != _VaultSessions && _VaultSessions.size() == 0 ) {
        _VaultSessions = null;
      }
    } finally {
      VaultTrace.endMethod("ENOVIVaultSessionFactory::endVaultSession");
    }
  }
  
  
  /**
   * This method ends and closes the Vault Session in proxy mode.
   * 
   * The session is removed from the collection and its proxy is closed.
   * 
   * @param iVaultSession instance of the VaultSession to close.
   * @throws ENOVIVaultError when a problem occurs to close the session.
   */  
  public static synchronized void endVaultSessionProxy( ENOVIVaultSession iVaultSession )
    throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::endVaultSessionProxy");
    try
    {
      int index        = 0;
      int nbSessions   = 0;
      
      VaultSession oVaultSession = (VaultSession)iVaultSession;
      VaultSession oLocalVaultSession = null;
      
      String sVaultSessionKey = null;
      String sLocalVaultSessionKey = null;
      
      nbSessions = ( null == _VaultSessions ) ? 0 : _VaultSessions.size();
  
      sVaultSessionKey = VaultServices.seqToString( oVaultSession.getOId() );
      VaultTrace.println("INFO: Vault Session proxy to remove OId : <" + sVaultSessionKey + ">");
      VaultTrace.println("INFO: Vault Session proxy to remove Name: <" + oVaultSession.getName() + ">");
      VaultTrace.println("INFO: Nb of VaultSession          : <" + nbSessions + ">");
      for (index = 0; index < nbSessions; index++)
      {
        oLocalVaultSession = (VaultSession)_VaultSessions.elementAt(index);
        
        if( null != oLocalVaultSession && null != oVaultSession )
        {
          sLocalVaultSessionKey = VaultServices.seqToString( oLocalVaultSession.getOId() );
          if ( true == sVaultSessionKey.equals( sLocalVaultSessionKey ) )
          {
            VaultTrace.println("Vault session found in collection.");
            removeVaultSession( oLocalVaultSession );
            oLocalVaultSession.closeProxy();
            oLocalVaultSession = null;
            VaultTrace.println("Vault session proxy removed.");
            return;
          }
        }
      }
      if( null != _VaultSessions && _VaultSessions.size() == 0 ) {
        _VaultSessions = null;
      }
    } finally {
      VaultTrace.endMethod("ENOVIVaultSessionFactory::endVaultSessionProxy");
    }
  }
   
  /**
   * This method is used to retrieve the logical name of the default store.
   * 
   * @return the logical store name
   */
  public static synchronized String getDefaultAliasName()
    throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getDefaultAliasName");
    try
    {
      // The property is read first, as in the other entry points. Its returned value is discarded
      // here.
      com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
      return( com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.getDefaultAliasName() );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getDefaultAliasName");
    }
  }

  /**
   * This method is used to retrieve the list of all logical names of the store.
   * 
   * @return the list of logical store names
   */
  public static synchronized Enumeration getVaultAliasNames()
    throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::getVaultAliasNames");
    try
    {
      com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.initProperty("VaultClient_Trace");
      return( com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultSession.getVaultAliasNames() );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::getVaultAliasNames");
    }
  }
  
  /*!
   *  This internal method creates a VaultSession.
   **
   */
  protected static synchronized ENOVIVaultSession createVaultSession( String iTransactionMasterServerMarker, String iTransactionMasterHostName, int iTransactionMasterListenPort, boolean iIsTransactionMaster )
  throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::createVaultSession");
    try
    {
      if( null == _VaultSessions ){
        _VaultSessions = new Vector();
      }
      int index = 0;
      int nbSessions   = 0;
      
      VaultSession oVaultSessionTemp = null;
      String sTransactionMasterServerMarker = null;
      String sTransactionMasterHostName = null;
      nbSessions = _VaultSessions.size();
      VaultTrace.println("  INFO: Nb of VaultSession: <" + nbSessions + ">");
      for (index = 0; index < nbSessions; index++)
      {
        oVaultSessionTemp = (VaultSession)_VaultSessions.elementAt(index);
  
        if( null != oVaultSessionTemp ) {
          
          // Any cached transaction master is returned before the addresses are compared, whatever
          // marker, host, port or master flag was requested.
          if ( true == oVaultSessionTemp.getIsTransactionMaster() ) {
            VaultTrace.println("Vault session found in collection.");
            return( oVaultSessionTemp );
          }
          
          sTransactionMasterServerMarker = oVaultSessionTemp.getTransactionMasterServerMarker();
          sTransactionMasterHostName = oVaultSessionTemp.getTransactionMasterHostName();
          // A session recorded with a null marker and host matches only a request that also has a
          // null marker and host and the same port.
          if( ( null == sTransactionMasterServerMarker ) && ( null == iTransactionMasterServerMarker ) &&
              ( null == sTransactionMasterHostName     ) && ( null == iTransactionMasterHostName )     &&
              ( oVaultSessionTemp.getTransactionMasterListenPort() == iTransactionMasterListenPort ) ) { 
            VaultTrace.println("Vault session found in collection.");
            return( oVaultSessionTemp );
          }  
          // A session recorded with a non-null marker and host matches by string equality plus the
          // same port. A session recorded with only one of the two as null never matches here.
          if( ( null != sTransactionMasterServerMarker ) && ( null != sTransactionMasterHostName ) && 
              sTransactionMasterServerMarker.equals( iTransactionMasterServerMarker ) && 
              sTransactionMasterHostName.equals( iTransactionMasterHostName ) &&
              ( oVaultSessionTemp.getTransactionMasterListenPort() == iTransactionMasterListenPort ) ) { 
            VaultTrace.println("Vault session found in collection.");
            return( oVaultSessionTemp );
          }  
        }
      }
      
      // The new session has no name. Callers that need one set it afterwards, as the name-based
      // overload does.
      oVaultSessionTemp = new VaultSession( null, iTransactionMasterServerMarker, iTransactionMasterHostName, iTransactionMasterListenPort, iIsTransactionMaster );
      _VaultSessions.addElement(oVaultSessionTemp);
      
      return( oVaultSessionTemp );
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::createVaultSession");
    }
  }
  
  /*!
   *  This internal method remove a VaultSession.
   **
   */
  protected static synchronized void removeVaultSession( VaultSession iVaultSession )
  throws ENOVIVaultError
  {
    VaultTrace.beginMethod("ENOVIVaultSessionFactory::removeVaultSession");
    try
    {
      // Vector.removeElement removes only the first element equal to the argument. When nothing
      // matches, it leaves the collection unchanged without error.
      _VaultSessions.removeElement(iVaultSession);
    }
    finally{
      VaultTrace.endMethod("ENOVIVaultSessionFactory::removeVaultSession");
    }
  }

}
