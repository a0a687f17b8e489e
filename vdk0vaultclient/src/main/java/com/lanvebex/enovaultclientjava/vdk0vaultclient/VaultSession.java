/*
 * Runs one client vault session: a table of user sessions keyed by context OId text plus alias
 * name, the transaction-master settings (role flag, server marker, host, listen port) and this
 * session's own OId. Document binding, cache queries and the transaction calls (prepare,
 * unPrepare, commit, abort, close) look up or walk the user sessions in _VaultUSColl and hand the
 * work to VaultUserSession. getUserSession returns a stored session or goes through
 * createUserSession to internalCreateUserSession. That method opens the read and write
 * connections, gets the user session OId (made locally on the master, fetched from the master
 * otherwise), registers it on the server and stores it. Most transaction, shutdown and reload
 * methods throw unless _TransactionMaster is true. The static _Properties must be loaded, as
 * initProperty does, before getProperty, getVaultLocator, getVaultAliasNames or
 * getDefaultAliasName run.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.enovaultclientjava.jnivault.OID;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances play one of two roles. When _TransactionMaster is true, the instance makes user
 * session OIds itself and may drive prepare, commit, abort, shutdown and reload. Otherwise it asks
 * the master for those OIds, reaching it through the marker, host and port fields or through a
 * token provider.
 */
public class VaultSession implements ENOVIVaultSession
{

  // prefix of the trace method names
  private static final String JavaClassHandle = "VaultSession";

  // .. List of user sessions, keyed by the context OId followed by the alias name.
  // required to remove user session with the context OId.
  //
  protected Hashtable    _VaultUSColl                   = null;
			 
  /**
   * Set only by the second constructor and setName, and read back only by getName; no lookup in
   * this class uses it.
   */
  protected String       _SessionName                   = null;
		 
  /**
   * Decides three things. It selects the master-only methods, it decides in
   * internalCreateUserSession whether the user session OId is made here or fetched from the
   * master, and it decides in removeUserSession whether the server is told. It is also sent to the
   * server on every createVSUserSession call.
   */
  protected boolean      _TransactionMaster             = false;
			 
  /**
   * The marker, host and port are where a non-master reaches the master when no token provider is
   * given. All three are also sent on every createVSUserSession call.
   */
  protected String       _TransactionMasterServerMarker = null;
			 
  /**
   * close and closeProxy null this and the marker but leave the listen port as it was.
   */
  protected String       _TransactionMasterHostName     = null;

  /**
   * Starts at the locator's default daemon port, so an instance built by the default constructor
   * still has a port even without marker or host.
   */
  protected int          _TransactionMasterListenPort   = VaultLocator.DEFAULT_DAEMON_PORT;
			 
  /**
   * Sent to the master in every getUserSession request and to the server in shutdown and
   * reloadProperties. close and closeProxy set it to null.
   */
  protected byte[]       _OId                           = null;

  /**
   * Only written and read through setIsContextOIdFlag and IsContextOIdFlag in this class.
   */
  protected boolean      _IsContextOIdON                = false;
		 
  /**
   * Static, so every VaultSession in the class loader shares it. Each non-master run of the second
   * constructor replaces it with a new instance. internalCreateUserSession uses whichever instance
   * is current to ask the master for user session OIds.
   */
  public static VCTMCallClientImpl _VCTMCallClientImpl  = null;

  //
  // singleton member
  //
  public static VaultProperties    _Properties          = null;



  /**
   * default constructor
   */
  public VaultSession()
  {
    // Only the session OId and _VaultUSColl are made here. The transaction master fields keep
    // their initial values, so _TransactionMaster is false.
    VaultTrace.beginMethod(JavaClassHandle+"::VaultSession");

    try
    {
      _VaultUSColl = new Hashtable();
      // The factory's static browser flag picks the OId source: outside a browser, a 16-byte array
      // filled by OID.getOID; inside one, VAULTUUID.getOId. The second constructor and
      // internalCreateUserSession make the same choice.
      if (false == ENOVIVaultSessionFactory._isInBrowser)
      {
	VaultTrace.println("  INFO: not running in a browser.");
	// session OID
	_OId = new byte[16];
	OID.getOID(_OId);
      }
      else
      {
	VaultTrace.println("  INFO: running in a browser.");
	// session OID
	_OId   = VAULTUUID.getOId();
      }
      VaultTrace.println("  Session OID: <"+VaultServices.seqToString(_OId)+">");
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::VaultSession");
    }
  }



  /**
   * constructor
   */
  public VaultSession(String sessionName, String serverMarker, String hostname, int listenport,
		      boolean transactionMaster)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::VaultSession(String, String, String, int, boolean)");

    try
    {
      // init member
      _SessionName                   = sessionName;
      _TransactionMaster             = transactionMaster;
      _TransactionMasterServerMarker = serverMarker;
      _TransactionMasterHostName     = hostname;
      // listenport is stored as given with no range check, and it is used unchanged whenever this
      // session connects to the master.
      _TransactionMasterListenPort   = listenport;


      if (false == ENOVIVaultSessionFactory._isInBrowser)
      {
	VaultTrace.println("  INFO: not running in a browser.");
	// session OID
	_OId = new byte[16];
	OID.getOID(_OId);
      }
      else
      {
	VaultTrace.println("  INFO: running in a browser.");
	// session OID
	_OId   = VAULTUUID.getOId();
      }

      VaultTrace.println( "  Vault Session OID: <"+VaultServices.seqToString(_OId)+">");
  
      // Only a non-master gets a call client, because only the non-master path of
      // internalCreateUserSession talks to the master. The field is static, so this discards any
      // instance an earlier session made.
      if (true != transactionMaster)
      {
	_VCTMCallClientImpl = new VCTMCallClientImpl();
      }

      // create VaultSession Hastable
      if (_VaultUSColl == null)
      {
	// The field initializer leaves the table null, so this branch runs on every construction.
	_VaultUSColl = new Hashtable();
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::VaultSession(String, String, String, int, boolean)");
    }
  }




  // ========================================================================
  //
  //  S E S S I O N   M E T H O D S 
  //
  //-------------------------------------------------------------------------



  public void closeProxy(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::closeProxy(ServerTokenProvider)");

    byte[] contextOId = null;

    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // Only the context OId is taken from the provider; closeProxy(byte[]) does the work. Neither
      // path checks the master role.
      closeProxy(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::closeProxy(ServerTokenProvider)");
    }
  }


  public void closeProxy(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::closeProxy(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // Sessions are matched on the text produced by seqToString, so two context OIds count as the
      // same when their strings are equal.
      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");
  
      // end the user sessions of the given context
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());
  
	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // The matching session is ended here, but it stays in _VaultUSColl and no server call is
	    // made from this method. close(byte[]) instead removes the entry.
	    vaultUserSession.end();
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <closeProxy failed>: <"+err.getMessage()+">");
	  // The first failing end() stops the walk and is passed on. Sessions later in the enumeration
	  // are left untouched.
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::closeProxy(CATCtxtOId)");
    }
  }


  public void closeProxy() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::closeProxy");

    VaultUserSession vaultUserSession     = null;
    Enumeration	     vaultUSEnumeration = null;

    try
    {
      VaultTrace.println("  INFO: Vault Session OID: <"+VaultServices.seqToString(_OId)+">");

      // Every session is ended whatever its context, and then the table itself is dropped.
      vaultUSEnumeration = _VaultUSColl.elements();
      if (null != vaultUSEnumeration)
      {
	while ( vaultUSEnumeration.hasMoreElements()==true )
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  vaultUserSession.end();
	}
      }
      // clear hashtable
      _VaultUSColl.clear();
      // From here the table reference is null. Of the methods in this class, only getUserSession
      // tests for that.
      _VaultUSColl = null;

      // invalidate session
      _TransactionMasterServerMarker = null;
      // _TransactionMasterListenPort and _TransactionMaster keep their values, so the role
      // survives a closeProxy.
      _TransactionMasterHostName     = null;
      _OId                           = null;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::closeProxy");
    }
  }


  public void close(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::close(ServerTokenProvider)");

    byte[] contextOId     = null;
    
    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // Delegates to close(byte[]), which makes the master check after the provider has already
      // been queried.
      close(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::close(ServerTokenProvider)");
    }
  }

  public void close(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::close(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: close: Transaction is not MASTER!!!");
	// Closing a context is master-only, unlike closeProxy(byte[]), which ends sessions with no
	// role check.
	throw new ENOVIVaultError("Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");

      // remove the user sessions of the given context
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());

	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // removeUserSession(VaultUserSession) takes the table entry out, tells the server on the
	    // master with both flags true, and then ends the session.
	    removeUserSession(vaultUserSession);
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <close failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::close(CATCtxtOId)");
    }
  }


  public void close() throws ENOVIVaultError
  {
    // A plain close asks the server to remove and end every user session; close(false) only
    // removes and ends them locally.
    close(true);
  }

  public void close(boolean server) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::close");

    VaultUserSession vaultUserSession     = null;
    Enumeration	     vaultUSEnumeration = null;

    try
    {
      VaultTrace.println("  INFO: Vault Session OID: <"+VaultServices.seqToString(_OId)+">");

      // remove all opened VaultUserSession
      vaultUSEnumeration = _VaultUSColl.elements();
      if (null != vaultUSEnumeration)
      {
	while ( vaultUSEnumeration.hasMoreElements()==true )
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  // One flag drives both call_server and end_session. On the master the server is therefore
	  // either told to remove and end each session, or not contacted at all.
	  removeUserSession(vaultUserSession, server, server);
	}
      }
      // clear hashtable
      _VaultUSColl.clear();
      // clear runs before this, so the table is empty even for entries whose names did not match
      // their keys. The reference is then dropped as in closeProxy.
      _VaultUSColl = null;

      // invalidate session
      _TransactionMasterServerMarker = null;
      // The port and the master flag are kept, as in closeProxy.
      _TransactionMasterHostName     = null;
      _OId                           = null;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::close");
    }
  }


  public void removeUserSessionProxy(ENOVIVaultUserSession iUserSession) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::removeUserSessionProxy");

    try
    {
      // Local only: the entry is dropped and the session ended, with no server call even on the
      // master.
      removeUserSession(iUserSession, false, false);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::removeUserSessionProxy");
    }
  }

  public void removeUserSession(ENOVIVaultUserSession iUserSession) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::removeUserSession");

    try
    {
      // Full removal: on the master the server is asked to remove the session and end it.
      removeUserSession(iUserSession, true, true);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::removeUserSession");
    }
  }


  /**
   * iUserSession must be a VaultUserSession or the cast throws ClassCastException. The table entry
   * is removed under the session's name, the key internalCreateUserSession gave it. The server is
   * told only when this instance is the master and call_server is true, and end_session is passed
   * through. The session is then ended locally, unless a step before that threw.
   */
  public void removeUserSession(ENOVIVaultUserSession iUserSession, boolean call_server, boolean end_session) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::removeUserSession implementation");

    VaultUserSession   sUserSession   = null;

    VSUserSessionFactoryRMI factoryRMI   = null;
    VSUserSessionFactoryRMI useRMI       = null;
    VaultClientComImpl readComImpl  = null;
    VaultClientComImpl writeComImpl = null;

    try
    {
      // check param validity
      sUserSession = (VaultUserSession)iUserSession;
      // Casting null raises nothing, so this test after the cast still catches a null argument.
      if (null == sUserSession)
      {
	VaultTrace.println("ERROR: VaultSession::removeUserSession: User Session parameter is null: <VAULT_E_INVALIDMETHODUSE>!!!");
	throw new ENOVIVaultError("ERROR: VaultSession::removeUserSession: User Session parameter is null: <VAULT_E_INVALIDMETHODUSE>!!!",
				  ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
      }

      // trace
      VaultTrace.println( "  Vault Alias Name           : <"+sUserSession._VaultAliasName+">");
      VaultTrace.println( "  User Session to remove OId : <"+VaultServices.seqToString(sUserSession.getOId())+">");
      VaultTrace.println( "  User Session to remove name: <"+sUserSession.getName()+">");


      // remove user session from the list
      _VaultUSColl.remove(sUserSession.getName());

      // remove user session from the repository
      if (true == _TransactionMaster)
      {
	VaultTrace.println("  INFO: Transaction master Vault client.");
	if (true == call_server)
	{
	  VaultTrace.println("  INFO: server call enabled.");
	    
	  // Both connections come from the session's own RMI objects rather than being looked up again
	  // by name, host and port.
	  readComImpl  = sUserSession._ReadRMI.getVaultClientComImpl();
	  writeComImpl = sUserSession._WriteRMI.getVaultClientComImpl();

	  // create factory RMI objects
	  factoryRMI = new VSUserSessionFactoryRMI(readComImpl);
	  // When read and write share one connection object, a single factory serves both. Otherwise
	  // the removal goes through a factory on the write connection, so the request always travels
	  // over the write side.
	  if (writeComImpl == readComImpl)
	  {
	    useRMI = factoryRMI;
	  }
	  else
	  {
	    useRMI = new VSUserSessionFactoryRMI(writeComImpl);
	  }

	  // remove user session
	  boolean lIsInRestoreWriteCnx = sUserSession._IsInRestoreWriteCnx;
	  try
	  {
	    // the restore flag is set during the server call and restored afterwards
	    sUserSession._IsInRestoreWriteCnx = true;

	    useRMI.removeVSUserSession(sUserSession.getOId(), sUserSession._VaultAliasName,
				       sUserSession._ContextOId, end_session);
	  }
	  finally
	  {
	      sUserSession._IsInRestoreWriteCnx = lIsInRestoreWriteCnx;
	  } 
	}
	else
	{
	  VaultTrace.println("  INFO: server call disabled.");
	}
      }
      else
      {
	VaultTrace.println("  INFO: NOT Transaction master Vault client.");
      }

      // end the user session
      sUserSession.end();
      sUserSession = null;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::removeUserSession implementation");
    }
  }





  // ========================================================================
  //
  //  S E R V I C E   M E T H O D S 
  //
  //-------------------------------------------------------------------------

  /**
   * getVCTMCallClientImpl
   *   returns the VCTMCallClientImpl object.  
   */
  public VCTMCallClientImpl getVCTMCallClientImpl()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getVCTMCallClientImpl()");

    try
    {
      // Returns the static instance. It stays null until a non-master instance has run the second
      // constructor; the default constructor never sets it.
      return _VCTMCallClientImpl;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getVCTMCallClientImpl()");
    }
  }


  public VaultLocator getVaultLocator(String iVaultAliasName)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getVaultLocator(String)");

    VaultLocator vaultLocator = null;

    try
    {
      // A new locator is built on every call from the static _Properties; nothing is kept per
      // alias. An unknown alias gives null.
      vaultLocator = new VaultLocator();
      // A failed init is the only case turned into null here. Each caller chooses the error to
      // raise; createUserSession, shutdown, reloadProperties and isAliasCached all use
      // VAULT_E_UNKNOWNVAULTALIASNAME.
      if (false == vaultLocator.init(iVaultAliasName, _Properties)) vaultLocator = null;

      return vaultLocator;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getVaultLocator(String)");
    }
  }




  // ========================================================================
  //
  //  A C C E S S O R   M E T H O D S 
  //
  //-------------------------------------------------------------------------


  /**
   * getOId returns OId of the session.
   *
   * @return     the current value of _OId
   */
  public byte[] getOId() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getOId");

    try
    {
      // Returns the array itself with no copy, so a caller that changes it changes this session's
      // OId.
      return (_OId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getOId");
    }
  }


  /**
   * setOId sets the _OId of the session.
   */
  public void setOId(byte[] iOId)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setOId(byte[])");

    try
    {
      // Stores the caller's array without copying, so later changes by the caller show through in
      // every request that sends _OId.
      _OId = iOId;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setOId(byte[])");
    }
  }


  /**
   * getIsTransactionMaster returns a boolean indicating if current instance is the TM
   *
   * @return     the boolean value of _TransactionMaster
   */
  public boolean getIsTransactionMaster()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getIsTransactionMaster");

    try
    {
      return _TransactionMaster;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getIsTransactionMaster");
    }
  }



  /**
   * setIsTransactionMaster
   */
  protected void setIsTransactionMaster(boolean TransactionMaster)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setIsTransactionMaster(boolean)");

    try
    {
      // Changing the role changes which methods throw VAULT_E_NOTRANSACTION. It also changes how
      // internalCreateUserSession obtains OIds for sessions created afterwards.
      _TransactionMaster = TransactionMaster;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setIsTransactionMaster(boolean)");
    }
  }



  /**
   * getTransactionMasterServerMarker returns the vault server marker hosting the TM
   *
   * @return     the String value of _TransactionMasterServerMarker
   */
  public String getTransactionMasterServerMarker()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getTransactionMasterServerMarker");

    try
    {
      return _TransactionMasterServerMarker;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getTransactionMasterServerMarker");
    }
  }



  /**
   * setTransactionMasterServerMarker
   */
  public void setTransactionMasterServerMarker(String TransactionMasterServerMarker)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setTransactionMasterServerMarker(String)");

    try
    {
      // Read on each non-master user session creation without a token provider, so a new marker
      // takes effect on the next creation.
      _TransactionMasterServerMarker = TransactionMasterServerMarker;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setTransactionMasterServerMarker(String)");
    }
  }




  /**
   * getTransactionMasterHostName returns the vault server host name hosting the TM
   *
   * @return     the String value of _TransactionMasterHostName
   */
  public String getTransactionMasterHostName()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getTransactionMasterHostName");

    try
    {
      return _TransactionMasterHostName;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getTransactionMasterHostName");
    }
  }




  /**
   * setTransactionMasterHostName
   */
  public void setTransactionMasterHostName(String TransactionMasterHostName)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setTransactionMasterHostName(String)");

    try
    {
      // Takes effect the same way as the marker: at the next non-master connection to the master.
      _TransactionMasterHostName = TransactionMasterHostName;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setTransactionMasterHostName(String)");
    }
  }




  /**
   * getTransactionMasterListenPort returns the listen port of the TM
   *
   * @return     the int value of _TransactionMasterListenPort
   */
  public int getTransactionMasterListenPort()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getTransactionMasterListenPort");

    try
    {
      return _TransactionMasterListenPort;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getTransactionMasterListenPort");
    }
  }




  /**
   * setTransactionMasterListenPort
   */
  public void setTransactionMasterListenPort(int TransactionMasterListenPort)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setTransactionMasterListenPort(int)");

    try
    {
      // Used with marker and host only when a non-master connects without a token provider; the
      // value is not checked.
      _TransactionMasterListenPort = TransactionMasterListenPort;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setTransactionMasterListenPort(int)");
    }
  }



  // ========================================================================
  //
  //  D O C U M E N T  M A N A G E M E N T
  //
  //-------------------------------------------------------------------------

  /**
   * bindDocument with the context OId of the server token provider
   */
  public ENOVIVaultDocument bindDocument(byte[] iURL, ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocument(ServerTokenProvider)");

    byte[] contextOId = null;

    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);

      // No master check on this path. The provider's context OId and the provider itself go on to
      // the implementation, which uses the provider only if a new user session must be created.
      return bindDocument(iURL, iIServerTokenProvider, contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocument(ServerTokenProvider)");
    }
  }



  /**
   * bindDocument with a context OId
   */
  public ENOVIVaultDocument bindDocument(byte[] iURL, byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocument(CATCtxtOId)");

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: bindDocument: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: bindDocument: Transaction is not MASTER",
				  ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // Only an empty array is refused by this test.
      if (contextOId.length <= 0)
      {
	VaultTrace.println("ERROR: bindDocument: Bad input parameter!!!");
	throw new ENOVIVaultError("ERROR: bindDocument: Bad input parameter",
				  ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
      }
      // Passing a null provider is accepted because this overload has already required the master
      // role, and the master path of internalCreateUserSession only traces it.
      return bindDocument(iURL, null, contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocument(CATCtxtOId)");
    }
  }



  /**
   * bindDocument implementation method
   */
  public ENOVIVaultDocument bindDocument(byte[] iURL, ServerTokenProvider iIServerTokenProvider, byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocument implementation begin");

    ENOVIVaultDocument bindDocument = null;
    
    VaultUserSession   sUserSession = null;

    VaultURL vaultURL     = null;

    try
    {
      // init vaultURL class members
      vaultURL = new VaultURL();
      // fromURL fills _Alias and _OId from the URL bytes. The alias selects the user session and
      // the OId names the document within it.
      vaultURL.fromURL(iURL);

      // get UserSession
      sUserSession = (VaultUserSession)getUserSession(null, vaultURL._Alias, contextOId,
						      iIServerTokenProvider);
      // The user session is found under the context text plus alias, or created, before the
      // document is requested. Binding a document can therefore open server connections and
      // register a session.
      bindDocument = sUserSession.getDocument(vaultURL._OId);

      vaultURL = null;

      return bindDocument;
    }
    catch (ENOVIVaultError err)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocument failed!");
      VaultTrace.println("  ERROR: ENOVIVaultError: <"+err.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      // Errors of the vault's own type are passed on unchanged after this trace.
      err.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vaultURL = null;
      throw err;
    }
    catch (Exception e)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocument failed!");
      VaultTrace.println("  ERROR: Exception: <"+e.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      e.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vaultURL = null;
      // Any other exception is traced with its stack and replaced by VAULT_E_ERROR with a fixed
      // message, so the caller no longer sees the original type.
      throw new ENOVIVaultError("ERROR: VaultSession.bindDocument failed!!!",
			        ENOVIVaultError.VAULT_E_ERROR);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocument implementation end.");
    }
  }


  /**
   * overloading bindDocument implementation method
   */
  public ENOVIVaultDocument bindDocument(byte[] iURL) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocument(byte[])");

    ENOVIVaultDocument bindDocument = null;
    
    VaultUserSession   sUserSession = null;

    VaultURL vaultURL     = null;

    try
    {
      // init vaultURL class members
      vaultURL = new VaultURL();
      vaultURL.fromURL(iURL);

      // get UserSession
      sUserSession = (VaultUserSession)getUserSession(vaultURL._Alias);
      // getUserSession(String) looks up by alias alone. This overload never reuses a session
      // stored under a context-prefixed key, and it may create a second session for the same
      // alias.
      bindDocument = sUserSession.getDocument(vaultURL._OId);

      vaultURL = null;

      return bindDocument;
    }
    catch (ENOVIVaultError err)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocument failed!");
      VaultTrace.println("  ERROR: ENOVIVaultError: <"+err.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      err.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vaultURL = null;
      throw err;
    }
    catch (Exception e)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocument failed!");
      VaultTrace.println("  ERROR: Exception: <"+e.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      e.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vaultURL = null;
      throw new ENOVIVaultError("ERROR: VaultSession.bindDocument failed!!!",
			        ENOVIVaultError.VAULT_E_ERROR);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocument(byte[])");
    }
  }



  /**
   * unBindDocument method definition
   */
  public void unBindDocument(ENOVIVaultDocument iDocument) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::unBindDocument(ENOVIVaultDocument)");

    // The argument must be a VaultDocument. Its parent user session does the unbinding, and this
    // session's table is not consulted.
    try
    {
      ((VaultDocument)iDocument)._FatherUserSession.unBindDocument(iDocument);
    }
    catch (ENOVIVaultError err)
    {	
      // The report goes to System.err rather than the trace stream, and then the error is passed
      // on.
      System.err.println("ERROR: ENOVIVaultError: <unBindDocument failed>: <"+err.getMessage()+">");
      throw err;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::unBindDocument(ENOVIVaultDocument)");
    }
  }




  /**
   * removeDocument method definition
   */
  public void removeDocument(ENOVIVaultDocument iDocument) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::removeDocument(ENOVIVaultDocument)");

    VaultUserSession aUserSession = null;

    try
    {
      // The document's own parent session removes it, so it does not matter which VaultSession
      // this call is made on.
      aUserSession = (VaultUserSession)((VaultDocument)iDocument).getFatherUserSession();
      aUserSession.removeDocument(iDocument);
    }
    catch (ENOVIVaultError err)
    {	
      System.err.println("ERROR: ENOVIVaultError: <removeDocument failed>: <"+err.getMessage()+">");
      throw err;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::removeDocument(ENOVIVaultDocument)");
    }
  }





  /**
   * bindDocuments with the context OId of the server token provider
   */
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocuments(ServerTokenProvider)");

    byte[] contextOId = null;

    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // No master check here; the provider's context OId and the provider are passed to the
      // implementation.
      return bindDocuments(iURLS, iIServerTokenProvider, contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocuments(ServerTokenProvider)");
    }
  }



  /**
   * bindDocuments with a context OId
   */
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocuments(CATCtxtOId)");

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: bindDocuments: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: bindDocuments: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // An empty context array is refused, and the implementation then runs with a null provider.
      if (contextOId.length <= 0)
      {
	VaultTrace.println("ERROR: bindDocuments: Bad input parameter!!!");
	throw new ENOVIVaultError("ERROR: bindDocuments: Bad input parameter",
				  ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
      }
      return bindDocuments(iURLS, null, contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocuments(CATCtxtOId)");
    }
  }




  /**
   * bindDocuments implementation method
   */
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS, ServerTokenProvider iIServerTokenProvider, byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocuments implementation begin");

    VaultReadIterator bindDocumentsIter = null;

    int   i        = 0;
    int   uRLSSize = 0;

    Vector vDocs         = null;
    VaultDocument vaultDocument = null;

    try
    {
      // build VaultDocument objects
      uRLSSize = iURLS.size();

      vDocs = new Vector();
      // Each element must be a byte[] URL. Any other type raises ClassCastException, which the
      // Exception handler turns into VAULT_E_ERROR. Binding stops at the first failure, and
      // documents bound before it are not unbound here.
      for (i=0; i<uRLSSize; i++)
      {
	vaultDocument = (VaultDocument)bindDocument((byte[])iURLS.elementAt(i),
						    iIServerTokenProvider, contextOId);
	vDocs.addElement(vaultDocument);
      }

      // build iterator
      bindDocumentsIter = new VaultReadIterator(vDocs);
      // Documents keep the order of iURLS. An empty iURLS gives an iterator built on an empty
      // vector.
      return bindDocumentsIter;
    }
    catch (ENOVIVaultError err)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocuments failed!");
      VaultTrace.println("  ERROR: ENOVIVaultError: <"+err.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      err.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vDocs        = null;
      vaultDocument = null;

      throw err;
    }
    catch (Exception e)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocuments failed!");
      VaultTrace.println("  ERROR: Exception: <"+e.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      e.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vDocs        = null;
      vaultDocument = null;

      throw new ENOVIVaultError("ERROR: VaultSession.bindDocuments failed!!!",
				ENOVIVaultError.VAULT_E_ERROR);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocuments implementation end");
    }
  }



  /**
   * overloading bindDocuments method definition
   */
  public ENOVIVaultReadIterator bindDocuments(Vector iURLS) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::bindDocuments(Vector)");

    VaultReadIterator bindDocumentsIter  = null;

    int   i        = 0;
    int   uRLSSize = 0;

    Vector vDocs         = null;
    VaultDocument vaultDocument = null;

    try
    {
      // build VaultDocument objects
      uRLSSize = iURLS.size();

      vDocs = new Vector();
      for (i=0; i<uRLSSize; i++)
      {
	// Uses bindDocument(byte[]), so each document's session is looked up by alias alone, with no
	// context OId or provider.
	vaultDocument = (VaultDocument)bindDocument((byte[])iURLS.elementAt(i));
	vDocs.addElement(vaultDocument);
      }

      // build iterator
      bindDocumentsIter = new VaultReadIterator(vDocs);
      return bindDocumentsIter;
    }
    catch (ENOVIVaultError err)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocuments failed!");
      VaultTrace.println("  ERROR: ENOVIVaultError: <"+err.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      err.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vDocs        = null;
      vaultDocument = null;

      throw err;
    }
    catch (Exception e)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.bindDocuments failed!");
      VaultTrace.println("  ERROR: Exception: <"+e.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      e.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      vDocs        = null;
      vaultDocument = null;

      throw new ENOVIVaultError("ERROR: VaultSession.bindDocuments failed!!!",
				ENOVIVaultError.VAULT_E_ERROR);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::bindDocuments(Vector)");
    }
  }




  // ========================================================================
  //
  //  U S E R   S E S S I O N   M A N A G E M E N T
  //
  //-------------------------------------------------------------------------




  /**
   * createUserSession
   * resolves the vault servers of the alias, creates the VaultUserSession
   * and stores it into _VaultUSColl.
   */
  protected VaultUserSession createUserSession(byte[] iUserSessionOId, byte[] iContextOId,
					       String iVaultAliasName, ServerTokenProvider IIServerTokenProvider,
					       String isMultiUser,
					       String user, String password, int roleId)
					       throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::createUserSession()");

    VaultLocator vaultLocator = null;
    try
    {
      VaultTrace.println("  VaultSession.getVaultLocator("+iVaultAliasName+")");
      // An alias that init cannot resolve from _Properties gives VAULT_E_UNKNOWNVAULTALIASNAME
      // before any connection is opened.
      vaultLocator = getVaultLocator(iVaultAliasName);
      if (vaultLocator == null)
      {
	// error                             
	VaultTrace.println("ERROR: createUserSession: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!");
	throw new ENOVIVaultError("ERROR: createUserSession: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!",
				  ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME);
      }

      // The locator's read and write endpoints are passed on. user, password and roleId go
      // unchanged to createVSUserSession on the server.
      return internalCreateUserSession(iUserSessionOId, iContextOId,
				       iVaultAliasName, IIServerTokenProvider,
				       isMultiUser,
				       vaultLocator.getReadName(), vaultLocator.getReadHost(),
				       vaultLocator.getReadPort(),
				       vaultLocator.getWriteName(), vaultLocator.getWriteHost(),
				       vaultLocator.getWritePort(),
				       user, password, roleId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::createUserSession()");
    }
  }





  /**
   * createUserSession
   * creates the VaultUserSession on the given read and write vault servers
   * and stores it into _VaultUSColl.
   */
  public ENOVIVaultUserSession
    createUserSession(byte[] iUserSessionOId, byte[] contextOId,
		      String iVaultAliasName, ServerTokenProvider IIServerTokenProvider,
		      String isMultiUser,
		      String iVaultName, String iVaultHostName, int iIIOPPortNumber,
		      String iSwapVaultName, String iSwapVaultHostName, int iSwapIIOPPortNumber)
					       throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::createUserSession(full)");

    // Skips the property lookup because the caller names both endpoints. user and password are
    // null and roleId is -1, the same values the shorter getUserSession overloads pass.
    try
    {
    // add _VaultUSColl
    return internalCreateUserSession(iUserSessionOId, contextOId,
				     iVaultAliasName, IIServerTokenProvider,
				     isMultiUser,
				     iVaultName, iVaultHostName, iIIOPPortNumber,
				     iSwapVaultName, iSwapVaultHostName, iSwapIIOPPortNumber,
				     null, null, -1);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::createUserSession(full)");
    }
  }



  /**
   * Builds, registers and stores one user session. Order matters: connections are set up first,
   * then the OId is obtained (fetched from the master or made here), then the server creates the
   * session through the write factory. Only after that are the RMI objects and the
   * VaultUserSession built and put in _VaultUSColl. The returned session is already in the table
   * under its name.
   */
  protected VaultUserSession
    internalCreateUserSession(byte[]               iUserSessionOId, 
			      byte[]               iIContextOId,
			      String               iVaultAliasName, 
			      ServerTokenProvider  iIServerTokenProvider,
			      String               iMultiUser,
			      String               iVaultName, 
			      String               iVaultHostName, 
			      int                  iIIOPPortNumber,
			      String               iSwapVaultName, 
			      String               iSwapVaultHostName, 
			      int                  iSwapIIOPPortNumber,
			      String               user, 
			      String               password, 
			      int                  roleId)
					       throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::internalCreateUserSession()");

    VaultUserSession    vaultUserSession = null;

    VaultLocator       vaultLocator       = null;

    byte[]             theVaultClientOId  = null;
    String             ContextOIdStr       = null;

    VaultClientComImpl readComImpl = null;
    VaultClientComImpl writeComImpl = null;
    String  multiuserPropSet   = null;
    boolean isMultiUser        = true;
    boolean newIDLV5R8         = true;

    try
    {
      // get attribute values
      if (null != iUserSessionOId)
	theVaultClientOId = iUserSessionOId;

      // get attribute values
      if (null != iIContextOId)
      {
	ContextOIdStr = VaultServices.seqToString(iIContextOId);
	VaultTrace.println("  ContextOId: <"+ContextOIdStr+">");
      }
      else
      {
	VaultTrace.println("  ContextOId parameter is null.");
      }

      if (null == iIServerTokenProvider)
      {
	VaultTrace.println("  iIServerTokenProvider parameter is null.");
      }

      // The locator here is built from the explicit endpoints, not from properties. Its getters
      // feed both the connection setup and the session init below.
      vaultLocator = new VaultLocator(iVaultAliasName, iVaultName, iVaultHostName,
				      iIIOPPortNumber, iSwapVaultName, iSwapVaultHostName,
				      iSwapIIOPPortNumber);

      // NEWIDLV5R8
      multiuserPropSet = getProperty("VaultClient_NewIDLV5R8");
      // Only the text false, in any case, turns the flag off; a missing property or any other
      // value leaves it true. For example, False gives false and no gives true.
      if ( (null != multiuserPropSet) && (true == multiuserPropSet.toUpperCase().equals("FALSE")) )
      {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <false>");
	newIDLV5R8=false;
      }
      else
      {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <true>");
	newIDLV5R8=true;
      }

      // MULTI USER
      if (null != iMultiUser)
	multiuserPropSet = iMultiUser;
      else
	multiuserPropSet = getProperty("VaultClient_MultiUser");

      // A non-null iMultiUser overrides the property, and only true in any case turns multi-user
      // on. Null, missing or yes all give false, despite the variable's initial true.
      if ( (null != multiuserPropSet) && (true == multiuserPropSet.toUpperCase().equals("TRUE")) )
      {
	VaultTrace.println("  INFO: VaultClient_MultiUser value: <true>");
	isMultiUser=true;
      }
      else
      {
	VaultTrace.println("  INFO: VaultClient_MultiUser value: <false>");
	isMultiUser=false;
      }

      // set COM RMI connection point
      // COM read connection point
      readComImpl = VaultClientComImpl.getVCComImplInstance(vaultLocator.getReadName(),
							    vaultLocator.getReadHost(),
							    vaultLocator.getReadPort(),
							    newIDLV5R8);

      readComImpl._IsForRead = true;
      // addref is called once per distinct connection: here for read, and below for write only
      // when it is a separate instance. A shared object is therefore counted once.
      readComImpl.addref();
      writeComImpl = null;
      // The servers count as the same only when name, host and port all match. compareTo returning
      // 0 means equal strings. Same name and host with ports 1 and 2 give two connections.
      if ( (vaultLocator.getReadName().compareTo(vaultLocator.getWriteName())==0) &&
	   (vaultLocator.getReadHost().compareTo(vaultLocator.getWriteHost())==0) &&
	   (vaultLocator.getReadPort()==vaultLocator.getWritePort()) )
      {
	// same vault server
	VaultTrace.println("  INFO: Read Vault Server == Write Vault Server.");
	writeComImpl = readComImpl;
	writeComImpl._IsForWrite = true;
      }
      else
      {
	// different vault server
	VaultTrace.println("  INFO: Read Vault Server != Write Vault Server.");
	writeComImpl = VaultClientComImpl.getVCComImplInstance(vaultLocator.getWriteName(),
							       vaultLocator.getWriteHost(),
							       vaultLocator.getWritePort(),
							       newIDLV5R8);
	writeComImpl._IsForWrite = true;
	writeComImpl.addref();
      }

      // instantiate RMI objects
      VSUserSessionFactoryRMI factoryRMI   = null;

      // Creation on the server always goes through the write connection's factory, even when read
      // is separate.
      factoryRMI = new VSUserSessionFactoryRMI(writeComImpl);

      try {
	if (true != _TransactionMaster)
	{
	  // call TM to get the vault client OId
	  //
	  VaultTrace.println("  INFO: NOT Transaction master Vault client.");
	  VaultTrace.println("        Call TRANSACTION MASTER to retrieve UserSessionOID.");
  
	  // Without a provider, the master is reached through the marker, host and port held by this
	  // session. The context OId goes with the request only when it is non-null and non-empty.
	  if(null == iIServerTokenProvider)
	  {
	    VaultTrace.println("  INFO: iIServerTokenProvider is null.");
	    VCTMCallClientImpl vctmCallClientImpl = getVCTMCallClientImpl();
	    vctmCallClientImpl.connect(_TransactionMasterServerMarker,
					_TransactionMasterHostName,
					_TransactionMasterListenPort);

	    if(null != iIContextOId && iIContextOId.length > 0)
	    {
	        theVaultClientOId = vctmCallClientImpl.getUserSession(iVaultAliasName, getOId(), iIContextOId);
	    }
	    else
	    {
	        theVaultClientOId = vctmCallClientImpl.getUserSession(iVaultAliasName, getOId());
	    }
	  }
	  else
	  {
	      VaultTrace.println("  INFO: iIServerTokenProvider is not null.");
              // With a provider, both the connection and the context OId for the request come from
              // the provider, and iIContextOId is not used for this call. It is still stored on
              // the new session and sent to createVSUserSession.
              byte[] contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
              String contextOIdStr = VaultServices.seqToString(contextOId);
              VaultTrace.println("  INFO CATlet context OId: <"+contextOIdStr+">");
              VCTMCallClientImpl vctmCallClientImpl = getVCTMCallClientImpl();
              vctmCallClientImpl.connect(iIServerTokenProvider);
              if (contextOId == null || contextOId.length <= 0)
            	  theVaultClientOId = vctmCallClientImpl.getUserSession(iVaultAliasName, getOId());
              else
            	  theVaultClientOId = vctmCallClientImpl.getUserSession(iVaultAliasName, getOId(), contextOId);
	  }
	}
	else
	{
	  // We are in the TM.
	  //
	  VaultTrace.println("  INFO: Transaction master Vault client.");
  
	  // A caller-given OId is kept, and only a missing one is made, in the same two ways as the
	  // session OId in the constructors.
	  if (theVaultClientOId == null)
	  {
	    // create session OId
	    if (false == ENOVIVaultSessionFactory._isInBrowser)
	    {
	      VaultTrace.println("  INFO: not running in a browser.");
	      theVaultClientOId = new byte[16];
	      OID.getOID(theVaultClientOId);
	    }
	    else
	    {
	      VaultTrace.println("  INFO: running in a browser.");
	      theVaultClientOId = VAULTUUID.getOId();
	    }
	  }
        VaultTrace.println("  User Session OID: <"+VaultServices.seqToString(theVaultClientOId)+">");
      }

      // call the write factory to create the user session on the server
      theVaultClientOId = factoryRMI.createVSUserSession(theVaultClientOId, iVaultAliasName,
                                                         iIContextOId, isMultiUser,
                                                         this._TransactionMasterServerMarker ,
                                                         this._TransactionMasterHostName,
                                                         this._TransactionMasterListenPort,
                                                         this._TransactionMaster,
                                                         user, password, roleId);

      // create RMI objects

      VSUserSessionRMI readRMI  = null;
      // The value from createVSUserSession has replaced the local or master-supplied OId, so the
      // session takes whatever the server returned.
      VSUserSessionRMI writeRMI = null;
      readRMI = new VSUserSessionRMI(readComImpl);
      // The read and write RMI objects share one instance exactly when the connections are the
      // same object.
      if (writeComImpl == readComImpl)
      {
	VaultTrace.println("  INFO: COMWrite == COMRead.");
	// The read and write RMI objects are one instance exactly when the connection objects are one
	// instance.
	writeRMI=readRMI;
      }
      else
      {
	VaultTrace.println("  INFO: COMWrite != COMRead.");
	writeRMI = new VSUserSessionRMI(writeComImpl);
      }
      
      // The session object is made only after the server accepted the creation, so a failing
      // createVSUserSession leaves nothing new in the table.
      vaultUserSession = new VaultUserSession();

      // Both OIds are set directly before init, and _ContextOId may be null when no context was
      // given.
      vaultUserSession._OId            = theVaultClientOId;
      vaultUserSession._ContextOId     = iIContextOId;

      vaultUserSession.init(this, iVaultAliasName,
			    vaultLocator.getReadName(), vaultLocator.getReadHost(),
			    vaultLocator.getReadPort(),
			    readRMI,
			    vaultLocator.getWriteName(), vaultLocator.getWriteHost(),
			    vaultLocator.getWritePort(),
			    writeRMI);

      VaultTrace.println("  INFO: VaultUserSession init done.");
  
      String name = null;
      // The key matches the one getUserSession builds: context OId text followed by the alias, or
      // the alias alone. For example, text c1 with alias Docs gives c1Docs. The same string
      // becomes the session's name, which removeUserSession uses to find the entry.
      if (null != ContextOIdStr)
	name = ContextOIdStr + iVaultAliasName; 
      else
	name = iVaultAliasName;

      // put replaces any session already stored under this key without ending it.
      vaultUserSession.setName(name);
      // add VaultUserSession in the collection.
      _VaultUSColl.put(name, vaultUserSession);
      }// end try
      catch ( ENOVIVaultError err )
      {
	VaultTrace.println("ERROR: ENOVIVaultError: <createUserSession failed>: <"+err.getMessage()+">");
	throw err;
      }

      // Reached only after the put above succeeded, so the returned session is non-null and
      // already in _VaultUSColl.
      return vaultUserSession;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::internalCreateUserSession()");
    }
  }




  /**
   * getUserSession
   */
  public ENOVIVaultUserSession
    getUserSession(String iVaultAliasName, ServerTokenProvider IIServerTokenProvider)
					 throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(AliasName, ServerTokenProvider)");

    byte[]           ByteCtxt         = null;

    try
    {
      if (null == iVaultAliasName)
      {
	VaultTrace.println("ERROR: getUserSession: VaultAliasName parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: VaultAliasName parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      if (null == IIServerTokenProvider)
      {
	VaultTrace.println("ERROR: getUserSession: iIServerTokenProvider parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: iIServerTokenProvider parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      // No master check on this path. Alias, provider and the provider's context OId must all be
      // non-null before the lookup.
      ByteCtxt = VaultServices.getCATCtxtOId(IIServerTokenProvider);
      if (null == ByteCtxt)
      {
	VaultTrace.println("ERROR: getUserSession: ContextOId parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: ContextOId parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      // Request TM 
      return getUserSession(null, iVaultAliasName, ByteCtxt, IIServerTokenProvider);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getUserSession(AliasName, ServerTokenProvider)");
    }
  }



  /**
   * getUserSession
   */
  public ENOVIVaultUserSession
    getUserSession(String iVaultAliasName, byte[] iIContextOId)
					 throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(AliasName, ContextOId)");

    try
    {
      // Master only. Unlike bindDocument(byte[], byte[]), this accepts an empty context array and
      // refuses only null.
      if (false == _TransactionMaster)
      {
	VaultTrace.println("ERROR: getUserSession: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: getUserSession: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      if (null == iVaultAliasName)
      {
	VaultTrace.println("ERROR: getUserSession: VaultAliasName parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: VaultAliasName parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      if (null == iIContextOId)
      {
	VaultTrace.println("ERROR: getUserSession: ContextOId parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: ContextOId parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      // A null provider is passed, which the master path of internalCreateUserSession only traces.
      return getUserSession(null, iVaultAliasName, iIContextOId, null);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getUserSession(AliasName, ContextOId)");
    }
  }



  /**
   * This method search first if a VaultUserSession object which match 'iVaultAliasName'
   * is already stored in the collection. If it's already stored it's returned. Otherwise, 
   * the method createUserSession is called.
   *
   */
  public ENOVIVaultUserSession getUserSession(byte[]  iUserSessionOId, String  iVaultAliasName,
					      byte[]  iContextOId, ServerTokenProvider iIServerTokenProvider)
                              		     throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(VaultUserSessionOId, AliasName, ContextOId, ServerTokenProvider)");
    try {
    // Adds a null multi-user value, so the VaultClient_MultiUser property decides if a session has
    // to be created.
    return ( getUserSession(iUserSessionOId, iVaultAliasName, iContextOId, iIServerTokenProvider, null) );
    }// End of try
    finally {
    VaultTrace.endMethod(JavaClassHandle+"::getUserSession(AliasName, ContextOId)");
    }
  }//End of Proxy


  public ENOVIVaultUserSession getUserSession(byte[]  iUserSessionOId, String  iVaultAliasName,
					      byte[]  iContextOId, ServerTokenProvider iIServerTokenProvider, String iMultiUser)
                              		     throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(VaultUserSessionOId, AliasName, ContextOId, ServerTokenProvider, IsMultiUser)");
    try {
    // Adds null user and password and role -1; only the protected createUserSession passes such
    // values on to the server.
    return ( getUserSession(iUserSessionOId, iVaultAliasName, iContextOId, iIServerTokenProvider, iMultiUser, null, null, -1) );
    }
    finally {
    VaultTrace.endMethod(JavaClassHandle+"::getUserSession(AliasName, ContextOId)");
    }
  }


  public ENOVIVaultUserSession getUserSession(byte[]  iUserSessionOId, String  iVaultAliasName,
					      byte[]  iContextOId, ServerTokenProvider iIServerTokenProvider, String iMultiUser,
					      String usr, String pass, int role)
                              		     throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(VaultUserSessionOId, AliasName, ContextOId, ServerTokenProvider, IsMultiUser)");

    VaultUserSession	vaultUserSession = null;
    String		ContextOIdStr    = null;
    String		key              = null;
    
    try
    {
      if (null != iUserSessionOId)
      {
	String UserSessionOIdStr = VaultServices.seqToString(iUserSessionOId);
	VaultTrace.println("  VaultUserSessionOId : <"+UserSessionOIdStr+">");
      }
      else
      {
	VaultTrace.println("  VaultUserSessionOId parameter is null.");
      }

      if (null == iVaultAliasName)
      {
	VaultTrace.println("ERROR: getUserSession: VaultAliasName parameter is null.");
	throw new ENOVIVaultError("ERROR: getUserSession: VaultAliasName parameter is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }
      VaultTrace.println("  VaultAliasName      : <"+iVaultAliasName+">");

      if (null != iContextOId)
      {
	ContextOIdStr = VaultServices.seqToString(iContextOId);
	VaultTrace.println("  ContextOId          : <"+ContextOIdStr+">");
      }
      else
      {
	VaultTrace.println("  ContextOId parameter is null.");
      }

      // get user session
      if (_VaultUSColl == null)
      {
	  // With no table, as after close or closeProxy, no lookup is done and creation is tried
	  // directly.
	  vaultUserSession = createUserSession(iUserSessionOId, iContextOId, iVaultAliasName, iIServerTokenProvider, iMultiUser, usr, pass,  role);
      }
      else
      {
	// iUserSessionOId plays no part in the lookup. A session already stored under the key is
	// returned even if its OId differs, and the OId is used only when a new session is made.
	if (null != ContextOIdStr)
	  key = ContextOIdStr + iVaultAliasName; 
	else
	  key = iVaultAliasName;

	// A hit is returned as it is; iMultiUser, usr, pass and role are ignored for it.
	vaultUserSession = (VaultUserSession)_VaultUSColl.get(key);
	if (null == vaultUserSession)
	  vaultUserSession = createUserSession(iUserSessionOId, iContextOId, iVaultAliasName, iIServerTokenProvider, iMultiUser, usr, pass,  role);
      }

      if (null == vaultUserSession)
      {
	VaultTrace.println("ERROR: getUserSession: VaultUserSession reference is null!!!");
	throw new ENOVIVaultError("ERROR: getUserSession: VaultUserSession reference is null!!!",
				  ENOVIVaultError.VAULT_E_ERROR);
      }

      return (vaultUserSession);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getUserSession(VaultUserSessionOId, AliasName, ContextOId)");
    }
  }




  /**
   * getUserSession
   */
  public ENOVIVaultUserSession getUserSession(String iVaultAliasName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(String)");

    try {
    // No context and no provider: the key is the alias alone. On a non-master, a new session is
    // requested from the master by the stored marker, host and port.
    return getUserSession(null, iVaultAliasName, null, null);
    }
    finally {
    VaultTrace.endMethod(JavaClassHandle+"::getUserSession(String)");
    }
  }



  /**
   * getUserSession
   */
  public ENOVIVaultUserSession getUserSession(byte[] iUserSessionOId, String iVaultAliasName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getUserSession(byte, String)");

    try {
    // Like getUserSession(String), but a newly made session starts from iUserSessionOId on the
    // master. A non-master replaces it with the OId the master returns.
    return getUserSession(iUserSessionOId, iVaultAliasName, null, null);
    }
    finally {
    VaultTrace.endMethod(JavaClassHandle+"::getUserSession(byte, String)");
    }
  }




  /**
   * endUserSession
   */
  public void endUserSession(ENOVIVaultUserSession iUserSession) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::endUserSession(ENOVIVaultUserSession)");

    try
    {
      // Always asks for the server call, which happens on the master, and asks it to end the
      // session as well.
      endUserSession(iUserSession, true);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::endUserSession(ENOVIVaultUserSession)");
    }
  }


  /**
   * endUserSession
   */
  public void endUserSession(ENOVIVaultUserSession iUserSession, boolean end ) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::endUserSession(ENOVIVaultUserSession, boolean)");

    try
    {
      // end sets the server's end_session flag; the server call itself is always requested,
      // subject to the master role.
      removeUserSession(iUserSession, true, end);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::endUserSession(ENOVIVaultUserSession, boolean)");
    }
  }


  /**
   * getProperty
   */
  public String getProperty(String iPropertyName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getProperty(String)");

    try
    {
      // Instance access to the static properties. _Properties must already be set, as initProperty
      // does.
      return _Properties.getProperty(iPropertyName);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getProperty(String)");
    }
  }



  /////////////////////////////////////////
  //
  // Static methods
  //
  // initProperty loads the client properties on first use.
  //
  public synchronized static String initProperty(String iPropertyName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::initProperty(String)");

    String propertyValue = null;

    try
    {
      VaultTrace.println("  INFO: Input property name: <"+iPropertyName+">");
      // init properties if necessary
      if (_Properties == null)
      {
	// The method is synchronized on the class, so concurrent first calls build a single
	// VaultProperties. getVaultAliasNames and getDefaultAliasName share the same class lock.
	_Properties = new VaultProperties(null, null, "client");
      }
      else
      {
	VaultTrace.println("  INFO: properties init already done.");
      }

      // get value
      propertyValue = _Properties.getProperty(iPropertyName);

      VaultTrace.println("  INFO: Output property value: <"+propertyValue+">");

      return propertyValue;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::initProperty(String)");
    }
  }


  /**
   * abort
   */
  public void abort(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::abort(ServerTokenProvider)");

    byte[] contextOId     = null;
    
    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // The provider is queried before abort(byte[]) makes its master check, so a non-master still
      // reads the context OId first.
      abort(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::abort(ServerTokenProvider)");
    }
  }


  /**
   * abort
   */
  public void abort(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::abort(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: abort: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: abort: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");

      // abort the user sessions of the given context
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());

	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // Aborted sessions stay in _VaultUSColl; only matching context text selects them.
	    vaultUserSession.abort();
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <abort failed>: <"+err.getMessage()+">");
	  // The first failing abort ends the walk and is rethrown, so later matching sessions are not
	  // aborted.
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::abort(CATCtxtOId)");
    }
  }


  /**
   * abort
   */
  public void abort() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::abort");

    VaultUserSession vaultUserSession = null;
    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: abort: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: abort: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      vaultUSEnumeration = _VaultUSColl.elements();

      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  // Every session is aborted regardless of context, in the table's enumeration order.
	  vaultUserSession.abort();
	}
	catch (ENOVIVaultError err)
	{	
	  VaultTrace.println("ERROR: ENOVIVaultError: <abort failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::abort");
    }
  }




  /**
   * prepare
   */
  public void prepare(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::prepare(ServerTokenProvider)");

    byte[] contextOId     = null;
    
    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // Delegates; the master check happens in prepare(byte[]) after the provider lookup.
      prepare(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::prepare(ServerTokenProvider)");
    }
  }


  /**
   * prepare
   */
  public void prepare(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::prepare(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: prepare: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: prepare: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // get CATlet Context OId
      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");

      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());

	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // Hashtable enumeration order, not creation order, decides which matching sessions get
	    // prepared before a failure stops the walk.
	    vaultUserSession.prepare();
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <prepare failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::prepare(CATCtxtOId)");
    }
  }

  /**
   * prepare
   */
  public void prepare() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::prepare");

    VaultUserSession vaultUserSession     = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      VaultTrace.println("  INFO: Vault Session OId: <"+VaultServices.seqToString(_OId)+">");

      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: prepare: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: prepare: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // The count is traced before the walk. After a failure it shows how many sessions were in
      // scope, not how many were prepared.
      VaultTrace.println("Number of User session to prepare: <"+_VaultUSColl.size()+">");

      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  // Every session is prepared whatever its context, and the first failure is rethrown
	  // unchanged.
	  vaultUserSession.prepare();
	}
	catch (ENOVIVaultError err)
	{
	  vaultUserSession = null;

	  VaultTrace.println("ERROR: ENOVIVaultError: <prepare failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::prepare");
    }
  }




  /**
   * unPrepare implementation 
   */
  public void unPrepare(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::unPrepare(ServerTokenProvider)");

    byte[] contextOId     = null;
    
    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // Delegates; the master check happens in unPrepare(byte[]).
      unPrepare(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::unPrepare(ServerTokenProvider)");
    }
  }


  /**
   * unPrepare implementation method
   */
  public void unPrepare(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::unPrepare(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: unPrepare: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: unPrepare: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // get CATlet Context OId
      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");

      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());

	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // Only sessions whose context text equals the given one are unprepared, and the first
	    // failure stops the rest.
	    vaultUserSession.unPrepare();
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <unPrepare failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::unPrepare(CATCtxtOId)");
    }
  }


  /**
   * unPrepare implementation method
   */
  public void unPrepare() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::unPrepare");

    VaultUserSession vaultUserSession     = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: unPrepare: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: unPrepare: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  // Every session is unprepared regardless of context, stopping at the first error.
	  vaultUserSession.unPrepare();
	}
	catch (ENOVIVaultError err)
	{
	  vaultUserSession = null;

	  VaultTrace.println("ERROR: ENOVIVaultError: <unPrepare failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::unPrepare");
    }
  }




  /**
    * commit
    */
  public void commit(ServerTokenProvider iIServerTokenProvider) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::commit(ServerTokenProvider)");

    byte[] contextOId     = null;
    
    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // Delegates; the master check happens in commit(byte[]) after the provider has been queried.
      commit(contextOId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::commit(ServerTokenProvider)");
    }
  }


  /**
    * commit
    */
  public void commit(byte[] contextOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::commit(CATCtxtOId)");

    VaultUserSession vaultUserSession     = null;
    String           currentContextOIdStr = null;
    String           contextOIdStr        = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: commit: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: commit: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      contextOIdStr = VaultServices.seqToString(contextOId);
      VaultTrace.println("  INFO: CATlet context OId: <"+contextOIdStr+">");

      // commit the user sessions of the given context
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession     = (VaultUserSession)vaultUSEnumeration.nextElement();
	  currentContextOIdStr = VaultServices.seqToString(vaultUserSession.getCATCtxtOId());

	  if ( true == contextOIdStr.equals(currentContextOIdStr) )
	  {
	    // Commits only sessions of the given context. Once one commit fails, later matching
	    // sessions stay uncommitted, while earlier ones stay committed.
	    vaultUserSession.commit();
	  }
	}
	catch (ENOVIVaultError err)
	{
	  VaultTrace.println("ERROR: ENOVIVaultError: <commit failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::commit(CATCtxtOId)");
    }
  }


  /**
    * commit
    */
  public void commit() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::commit");

    VaultUserSession vaultUserSession     = null;

    Enumeration	     vaultUSEnumeration = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: commit: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: commit: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }
      vaultUSEnumeration = _VaultUSColl.elements();
      while ( vaultUSEnumeration.hasMoreElements()==true )
      {
	vaultUserSession = null;
	try
	{
	  vaultUserSession = (VaultUserSession)vaultUSEnumeration.nextElement();
	  // Every session is committed in enumeration order. A failure leaves sessions before it
	  // committed and those after it untouched.
	  vaultUserSession.commit();
	}
	catch (ENOVIVaultError err)
	{
	  vaultUserSession = null;

	  VaultTrace.println("ERROR: ENOVIVaultError: <commit failed>: <"+err.getMessage()+">");
	  throw err;
	}
      }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::commit");
    }
  }


  // STATIC METHODS
  //


  /** getVaultAliasNames
   *    return the configured Vault Alias Names
   *  static method.
   *  there is only one properties instance.
   */
  public static synchronized Enumeration getVaultAliasNames() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getVaultAliasNames");

    Enumeration propertiesKeysEnum            = null;
    Hashtable   htAlias               = new Hashtable();
    String      tmpPropertyName       = null;
    StringTokenizer propertyTokenizer = null;
    String      propertyToken         = null;
    String      aliasPropertyName     = null;

    int status=0;

    try
    {
      // get all propertyNames
      propertiesKeysEnum = _Properties.propertyNames();

      // Each key runs a small state machine. State 0 waits for a VaultClient token, and state 1
      // takes the next token as the alias start. State 2 appends further tokens with underscores
      // until ReadVaultServerName or WriteVaultServerName, which records the alias. For example,
      // VaultClient_My_Vault_WriteVaultServerName gives My, then My_Vault, then records My_Vault.
      while ( propertiesKeysEnum.hasMoreElements() == true )
      {
	tmpPropertyName   = (String)propertiesKeysEnum.nextElement();

	// StringTokenizer skips empty tokens, so VaultClient__A_ReadVaultServerName gives alias A, the
	// same as with one underscore.
	propertyTokenizer = new StringTokenizer(tmpPropertyName, "_");

	status=0;
	aliasPropertyName=null;
	// alias names are taken from VaultClient_<alias>_ReadVaultServerName
	// and VaultClient_<alias>_WriteVaultServerName
	while (propertyTokenizer.hasMoreElements() == true)
	{
	  propertyToken = propertyTokenizer.nextToken();
	  // VaultClient need not be the first token, because any tokens before it are skipped while in
	  // state 0.
	  if ( status == 0 )
	  {
	    if ( (propertyToken.equals("VaultClient")) )
	    {
	      status=1;
	    }
	  }
	  else if ( status == 1 )
	  {
	    status=2;
	    aliasPropertyName=propertyToken;
	  }
	  else if ( status == 2 )
	  {
	    if ( (propertyToken.equals("ReadVaultServerName"))
	      || (propertyToken.equals("WriteVaultServerName")) )
	    {
	      if (null != aliasPropertyName)
	      {
		// The Hashtable keeps one entry per alias, so Read and Write keys for the same alias yield
		// one name.
		htAlias.put(aliasPropertyName, aliasPropertyName);
	      }
	    }
	    else
	    {
	      if (null != aliasPropertyName)
		aliasPropertyName+="_"+propertyToken;
	    }
	  }
	}
	propertyToken = null;
      }
      // Keys that never reach a Read or Write token, such as VaultClient_DefaultAliasName, add
      // nothing. The names come back in Hashtable order, not property order.
      return htAlias.elements();
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getVaultAliasNames");
    }
  }


  /** getDefaultAliasName
   *    return the configured Vault Default Alias Name.
   *  static method.
   *  there is only one properties instance.
   */
  public static synchronized String getDefaultAliasName() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getDefaultAliasName");

    String  DefaultAliasName  = null;

    try
    {
      // get the default alias name property
      DefaultAliasName = _Properties.getProperty("VaultClient_DefaultAliasName");
      // A missing property is an error rather than a null result.
      if (null == DefaultAliasName)
      {
	// error
	VaultTrace.println("  ERROR: getDefaultAliasName: <NO DefaultAliasName in property>");
	throw new ENOVIVaultError("ERROR: getDefaultAliasName: <NO DefaultAliasName in property>",
	  			  ENOVIVaultError.VAULT_E_ERROR);
      }

      return DefaultAliasName;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getDefaultAliasName");
    }

  }






  // ===========================================================================
  // Shuts down the vault server of the given alias
  //===========================================================================

  public void shutdown(String vaultAliasName, int iCatiaId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::shutdown(String, int)");

    VaultLocator vaultLocator              = null;

    //
    try
    {
      // test if this is the transaction master
      if (true != _TransactionMaster)
      {
	// The refusal here uses VAULT_E_ERROR, not the VAULT_E_NOTRANSACTION code of the transaction
	// methods.
	VaultTrace.println("ERROR: shutdown: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: shutdown: Transaction is not MASTER!!!",
				ENOVIVaultError.VAULT_E_ERROR);
      }
      vaultLocator = getVaultLocator(vaultAliasName);
      if (vaultLocator == null)
      {
	// error
	VaultTrace.println("ERROR: shutdown: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!");
	throw new ENOVIVaultError("ERROR: shutdown: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!",
				  ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME);
      }
      // Only the server names are compared here, while isAliasCached also compares host and port.
      // An alias whose read and write names differ is refused with VAULT_E_CACHED.
      if ( (vaultLocator.getReadName()).equals(vaultLocator.getWriteName()) == false )
      {
	// error
	VaultTrace.println("ERROR: shutdown: <VAULT_E_CACHED>!!!");
	throw new ENOVIVaultError("ERROR: shutdown: <VAULT_E_CACHED>!!!",
				  ENOVIVaultError.VAULT_E_CACHED);
      }
      // The request goes to the write endpoint, which by this point has the same name as the read
      // one.
      shutdown(vaultLocator.getWriteName(), vaultLocator.getWriteHost(), 
	       vaultLocator.getWritePort(), iCatiaId);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::shutdown(String, int)");
    }
  }

  public void shutdown(String vaultName, String vaultHostName, int vaultPort, int iCatiaId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::shutdown(String, String, int, int)");

    VaultClientComImpl useComImpl        = null;
    VSUserSessionFactoryRMI factoryRMI   = null;

    // NEWIDLV5R8
    String newIDLPropSet      = null;
    boolean newIDLV5R8     = true; // default=on

    try {
    // test if this is the transaction master
    if (true != _TransactionMaster)
    {
      // Checked again so that a direct call to this overload is also held to the master role. The
      // message goes to System.err.
      System.err.println("ERROR: shutdown: Transaction is not MASTER!!!");
      throw new ENOVIVaultError("ERROR: shutdown: Transaction is not MASTER!!!",
				ENOVIVaultError.VAULT_E_ERROR);
    }
    // NEWIDLV5R8
    newIDLPropSet = getProperty("VaultClient_NewIDLV5R8");
    // Same rule as in internalCreateUserSession: only false in any case turns the flag off.
    if ( (null != newIDLPropSet) && (true == newIDLPropSet.toUpperCase().equals("FALSE")) )
    {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <false>");
	newIDLV5R8=false;
    }
    else
    {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <true>");
	newIDLV5R8=true;
    }
    // COM use connection point
    useComImpl = VaultClientComImpl.getVCComImplInstance(vaultName,
							vaultHostName,
							vaultPort, newIDLV5R8);
    // One connection serves both roles here, so both flags are set. The addref is matched by the
    // release below.
    useComImpl._IsForRead = true;
    useComImpl._IsForWrite = true;
    useComImpl.addref();

    // call factory objects
    factoryRMI = new VSUserSessionFactoryRMI();
    factoryRMI.init(useComImpl);
    try {
    // release sits in a finally block, so the reference taken by addref is given back even when
    // shutdown throws. addref runs before this try, so release never runs without it.
    factoryRMI.shutdown(_OId, iCatiaId);
    }
    finally {
    useComImpl.release();
    }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::shutdown(String, String, int, int)");
    }
  }


  // ===========================================================================
  // Reloading the server properties
  //===========================================================================

  public void reloadProperties(String vaultAliasName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::reloadProperties(String)");

    VaultLocator vaultLocator              = null;
    // test if this is the transaction master
    try {
    // Same master check as shutdown, with VAULT_E_ERROR as the code.
    if (true != _TransactionMaster)
    {
      VaultTrace.println("ERROR: reloadProperties: Transaction is not MASTER!!!");
      throw new ENOVIVaultError("ERROR: reloadProperties: Transaction is not MASTER!!!",
                                ENOVIVaultError.VAULT_E_ERROR);
    }
    vaultLocator = getVaultLocator(vaultAliasName);
    if (vaultLocator == null)
    {
      // error
      VaultTrace.println("ERROR: reloadProperties: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!");
      throw new ENOVIVaultError("ERROR: reloadProperties: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!",
                                ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME);
    }
    // As in shutdown, only names are compared, and differing names give VAULT_E_CACHED.
    if ( (vaultLocator.getReadName()).equals(vaultLocator.getWriteName()) == false )
    {
      // error
      VaultTrace.println("ERROR: reloadProperties: <VAULT_E_CACHED>!!!");
      throw new ENOVIVaultError("ERROR: reloadProperties: <VAULT_E_CACHED>!!!",
                                ENOVIVaultError.VAULT_E_CACHED);
    }
    // The reload request goes to the write endpoint.
    reloadProperties(vaultLocator.getWriteName() , vaultLocator.getWriteHost(),
                     vaultLocator.getWritePort());
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::reloadProperties(String)");
    }
  }

  public void reloadProperties(String vaultName, String vaultHostName, int vaultPort) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::reloadProperties(String, String, int)");

    VaultClientComImpl useComImpl        = null;
    VSUserSessionFactoryRMI factoryRMI   = null;

    // NEWIDLV5R8
    String newIDLPropSet      = null;
    boolean newIDLV5R8     = true; // default=on
    try {
    // test if this is the transaction master
    if (true != _TransactionMaster)
    {
      VaultTrace.println("ERROR: reloadProperties: Transaction is not MASTER!!!");
      throw new ENOVIVaultError("ERROR: reloadProperties: Transaction is not MASTER!!!",
                                ENOVIVaultError.VAULT_E_ERROR);
    }
    // NEWIDLV5R8
    newIDLPropSet = getProperty("VaultClient_NewIDLV5R8");
    // Only false in any case turns the flag off.
    if ( (null != newIDLPropSet) && (true == newIDLPropSet.toUpperCase().equals("FALSE")) )
    {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <false>");
	newIDLV5R8=false;
    }
    else
    {
	VaultTrace.println("  INFO: VaultClient_NewIDLV5R8 value: <true>");
	newIDLV5R8=true;
    }
    // COM use connection point
    useComImpl = VaultClientComImpl.getVCComImplInstance(vaultName,
                                                             vaultHostName,
                                                             vaultPort, newIDLV5R8);
    // Both role flags go on one connection, and the addref is balanced by the release in the
    // finally below.
    useComImpl._IsForRead = true;
    useComImpl._IsForWrite = true;
    useComImpl.addref();

    // call factory objects
    factoryRMI = new VSUserSessionFactoryRMI();
    factoryRMI.init(useComImpl);
    try {
    // The session OId is sent with the request, and release runs whether or not it throws.
    factoryRMI.reloadProperties(_OId);
    }
    finally {
    useComImpl.release();
    }
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::reloadProperties(String, String, int)");
    }
  }

  // setName
  public void setName(String iName)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setName(String)");
    try
    {
      // Only changes the stored name, which is not a key of any table in this class.
      _SessionName = iName;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setName(String)");
    }
  }

  // getName
  public String getName()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getName()");
    try
    {
      return _SessionName;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getName()");
    }
  }

  public void setIsContextOIdFlag(boolean iValue)
  {
    VaultTrace.beginMethod(JavaClassHandle+"::setIsContextOIdFlag(boolean)");
    try
    {
      _IsContextOIdON = iValue;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::setIsContextOIdFlag(boolean)");
    }
  }

  public boolean IsContextOIdFlag()
  {
    VaultTrace.beginMethod(JavaClassHandle+"::IsContextOIdFlag(boolean)");
    try
    {
      return _IsContextOIdON;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::IsContextOIdFlag(boolean)");
    }
  }

  public boolean isDocumentCached(byte[] iDocId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::isDocumentCached");
    boolean bIsCached = false;
    VaultURL vaultURL = null;

    try {
      vaultURL = new VaultURL();
      // Only the alias part of the URL is used. A URL without an alias gives false, with no error.
      vaultURL.fromURL(iDocId);

      // get Vault Alias Name
      VaultTrace.println("  INFO: Vault Alias Name: <"+vaultURL._Alias+">");
      if (null != vaultURL._Alias)
      {
        // An alias that cannot be resolved makes isAliasCached throw
        // VAULT_E_UNKNOWNVAULTALIASNAME, which passes through.
        bIsCached = isAliasCached(vaultURL._Alias);
      }

      vaultURL   = null;
      return bIsCached;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::isDocumentCached");
    }
  }

  public boolean isAliasCached(String iVaultAliasName) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::isAliasCached");
    boolean bIsCached = false;
    VaultLocator vaultLocatorAlias = null;

    try {

        VaultTrace.println("  INFO: Vault Alias Name: <"+iVaultAliasName+">");

        // A fresh locator is built from properties on each call, so a property change shows on the
        // next call.
        vaultLocatorAlias = getVaultLocator(iVaultAliasName);
        if (vaultLocatorAlias == null)
        {
          // error
          VaultTrace.println("ERROR: isAliasCached: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!");
          throw new ENOVIVaultError("ERROR: isAliasCached: <VAULT_E_UNKNOWNVAULTALIASNAME>!!!",
                                    ENOVIVaultError.VAULT_E_UNKNOWNVAULTALIASNAME);
        }
        // the alias is cached when read and write servers differ
        if ( ((vaultLocatorAlias.getReadName()).equals(vaultLocatorAlias.getWriteName()) == false)
          || ((vaultLocatorAlias.getReadHost()).equals(vaultLocatorAlias.getWriteHost()) == false)
          || ((vaultLocatorAlias.getReadPort()==vaultLocatorAlias.getWritePort()) == false) )
        {
          // One difference is enough: same names and hosts with ports 1 and 2 count as cached.
          bIsCached = true;
        }


      return bIsCached;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::isAliasCached");
    }
  }

  public boolean isCacheUsed() throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::isCacheUsed");
    boolean eRes = false;
    Enumeration vAlias = null;
    String strAlias = null;

    try {

      // Aliases come from the property keys, so a session with no such keys reports no cache use.
      vAlias = getVaultAliasNames();

      if(null != vAlias)
      {
	// The loop stops at the first cached alias, so later aliases are not resolved or checked.
	while(vAlias.hasMoreElements() && false == eRes)
	{
	  strAlias = (String) vAlias.nextElement();
	  if (null != strAlias)
	  eRes = isAliasCached(strAlias);
	}
      }
      return eRes;
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::isCacheUsed");
    }
  }

  public Vector getDocsCacheInfo(Vector iDocIds, 
				 ServerTokenProvider iIServerTokenProvider,
				 Vector eCacheInfos) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getDocsCacheInfo(ServerTokenProvider)");

    byte[] contextOId     = null;
    Vector eDocsCacheInfo = null;

    try
    {
      // extract context OId
      contextOId = VaultServices.getCATCtxtOId(iIServerTokenProvider);
      // No master check and no length check on this path; the provider's context OId and the
      // provider are passed on.
      eDocsCacheInfo = getDocsCacheInfo(iDocIds, iIServerTokenProvider, contextOId, eCacheInfos);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getDocsCacheInfo(ServerTokenProvider)");
    }
    // Returns the URL vector from the implementation, while eCacheInfos has been filled in place.
    return eDocsCacheInfo;
  }

  public Vector getDocsCacheInfo(Vector iDocIds, byte[] iIContextOId,
				 Vector eCacheInfos) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getDocsCacheInfo(CATCtxtOId)");

    Vector eDocsCacheInfo = null;

    try
    {
      // test if this is the transaction master
      if (!_TransactionMaster)
      {
	VaultTrace.println("ERROR: getDocsCacheInfo: Transaction is not MASTER!!!");
	throw new ENOVIVaultError("ERROR: getDocsCacheInfo: Transaction is not MASTER",
			      ENOVIVaultError.VAULT_E_NOTRANSACTION);
      }

      // An empty context array is refused before any document is parsed.
      if (iIContextOId.length <= 0)
      {
	VaultTrace.println("ERROR: getDocsCacheInfo: Bad input parameter!!!");
	throw new ENOVIVaultError("ERROR: getDocsCacheInfo: Bad input parameter",
				  ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
      }
      // The provider is null here, which the master path of internalCreateUserSession only traces.
      eDocsCacheInfo = getDocsCacheInfo(iDocIds, null, iIContextOId, eCacheInfos);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getDocsCacheInfo(CATCtxtOId)");
    }
    return eDocsCacheInfo;
  }

  public Vector getDocsCacheInfo(Vector iDocIds, ServerTokenProvider iIServerTokenProvider,
				 byte[] iIContextOId, Vector eCacheInfos) throws ENOVIVaultError
  {
    VaultTrace.beginMethod(JavaClassHandle+"::getDocsCacheInfo implementation begin");

    Vector vDocIds = new Vector();
    String listedAlias = null, alias = null;
    boolean bCached=false;
    VaultCacheInfo eCacheInfo = null;
    VaultUserSession vaultUserSession    = null;
    int i=0, j=0, iAliasSize=0, iSize=0, iSizeInfo=0;
    Vector vAlias = null;
    byte[] docId = null;
    byte[] ODocId = null;
    String strIsAlreadyInserted = null;
    String docAlias = null;
    byte[] urlOId = null;
    // One VaultURL is reused for every parse, and each fromURL call overwrites _Alias and _OId.
    VaultURL vaultURL = new VaultURL();
    Vector vDocsCacheInfo = null;
    Vector vObj = null;

    try {
      // collect the distinct aliases of the documents
      vAlias = new Vector();
      iSize = iDocIds.size();
      // First pass: collects the distinct aliases in first-seen order with a linear scan.
      // Documents with aliases A, B, A give [A, B].
      for(i=0; i<iSize; i++)
      {
	docId = (byte[]) iDocIds.elementAt(i);
	vaultURL.fromURL(docId);
	alias = vaultURL._Alias;

	strIsAlreadyInserted = null;
	iAliasSize = vAlias.size();
	for(j=0; j<iAliasSize; j++)
	{
	  listedAlias = (String) vAlias.elementAt(j);
	  if(true == alias.equals(listedAlias))
	  {
	    strIsAlreadyInserted = alias;
	    break;
	  }
	}
	if(null == strIsAlreadyInserted)
	vAlias.addElement(alias);
      }

      if(null != vAlias)
      {
	iAliasSize = vAlias.size();
	for(i=0; i<iAliasSize; i++)
	{
	// for

	alias = (String) vAlias.elementAt(i);
	vObj = new Vector();

	// Second pass: each alias rescans every URL. Documents of a cached alias are gathered by bare
	// OId for one query. Documents of an uncached alias get a state 1 entry with the full URL at
	// once. isDocumentCached depends only on the alias, so within one alias either all documents
	// are queried or none are.
	for(j=0; j<iSize; j++)
	{
	  docAlias = null;
	  ODocId = (byte[]) iDocIds.elementAt(j);
	  vaultURL.fromURL(ODocId);
	  docAlias = vaultURL._Alias;
	  urlOId = vaultURL._OId;

	  if(null != docAlias && null != alias && true == alias.equals(docAlias))
	  {
	    bCached = isDocumentCached(ODocId);
	    if(true == bCached)
	    {
	    vObj.addElement(urlOId);
	    }
	    else
	    {
	      eCacheInfo = null;
	      eCacheInfo = new VaultCacheInfo();
	      if (null != eCacheInfo)
	      {
		eCacheInfo._DocId = ODocId;
		// State 1 is set here directly, with no server call, for documents of an uncached alias.
		eCacheInfo._DocState = 1;
		eCacheInfos.addElement(eCacheInfo);
	      }
	    }
	  }
	}

	// The user session is fetched or created even when vObj is empty, as it is for an uncached
	// alias.
	vaultUserSession = (VaultUserSession) getUserSession(null,
		alias , iIContextOId, iIServerTokenProvider);

	if(null != vaultUserSession)
	{
	  vDocsCacheInfo = new Vector();
	  vDocsCacheInfo = vaultUserSession.getDocsCacheInfo(vObj);
	  iSizeInfo = vDocsCacheInfo.size();

	  for(j=0; j<iSizeInfo; j++)
	  {
	    eCacheInfo = null;
	    eCacheInfo = (VaultCacheInfo) vDocsCacheInfo.elementAt(j);
	    // toURL joins the alias with each returned _DocId, so these entries carry full URLs like
	    // the state 1 entries above.
	    eCacheInfo._DocId = VaultURL.toURL(alias, eCacheInfo._DocId);
	    eCacheInfos.addElement(eCacheInfo);
	  }
	}

	} // end for
      } // end

/*
      DocInfo
      value of eDocAddedState
      1 The version is taken from the vault, but not delayed for preview.
      2 The version has been or is being previewed,
        but the original is not in the cache.
      3 The version has been previewed and the original is in the cache.
*/

      iSizeInfo = eCacheInfos.size();
      // Scans all of eCacheInfos, including entries the caller put there before the call, and
      // collects the URLs of those whose state is 3.
      for(i=0; i<iSizeInfo; i++)
      {
	eCacheInfo = null;
       	eCacheInfo = (VaultCacheInfo) eCacheInfos.elementAt(i);

	if(null != eCacheInfo && 3 == eCacheInfo._DocState)
	  vDocIds.addElement(eCacheInfo._DocId);
      }
    }
    catch (Exception e)
    {	
      // trace
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VaultSession.getDocsCacheInfo failed!");
      VaultTrace.println("  ERROR: Exception: <"+e.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      e.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");

      // Every exception from either pass, including a ClassCastException from a non-byte[]
      // element, is replaced by VAULT_E_ERROR. Entries already added to eCacheInfos stay there.
      throw new ENOVIVaultError("ERROR: VaultSession.getDocsCacheInfo failed!!!",
				ENOVIVaultError.VAULT_E_ERROR);
    }
    finally
    {
      VaultTrace.endMethod(JavaClassHandle+"::getDocsCacheInfo implementation end");
    }
    // Outside the try, so it runs only after both passes and the final scan have completed.
    return vDocIds;
  }

}
