package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.enovaultclientjava.jnivault.OID;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * UserSession object used to invoke a Vault server object.
 *
 */
public class VaultUserSession implements ENOVIVaultUserSession {

    ////////////////////////////////////////////////////////////
    // Members
    ///////////

    /** 
     * Vault user session OId.
     *
     */
    protected byte[] _OId;

    /** 
     * CATCtxt OId.
     *
     */
    protected byte[] _ContextOId;

    /** 
     * Vault session object.
     *
     */
    protected VaultSession _FatherSession;

    /** 
     * Read Vault (Vault object) associated with this session.
     *
     */
    protected String _ReadVaultName;

    /** 
     * Read Vault host name associated with this session.
     *
     */
    protected String _ReadVaultHostName;

    /** 
     * Read Vault listener port associated with this session.
     *
     */
    protected int _ReadVaultListenerPort;

    /**
     * Read RMI object.
     */
    protected VSUserSessionRMI _ReadRMI;

    /** 
     * Read persistency mode.
     *
     */
    protected String _ReadPersistencyMode;

    /** 
     * Write Vault (Vault object) associated with this session.
     *
     */
    protected String _WriteVaultName;

    /** 
     * Write Vault host name associated with this session.
     *
     */
    protected String _WriteVaultHostName;

    /** 
     * Write Vault listener port associated with this session.
     *
     */
    protected int _WriteVaultListenerPort;

    /**
     * Write RMI object.
     */
    protected VSUserSessionRMI _WriteRMI;

    /** 
     * Write persistency mode.
     *
     */
    protected String _WritePersistencyMode;


    protected String _VaultAliasName;

    protected String _UserSessionName;

    /**
     * The cache of document objects is keyed by VaultServices.seqToString of the document OId. It
     * is filled by createDocument, getDocument, getDocContent and getDocuments, and emptied by
     * end.
     */
    protected Hashtable _VaultDocuments;

    protected String _ReadProtocol;

    protected String _WriteProtocol;

    /**
     * The read protocol list stays null until getReadSupportedProtocols computes and caches it.
     * setReadProtocol depends on it.
     */
    protected Vector _ReadProtocols;

    /**
     * The write protocol list stays null until getWriteSupportedProtocols computes and caches it.
     * setWriteProtocol depends on it.
     */
    protected Vector _WriteProtocols;

    /**
     * This flag is true while restoreReadCnx runs.
     */
    public boolean _IsInRestoreReadCnx = false;
    /**
     * This flag is true while restoreWriteCnx or abort runs. restoreWriteCnx always leaves it
     * false, while abort gives it back its value from before the call.
     */
    public boolean _IsInRestoreWriteCnx = false;
    /**
     * This flag defaults to true. When false, restoreWriteCnx skips the transaction master lookup.
     */
    public boolean _IsTransMasterCallAllowed = true;

    ////////////////////////////////////////////////////////////
    // Constructor
    ///////////////
 
    protected VaultUserSession() {

	VaultTrace.beginMethod("VaultUserSession::VaultUserSession");

	_FatherSession = null;
	_ReadProtocols = null;
	_WriteProtocols = null;

	VaultTrace.endMethod("VaultUserSession::VaultUserSession");

    }

    /**
     * Initializes the user session.
     *
     * @param p_FatherSession father Vault session
     * @param p_VaultAliasName Vault alias name
     * @param p_ReadVaultName read Vault name
     * @param p_ReadVaultHostName read Vault host name
     * @param p_ReadVaultListenerPort read Vault listener port
     * @param p_ReadRMI read RMI object
     * @param p_WriteVaultName write Vault name
     * @param p_WriteVaultHostName write Vault host name
     * @param p_WriteVaultListenerPort write Vault listener port
     * @param p_WriteRMI write RMI object
     */
    protected void init(VaultSession p_FatherSession,
			String p_VaultAliasName,
			String p_ReadVaultName,
			String p_ReadVaultHostName,
			int p_ReadVaultListenerPort,
			VSUserSessionRMI p_ReadRMI,
			String p_WriteVaultName,
			String p_WriteVaultHostName,
			int p_WriteVaultListenerPort,
			VSUserSessionRMI p_WriteRMI
			) {

	VaultTrace.beginMethod("VaultUserSession::init");

	// Init Vault Document collection.
	_VaultDocuments = new Hashtable(); 

	_FatherSession = p_FatherSession;

	_VaultAliasName = p_VaultAliasName;

	_ReadVaultName = p_ReadVaultName;
	_ReadVaultHostName = p_ReadVaultHostName;
	_ReadVaultListenerPort = p_ReadVaultListenerPort;
	_ReadRMI = p_ReadRMI;

	_WriteVaultName = p_WriteVaultName;
	_WriteVaultHostName = p_WriteVaultHostName;
	_WriteVaultListenerPort = p_WriteVaultListenerPort;
	_WriteRMI = p_WriteRMI;

	_ReadProtocols = null;
	_WriteProtocols = null;

	if (null != _WriteRMI) {
	    // The communication object must be a VaultClientComImpl. It is given a back reference to
	    // this session, once per connection, or twice on the same object when read and write share
	    // one RMI.
	    _WriteRMI.getVaultClientComImpl().setUserSession(this);
	}

	if (null != _ReadRMI) {
	    _ReadRMI.getVaultClientComImpl().setUserSession(this);
	}

	VaultTrace.endMethod("VaultUserSession::init");

    }

    protected void end() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::end()");

	try {

	    // Remove all Vault Documents.
	    _VaultDocuments.clear();
	    VaultTrace.println("  document collection cleared.");

	    // Release cached connections.
	    if (_WriteRMI != _ReadRMI) {
		// When the read and write RMI objects are the same, their connection is released only
		// once. Release errors are traced to System.err and not rethrown.
		VaultTrace.println("  INFO: _WriteRMI != _ReadRMI");
		_ReadRMI._VaultClientComImpl.release();
		_WriteRMI._VaultClientComImpl.release();
	    } else {
		VaultTrace.println("  INFO: _WriteRMI == _ReadRMI");
		_ReadRMI._VaultClientComImpl.release();
	    }

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::end failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::end()");

    	}

    }

    public void close() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::close");

	try {

	    _WriteRMI.callF1("close", _OId);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::close failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::close");

	}

    }

    public void abort() throws ENOVIVaultError {

	// The no-argument transaction calls always pass true for allocation validation. Like close and
	// undo, they all go through the write connection with this session's OId.
	abort(true);

    }

    public void abort(boolean _ValidateAlloc) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::abort");

	// The flag is set to true only while the remote abort runs. It gets its previous value back in
	// the finally block, even when the abort throws.
	boolean l_SaveIsInRestoreWriteCnx = _IsInRestoreWriteCnx;

	try {

	    _IsInRestoreWriteCnx = true;

	    _WriteRMI.abort(_OId, _ValidateAlloc);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::abort failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    _IsInRestoreWriteCnx = l_SaveIsInRestoreWriteCnx;

	    VaultTrace.endMethod("VaultUserSession::abort");

	}

    }

    public void undo() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::undo");

	try {

	    _WriteRMI.callF1("undo", _OId);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::undo failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::undo");

	}

    }

    public void prepare() throws ENOVIVaultError {

	prepare(true);

    }

    public void prepare(boolean _ValidateAlloc) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::prepare");

	try {

	    _WriteRMI.prepare(_OId, _ValidateAlloc);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::prepare failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::prepare");

	}

    }

    public void unPrepare() throws ENOVIVaultError {

	unPrepare(true);

    }

    public void unPrepare(boolean _ValidateAlloc) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::unPrepare");

	try {

	    _WriteRMI.unPrepare(_OId, _ValidateAlloc);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::unPrepare failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::unPrepare");

	}

    }

    public void commit() throws ENOVIVaultError {

	commit(true);

    }

    public void commit(boolean _ValidateAlloc) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::commit");

	try {

	    _WriteRMI.commit(_OId, _ValidateAlloc);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::commit failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::commit");

	}

    }


    /**
     * Create a Vault Document object allocated and referenced by the UserSession object.
     * The method generate a new OId and create a new Vault Document object.
     *
     * @return VaultDocument
     */
    public ENOVIVaultDocument createDocument(String p_DocName, String p_DocDescr, String p_MimeType, String p_DocLoc, String p_DocOrigName, String p_DocOrigPath) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::createDocument");

	ENOVIVaultDocument l_VaultDocument = null;

	try {

	    byte[] l_OId;
	    // Outside a browser, the document OId is made here as 16 fresh bytes. In a browser,
	    // VaultNode.NULLBYTE is sent and the server's oid element replaces it before the document
	    // is cached.
	    if (false == ENOVIVaultSessionFactory._isInBrowser) {
		VaultTrace.println("  INFO: not running in a browser.");
		l_OId = new byte[16];
		OID.getOID(l_OId);
	    } else {
		VaultTrace.println("  INFO: running in a browser.");
		l_OId = VaultNode.NULLBYTE;
	    }

	    l_VaultDocument = createDocument(l_OId, p_DocName, p_DocDescr, p_MimeType, p_DocLoc, p_DocOrigName, p_DocOrigPath);

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::createDocument");

	}

	return l_VaultDocument;

    }

    /**
     * Create a Vault Document object allocated and referenced by the UserSession object.
     * The method generate a new Vault Document object.
     *
     * @param p_OId Vault Document OId
     * @return VaultDocument
     */
    public ENOVIVaultDocument createDocument(byte[] p_OId, String p_DocName, String p_DocDescr, String p_MimeType, String p_DocLoc, String p_DocOrigName, String p_DocOrigPath) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::createDocument(byte[])");

	VaultDocument l_VaultDocument = null;

	try {

	    // The read-only check runs before any remote call, so nothing is created on the server in
	    // read-only mode.
	    throwErrorIfReadOnly();

	    byte[] l_OId = p_OId;

	    IVaultNode l_RootNode = _WriteRMI.createDocument(_OId,
							     l_OId,
							     p_DocName, p_DocDescr, p_MimeType, p_DocLoc, p_DocOrigName, p_DocOrigPath);

	    String l_DocumentCreationTimestamp = null;
	    // With no root node from the server, no document object is built or cached, and null is
	    // returned.
	    if (l_RootNode != null) {

		IVaultNode l_IVNResult = l_RootNode.getFirstChild();

		if (l_IVNResult.getType() == 1) {

		    Enumeration e2 = l_IVNResult.getChildNodes();
		    while (e2.hasMoreElements()) {

			IVaultNode l_IVNElement = (IVaultNode)e2.nextElement();

			if (l_IVNElement.getName().equals("CreationTimestamp")) {
			    // Vault Document creation TimeStamp.
			    l_DocumentCreationTimestamp = l_IVNElement.getStringValue();
			}

			if (true == ENOVIVaultSessionFactory._isInBrowser) {

			    VaultTrace.println("  INFO: running in a browser.");

			    // Vault Document OId is returned by the server.
			    if (l_IVNElement.getName().equals("oid")) {
				// The oid element replaces the OId only in browser mode. Outside a browser, the
				// OId passed in stays the key, even if the server sends one.
				l_OId = l_IVNElement.getByteValue();
			    }

			}

		    }

		}

		// Create Vault Read Document object.
		VSDocumentRMI l_VSDocumentRMI = null;
		l_VSDocumentRMI = new VSDocumentRMI(_ReadRMI._VaultClientComImpl);

		// Create Vault Write Document object.
		if (_WriteRMI != _ReadRMI) {

		    VaultTrace.println("  INFO: _WriteRMI != _ReadRMI");

		    VSDocumentRMI l_WriteVSDocumentRMI = new VSDocumentRMI(_WriteRMI._VaultClientComImpl);
		    l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, l_WriteVSDocumentRMI, l_OId, l_DocumentCreationTimestamp);

		} else {

		    VaultTrace.println("  INFO: _WriteRMI == _ReadRMI");

		    l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, l_OId, l_DocumentCreationTimestamp);

		}

		// This flag is set to false only for documents created here. The document objects built by
		// getDocument, getDocContent and getDocuments do not set it.
		l_VaultDocument._moderead = false;

		// The key must be built from the final OId, after any server replacement, so that
		// getDocument and removeDocument find the same entry.
		String l_DocOId = VaultServices.seqToString(l_OId);
		_VaultDocuments.put(l_DocOId, l_VaultDocument);

	    }

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::createDocument failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::createDocument(byte[])");

	}

	return l_VaultDocument;

    }

    public ENOVIVaultDocument createDocumentByOId(byte[] p_OId) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::createDocumentByOId");

	ENOVIVaultDocument l_VaultDocument = null;

	try {

	    throwErrorIfReadOnly();

	    // The document made on the server is then bound as getDocument binds it.
	    _WriteRMI.createDocumentByOId(_OId, p_OId);
	    l_VaultDocument = getDocument(p_OId);

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::createDocumentByOId");

	}

	return l_VaultDocument;

    }

    public void removeDocument(ENOVIVaultDocument p_Document) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::removeDocument");

	VaultDocument l_VaultDocument = null;
	String l_DocOId = null;

	try {

	    throwErrorIfReadOnly();

	    // The argument must be a VaultDocument, or the cast throws ClassCastException before any
	    // remote call.
	    l_VaultDocument = (VaultDocument)p_Document;

	    // Call remote method.	    
	    _WriteRMI.removeDocument(_OId, l_VaultDocument.getOId());

	    l_DocOId = VaultServices.seqToString(l_VaultDocument._OId);

	    l_VaultDocument = (VaultDocument)_VaultDocuments.remove(l_DocOId);

	}
	catch (ENOVIVaultError ee) {
	    System.err.println("  ===========================================================");
	    System.err.println("  ERROR: VaultUserSession::removeDocument failed!");
	    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
	    System.err.println("  -----------------------------------------------------------");
	    ee.printStackTrace(System.err);
	    System.err.println("  ===========================================================");
	    throw ee;
	}
	finally {

	    l_VaultDocument = null;
	    l_DocOId = null;

	    VaultTrace.endMethod("VaultUserSession::removeDocument");

	}

    }

    /**
     * This method needs non-null, identical read and write RMI objects and a father session, and
     * throws VAULT_E_ERROR otherwise. It returns true when a server-side user session was
     * recreated, or when only the transaction master still knew the session. It returns false when
     * the write server already had it.
     */
    public boolean restoreWriteCnx() throws ENOVIVaultError {        

	VaultTrace.beginMethod("VaultUserSession::restoreWriteCnx");

	boolean l_ReturnValue = false;
	String l_IsMultiUserString = null;
	boolean l_IsMultiUser = false;

	boolean l_IsUserSessionFound = false;
	boolean l_IsTransMaster = false;

	// The flag is forced to true for the whole restore and always ends false in the finally block,
	// whatever value it had on entry.
	_IsInRestoreWriteCnx = true;

	try {

	    // Get MultiUser status.
	    if (null != _FatherSession) {
		l_IsMultiUserString = _FatherSession.getProperty("VaultClient_MultiUser");
		// Multi-user mode is on only when the property equals TRUE, ignoring case. Without a
		// father session it stays false, but the method then throws further down.
		if ((null != l_IsMultiUserString) && (true == l_IsMultiUserString.toUpperCase().equals("TRUE"))) {
		    VaultTrace.println("  INFO: VaultClient_MultiUser value: <true>");
		    l_IsMultiUser = true;
		} else {
		    VaultTrace.println("  INFO: VaultClient_MultiUser value: <false>");
		    l_IsMultiUser = false;
		}
	    }

	    // Be sure to have non-null RMI interfaces.
	    if (null == _WriteRMI || null == _ReadRMI) {
		VaultTrace.println("ERROR: (null == _WriteRMI) || (null == _ReadRMI)");
		throw new ENOVIVaultError("ERROR: (null == _WriteRMI) || (null == _ReadRMI)", ENOVIVaultError.VAULT_E_ERROR);
	    }

	    // Be sure to have the same RMI interfaces (Read and Write).
	    if (_WriteRMI != _ReadRMI) {
		VaultTrace.println("ERROR: _WriteRMI != _ReadRMI!!!");
		throw new ENOVIVaultError("ERROR: _WriteRMI != _ReadRMI!!!", ENOVIVaultError.VAULT_E_ERROR);
	    } else {
		VaultTrace.println("  _WriteRMI == _ReadRMI");
	    }

	    // Be sure to have the father session object.
	    if (null == _FatherSession) {            
		VaultTrace.println("ERROR: _FatherSession is NULL!!!");
		throw new ENOVIVaultError("ERROR: _FatherSession is NULL!!!", ENOVIVaultError.VAULT_E_ERROR);
	    }

	    // Transaction master USE CASE.
	    l_IsTransMaster = _FatherSession.getIsTransactionMaster();
	    if (true == l_IsTransMaster) {

		VaultTrace.println("  true == l_IsTransMaster");

		VaultClientComImpl l_WriteVaultClientComImpl = _WriteRMI.getVaultClientComImpl();

		VSUserSessionFactoryRMI l_FactoryRMI = new VSUserSessionFactoryRMI();
		l_FactoryRMI.init(l_WriteVaultClientComImpl);

		// Reconnect the CORBA client a first time.
		try {
		    // The client is reconnected twice. A failure of the first attempt is only traced. Only
		    // a failure of the second attempt ends the restore, with a COMM_FAILURE error.
		    l_WriteVaultClientComImpl.reconnect();
		}
		catch (ENOVIVaultError ee) {
		    VaultTrace.println("-----  EXCEPTION BEGIN -----");
		    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + ee.toString() + ">");
		    VaultTrace.println("ERROR: error message                               : <" + ee.getMessage() + ">");
		    VaultTrace.println("ERROR: error code                                  : <" + ee.getCode() + ">");
		    VaultTrace.println("-----  EXCEPTION END   -----");
		}

		// Reconnect the CORBA client a second time.
		try {
		    l_WriteVaultClientComImpl.reconnect();
		}
		catch (ENOVIVaultError ee) {
		    VaultTrace.println("-----  EXCEPTION BEGIN -----");
		    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + ee.toString() + ">");
		    VaultTrace.println("ERROR: error message                               : <" + ee.getMessage() + ">");
		    VaultTrace.println("ERROR: error code                                  : <" + ee.getCode() + ">");
		    ee.printStackTrace(VaultTrace._ps);
		    VaultTrace.println("-----  EXCEPTION END   -----");
		    throw new ENOVIVaultError("ERROR: COMM_FAILURE: second VaultUserSession::restoreWriteCnx KO: " + ee.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
		}

		// Check the UserSession in the transaction master server.
		try {
		    l_FactoryRMI.getVSUserSession(_OId);
		    // Reaching this line means the session still exists on the transaction master.
		    // l_IsUserSessionFound is still false here, so the method returns false in that case.
		    l_ReturnValue = l_IsUserSessionFound;
		}
		catch (ENOVIVaultError ee) {

		    // Any other error than a missing user session => throw exception.
		    if (ENOVIVaultError.VAULT_E_NOUSERSESSION_FOUND != ee.getCode()) {
			VaultTrace.println("ERROR: getVSUserSession KO!!!");
			throw new ENOVIVaultError("ERROR: getVSUserSession KO!!!", ENOVIVaultError.VAULT_E_ERROR);
		    }

		    VaultTrace.println("ERROR: VAULT_E_NOUSERSESSION_FOUND.");
		    VaultTrace.println("ERROR: Client User Session OId is no more valid.");
		    VaultTrace.println("-----> try to create a new UserSession on server side.");

		    try {
			l_FactoryRMI.createVSUserSession(_OId, _VaultAliasName, _ContextOId, l_IsMultiUser, _FatherSession.getTransactionMasterServerMarker(), _FatherSession.getTransactionMasterHostName(), _FatherSession.getTransactionMasterListenPort(), _FatherSession.getIsTransactionMaster(), null, null, -1);
			l_ReturnValue = true;
		    }
		    catch (ENOVIVaultError eee) {
			VaultTrace.println("ERROR: createVSUserSession KO!!!");
			throw new ENOVIVaultError("ERROR: createVSUserSession KO!!!", ENOVIVaultError.VAULT_E_ERROR);
		    }

		}

	    } 
	    // Client USE CASE.
	    else {

		VaultTrace.println("  false == l_IsTransMaster");

		// Get VCTMCallClientImpl => use of a connected VCTM stub.
		VCTMCallClientImpl l_VCTMCallClientImpl = _FatherSession.getVCTMCallClientImpl();
		if (null == l_VCTMCallClientImpl) {
		    VaultTrace.println("ERROR: getVSUserSession KO!!!");
		    VaultTrace.println("ERROR: VCTMCallClientImpl is null!!!");
		    throw new ENOVIVaultError("ERROR: VCTMCallClientImpl is null!!!", ENOVIVaultError.VAULT_E_ERROR);
		}

		VaultClientComImpl l_WriteVaultClientComImpl = _WriteRMI.getVaultClientComImpl();

		VSUserSessionFactoryRMI l_FactoryRMI = new VSUserSessionFactoryRMI();
		l_FactoryRMI.init(l_WriteVaultClientComImpl);

		// Reconnect the CORBA client a first time.
		try {
		    l_WriteVaultClientComImpl.reconnect();
		}
		catch (ENOVIVaultError ee) {
		    VaultTrace.println("-----  EXCEPTION BEGIN -----");
		    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + ee.toString() + ">");
		    VaultTrace.println("ERROR: error message                               : <" + ee.getMessage() + ">");
		    VaultTrace.println("ERROR: error code                                  : <" + ee.getCode() + ">");
		    VaultTrace.println("-----  EXCEPTION END   -----");
		}

		// Reconnect the CORBA client a second time.
		try {
		    l_WriteVaultClientComImpl.reconnect();
		}
		catch (ENOVIVaultError ee) {
		    VaultTrace.println("-----  EXCEPTION BEGIN -----");
		    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + ee.toString() + ">");
		    VaultTrace.println("ERROR: error message                               : <" + ee.getMessage() + ">");
		    VaultTrace.println("ERROR: error code                                  : <" + ee.getCode() + ">");
		    ee.printStackTrace(VaultTrace._ps);
		    VaultTrace.println("-----  EXCEPTION END   -----");
		    throw new ENOVIVaultError("ERROR: COMM_FAILURE: second VaultUserSession::restoreWriteCnx KO: " + ee.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
		}

		// Check the UserSession in the write server.
		try {
		    // When the write server does not know the session, the transaction master is asked
		    // before reconnecting and checking the write server again. If the second check also
		    // fails, its error is rethrown as is.
		    l_FactoryRMI.getVSUserSession(_OId);
		}
		catch (ENOVIVaultError ee) {

		    // Log information about the ENOVIVaultError exception.
		    VaultTrace.println("-----  EXCEPTION BEGIN -----");
		    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + ee.toString() + ">");
		    VaultTrace.println("ERROR: error message                               : <" + ee.getMessage() + ">");
		    VaultTrace.println("ERROR: error code                                  : <" + ee.getCode() + ">");
		    VaultTrace.println("-----  EXCEPTION END   -----");

		    // Check if a Transaction Master GetUserSession call is allowed.
		    if (true == _IsTransMasterCallAllowed) {

			// Check the UserSession in the transaction master server.
			try {
			    l_VCTMCallClientImpl.getUserSession(_VaultAliasName, _OId);
			    // This is the only place in the client branch that sets the return value to true.
			    l_IsUserSessionFound = true;
			}
			catch (ENOVIVaultError eee) {

			    // Log information about the ENOVIVaultError exception.
			    VaultTrace.println("-----  EXCEPTION BEGIN -----");
			    VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + eee.toString() + ">");
			    VaultTrace.println("ERROR: error message                               : <" + eee.getMessage() + ">");
			    VaultTrace.println("ERROR: error code                                  : <" + eee.getCode() + ">");
			    VaultTrace.println("-----  EXCEPTION END   -----");

			    throw eee;
			}

		    } else {
			VaultTrace.println("  INFO: Transaction master call not allowed.");
		    }

		    // Reconnect the CORBA client a first time.
		    try {
			l_WriteVaultClientComImpl.reconnect();
		    }
		    catch (ENOVIVaultError eee) {
			VaultTrace.println("-----  EXCEPTION BEGIN -----");
			VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + eee.toString() + ">");
			VaultTrace.println("ERROR: error message                               : <" + eee.getMessage() + ">");
			VaultTrace.println("ERROR: error code                                  : <" + eee.getCode() + ">");
			VaultTrace.println("-----  EXCEPTION END   -----");
		    }

		    // Reconnect the CORBA client a second time.
		    try {
			l_WriteVaultClientComImpl.reconnect();
		    }
		    catch (ENOVIVaultError eee) {
			VaultTrace.println("-----  EXCEPTION BEGIN -----");
			VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + eee.toString() + ">");
			VaultTrace.println("ERROR: error message                               : <" + eee.getMessage() + ">");
			VaultTrace.println("ERROR: error code                                  : <" + eee.getCode() + ">");
			eee.printStackTrace(VaultTrace._ps);
			VaultTrace.println("-----  EXCEPTION END   -----");
			throw new ENOVIVaultError("ERROR: COMM_FAILURE: second VaultUserSession::restoreWriteCnx KO: " + eee.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
		    }

		    // Check the UserSession in the write server again.
		    try {
			l_FactoryRMI.getVSUserSession(_OId);
		    }
		    catch (ENOVIVaultError eee) {

			// Log information about the ENOVIVaultError exception.
			VaultTrace.println("-----  EXCEPTION BEGIN -----");
			VaultTrace.println("ENOVIVaultError VaultUserSession::restoreWriteCnx  : <" + eee.toString() + ">");
			VaultTrace.println("ERROR: error message                               : <" + eee.getMessage() + ">");
			VaultTrace.println("ERROR: error code                                  : <" + eee.getCode() + ">");
			VaultTrace.println("-----  EXCEPTION END   -----");

			throw eee;
		    }

		}

		l_ReturnValue = l_IsUserSessionFound;

	    }

	}
	finally {
	    // set _IsInRestoreWriteCnx to false
	    _IsInRestoreWriteCnx = false;

	    VaultTrace.endMethod("VaultUserSession::restoreWriteCnx");
	}
	
	return l_ReturnValue;

    }

    /**
     * Read-side twin of restoreWriteCnx, for a read connection of its own (a cached alias, where
     * restoreWriteCnx refuses to run). The read connection is reconnected twice; only a failure of
     * the second attempt ends the restore, with a COMM_FAILURE error. No user session is created or
     * looked up on the read server, so this returns false: the command may be retried. When read
     * and write share one RMI object, restoreWriteCnx has already restored it and nothing is done.
     */
    public boolean restoreReadCnx() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::restoreReadCnx");

	_IsInRestoreReadCnx = true;

	try {

	    // Be sure to have a non-null RMI interface.
	    if (null == _ReadRMI) {
		VaultTrace.println("ERROR: null == _ReadRMI");
		throw new ENOVIVaultError("ERROR: null == _ReadRMI", ENOVIVaultError.VAULT_E_ERROR);
	    }

	    if (_WriteRMI == _ReadRMI) {
		VaultTrace.println("  INFO: _WriteRMI == _ReadRMI: restored by restoreWriteCnx.");
		return false;
	    }

	    VaultClientComImpl l_ReadVaultClientComImpl = _ReadRMI.getVaultClientComImpl();

	    // Reconnect the CORBA client a first time.
	    try {
		l_ReadVaultClientComImpl.reconnect();
	    }
	    catch (ENOVIVaultError ee) {
		VaultTrace.println("ENOVIVaultError VaultUserSession::restoreReadCnx  : <" + ee.toString() + ">");
	    }

	    // Reconnect the CORBA client a second time.
	    try {
		l_ReadVaultClientComImpl.reconnect();
	    }
	    catch (ENOVIVaultError ee) {
		VaultTrace.println("ENOVIVaultError VaultUserSession::restoreReadCnx  : <" + ee.toString() + ">");
		ee.printStackTrace(VaultTrace._ps);
		throw new ENOVIVaultError("ERROR: COMM_FAILURE: second VaultUserSession::restoreReadCnx KO: " + ee.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
	    }

	    return false;

	}
	finally {
	    _IsInRestoreReadCnx = false;

	    VaultTrace.endMethod("VaultUserSession::restoreReadCnx");
	}

    }

    protected void unBindDocument(ENOVIVaultDocument p_Document) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::unBindDocument");

	VaultDocument l_VaultDocument = null;
	String l_DocOId = null;

	try {            

	    // This only drops the document from the local cache and makes no remote call. An OId that
	    // is not cached is ignored.
	    l_VaultDocument = (VaultDocument)p_Document;
	    l_DocOId = VaultServices.seqToString(l_VaultDocument._OId);

	    // Remove from collection.
	    l_VaultDocument = (VaultDocument)_VaultDocuments.remove(l_DocOId);

	}
	finally {

	    l_VaultDocument = null;
	    l_DocOId = null;

	    VaultTrace.endMethod("VaultUserSession::unBindDocument");

	}

    }

    public ENOVIVaultDocument getDocContent(byte[] p_OId, ByteHolder p_ByteHolder) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getDocContent");

	VaultDocument l_VaultDocument = null;

	int l_GetSize = 4 * 128 * 1024;

	String l_VaultAliasName = null;
	String l_CreationTimestamp = null;
	String l_Location = null;
	boolean l_IsDocBound = false;

	try {            

	    // For debug only.
	   String l_UserSessionOIdString = VaultServices.seqToString(_OId);
	   VaultTrace.println("  User Session OId           : <" + l_UserSessionOIdString + ">");
	   String l_DocumentOIdString = VaultServices.seqToString(p_OId);
	   VaultTrace.println("  Document to get content OId: <" + l_DocumentOIdString + ">");

           // Get File I/O protocol.
	   String l_ReadProtocol = getReadProtocol();

	   // Default CORBA block size.
	   String l_CORBABlockSizeString = null;
	   // Default NFS block size.
	   String l_NFSBlockSizeString = null;
           // Default HTTP block size.
	   String l_HTTPBlockSizeString = null;
	   // Default block size.
	   String l_BlockSizeString = null;

	   // Get block size.
	   l_VaultAliasName = getVaultAliasName();

	   // The block size is resolved from the most specific property to the least specific: the
	   // per-alias property for the protocol, then the per-protocol property, then
	   // VaultClient_BlockSize, then 4 * 128 * 1024 = 524288. Any property found must parse as an
	   // int, or Integer.parseInt throws NumberFormatException. A protocol other than CORBA, NFS
	   // or HTTP keeps the 524288 default and is read through the block path below.
	   if (l_ReadProtocol.equals("CORBA")) {

	       l_CORBABlockSizeString = "VaultClient_" + l_VaultAliasName + "_ReadCORBABlockSize";
	       l_BlockSizeString = _FatherSession.getProperty(l_CORBABlockSizeString);
	       if (null != l_BlockSizeString) {
		   l_GetSize = Integer.parseInt(l_BlockSizeString);
	       } else {
		   l_CORBABlockSizeString = "VaultClient_CORBABlockSize";
		   l_BlockSizeString = _FatherSession.getProperty(l_CORBABlockSizeString);
		   if (null != l_BlockSizeString) {
		       l_GetSize = Integer.parseInt(l_BlockSizeString);
		   } else {
		       // Default block size.
		       l_BlockSizeString = "VaultClient_BlockSize";
		       l_BlockSizeString = _FatherSession.getProperty(l_BlockSizeString);
		       if (null != l_BlockSizeString) {
			   l_GetSize = Integer.parseInt(l_BlockSizeString);
		       } else {
			   l_GetSize = 4 * 128 * 1024;
		       }
		   }
	       }

	   } else if (l_ReadProtocol.equals("NFS")) {

	       l_NFSBlockSizeString = "VaultClient_" + l_VaultAliasName + "_ReadNFSBlockSize";
	       l_BlockSizeString = _FatherSession.getProperty(l_NFSBlockSizeString);
	       if (null != l_BlockSizeString) {
		   l_GetSize = Integer.parseInt(l_BlockSizeString);
	       } else {
		   // NFS I/O block size.
		   l_NFSBlockSizeString = "VaultClient_NFSBlockSize";
		   l_BlockSizeString = _FatherSession.getProperty(l_NFSBlockSizeString);
		   if (null != l_BlockSizeString) {
		       l_GetSize = Integer.parseInt(l_BlockSizeString);
		   } else {
		       // Default block size.
		       l_BlockSizeString = "VaultClient_BlockSize";
		       l_BlockSizeString = _FatherSession.getProperty(l_BlockSizeString);
		       if (null != l_BlockSizeString) {
			   l_GetSize = Integer.parseInt(l_BlockSizeString);
		       } else {
			   l_GetSize = 4 * 128 * 1024;
		       }
		   }
	       }

	   } else if (l_ReadProtocol.equals("HTTP")) {

	       l_HTTPBlockSizeString = "VaultClient_" + l_VaultAliasName + "_ReadHTTPBlockSize";
	       l_BlockSizeString = _FatherSession.getProperty(l_HTTPBlockSizeString);
	       if (null != l_BlockSizeString) {
		   l_GetSize = Integer.parseInt(l_BlockSizeString);
	       } else {
		   // HTTP I/O block size.
		   l_HTTPBlockSizeString = "VaultClient_HTTPBlockSize";
		   l_BlockSizeString = _FatherSession.getProperty(l_HTTPBlockSizeString);
		   if (null != l_BlockSizeString) {
		       l_GetSize = Integer.parseInt(l_BlockSizeString);
		   } else {
		       // Default block size.
		       l_BlockSizeString = "VaultClient_BlockSize";
		       l_BlockSizeString = _FatherSession.getProperty(l_BlockSizeString);
		       if (null != l_BlockSizeString) {
			   l_GetSize = Integer.parseInt(l_BlockSizeString);
		       } else {
			   l_GetSize = 4 * 128 * 1024;
		       }
		   }
	       }

	   }

	   boolean l_IsNFS = false;
	   int l_Length = 0;
	   // For NFS and HTTP, the server is asked to open the document for reading first. That call
	   // returns the size, location and creation timestamp. The content is then read in one go
	   // through the VaultDocument, into a buffer sized to the reported length.
	   if ((l_ReadProtocol.equals("NFS")) || (l_ReadProtocol.equals("HTTP"))) {

	       VaultTrace.println("  INFO: File Read Protocol: <NFS> || <HTTP>");

	       l_IsNFS = true;

	       ENOVIDocMandAttHolder l_ENOVIDocMandAttHolder = null;
	       try {
		   // From here until the document is read and closed, l_IsDocBound stays true. That way
		   // the finally block closes the document if anything in between throws.
		   l_ENOVIDocMandAttHolder = _ReadRMI.getDocOpenRead(_OId, p_OId);
		   l_IsDocBound = true;
	       }
	       catch (ENOVIVaultError ee) {
		   VaultTrace.println("ERROR: VaultUserSession::getDocContent: <" + ee.getMessage() + ">");
		   throw ee;
	       }

	       l_CreationTimestamp = l_ENOVIDocMandAttHolder._dvCreationTimestamp.toString();
	       l_Location = l_ENOVIDocMandAttHolder._svLocation;
	       l_Length = l_ENOVIDocMandAttHolder._nvSize;

	       // The cache is keyed by VaultServices.seqToString of the document OId. A document
	       // already cached is reused; otherwise one is built and cached. It gets a separate write
	       // connection only when the read and write RMI objects differ.
	       l_VaultDocument = (VaultDocument)_VaultDocuments.get(l_DocumentOIdString);
	       if (null == l_VaultDocument) {

		   VaultTrace.println("  Document not found in VaultDocuments HTable.");

		   // Create Vault Read Document object.
		   VSDocumentRMI l_VSDocumentRMI = null;
		   l_VSDocumentRMI = new VSDocumentRMI(_ReadRMI._VaultClientComImpl);

		   // Create Vault Write Document object.
		   if (_WriteRMI != _ReadRMI) {

		       VaultTrace.println("  INFO: _WriteRMI != _ReadRMI.");

		       VSDocumentRMI l_WriteVSDocumentRMI = new VSDocumentRMI(_WriteRMI._VaultClientComImpl);
		       l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, l_WriteVSDocumentRMI, p_OId, l_CreationTimestamp);

		   } else {

		       VaultTrace.println("  INFO: _WriteRMI == _ReadRMI.");

		       l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, p_OId, l_CreationTimestamp);

		   }

		   _VaultDocuments.put(l_DocumentOIdString, l_VaultDocument);

	       }

	   }

	   ENOVIDocMandAttHolder l_ENOVIDocMandAttHolder = null;

	   // Get Document content.
	   if (false == l_IsNFS) {

	       VaultTrace.println("  INFO: File Read Protocol: <CORBA>");

	       // Manage (non-)transactionnality.
	       l_ENOVIDocMandAttHolder = new ENOVIDocMandAttHolder();    

	       // The document is fetched in blocks over the read connection. Each call asks for
	       // l_ReadSize bytes starting at offset l_Read. The size attributes come back with the
	       // first block, so the loop can only run once that block is in. Once fewer than
	       // l_GetSize bytes remain, the next request shrinks to the remainder. With the default
	       // 524288-byte block and a size of 1200000, the requests are 524288 at 0, 524288 at
	       // 524288 and 151424 at 1048576.
	       int l_ReadSize = l_GetSize;
	       int l_Read = 0;
	       int l_LengthRead = 0;

	       try {
		   l_LengthRead = _ReadRMI.getDocContent(_OId, p_OId, l_Read, l_ReadSize, p_ByteHolder, l_ENOVIDocMandAttHolder);	

		   // Document attributes returned with the first block.
		   l_CreationTimestamp = l_ENOVIDocMandAttHolder._dvCreationTimestamp.toString();
		   l_Location = l_ENOVIDocMandAttHolder._svLocation;
		   l_Length = l_ENOVIDocMandAttHolder._nvSize;
		   l_Read += l_LengthRead;
		   // In the block path, the document counts as bound only while bytes remain unread. A
		   // document that fits in the first block is therefore never closed by the finally block.
		   l_IsDocBound = (l_Length - l_Read) > 0;

		   // Get the doc to retrieve the associated Document object => Is it opened?
		   l_VaultDocument = (VaultDocument)_VaultDocuments.get(l_DocumentOIdString);
		   if (null == l_VaultDocument) {

		       VaultTrace.println("  Document not found in VaultDocuments HTable.");

		       // Create Vault Read Document object.
		       VSDocumentRMI l_VSDocumentRMI = null;
		       l_VSDocumentRMI = new VSDocumentRMI(_ReadRMI._VaultClientComImpl);

		       // Create Vault Write Document object.
		       if (_WriteRMI != _ReadRMI) {

			   VaultTrace.println("  INFO: _WriteRMI != _ReadRMI.");

			   VSDocumentRMI l_WriteVSDocumentRMI = new VSDocumentRMI(_WriteRMI._VaultClientComImpl);
			   l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, l_WriteVSDocumentRMI, p_OId, l_CreationTimestamp);

		       } else {

			   VaultTrace.println("  INFO: _WriteRMI == _ReadRMI.");

			   l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, p_OId, l_CreationTimestamp);

		       }

		       _VaultDocuments.put(l_DocumentOIdString, l_VaultDocument);

		   }

		   // Get the rest of the doc if present!
		   while ((l_Length - l_Read) > 0) {

		       // Read bytes.
		       l_LengthRead = _ReadRMI.getDocContent(_OId, p_OId, l_Read, l_ReadSize, p_ByteHolder, l_ENOVIDocMandAttHolder);

		       l_Read += l_LengthRead;              

		       // Shrink the last block to the remaining size.
		       if (l_GetSize > (l_Length - l_Read)) {
			   l_ReadSize = (l_Length - l_Read);
		       }

		   }    

		   l_IsDocBound = false;
	       }
	       catch (ENOVIVaultError ee) {
		   VaultTrace.println("ERROR: VaultUserSession::getDocContent: <" + ee.getMessage() + ">");
		   throw ee;
	       }

	       // Manage (non-)transactionnality.
	       l_ENOVIDocMandAttHolder = null;

	   } else {

	       if (l_ReadProtocol.equals("NFS")) {
		   VaultTrace.println("  INFO: File Read Protocol: <NFS>");
	       }
	       if (l_ReadProtocol.equals("HTTP")) {
		   VaultTrace.println("  INFO: File Read Protocol: <HTTP>");
	       }           

	       p_ByteHolder.value = new byte[l_Length];
	       l_VaultDocument.read(p_ByteHolder.value);
	       l_VaultDocument.close();
	       l_IsDocBound = false;

	   }

	}
	finally {

	    // The document is closed here only when the content was not fully read because an
	    // exception left l_IsDocBound true. Both read paths clear the flag on success.
	    if (l_IsDocBound == true) {

		l_VaultDocument.close();


	    }

	    VaultTrace.endMethod("VaultUserSession::getDocContent");

	}

	return l_VaultDocument;

    }

    /**
     * Get a Vault Document object from a given Vault Document OId.
     * If the Vault Document already belongs to the UserSession reference
     * collection then the Vault Document object is returned. If not the
     * method create the Vault Document object associte it with the UserSession.
     *
     * @see #removeDocument(ENOVIVaultDocument)
     * @param p_OId Vault Document OId
     * @return VaultDocument
     */
    public ENOVIVaultDocument getDocument(byte[] p_OId) throws ENOVIVaultError {

	return getDocument(p_OId, false);

    }

    public ENOVIVaultDocument getDocument(byte[] p_OId, boolean p_ForceRefresh) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getDocument");

	VaultDocument l_VaultDocument = null;
	String l_DocumentCreationTimestamp = null;

	try {            

	    // For debug only.
	   String l_UserSessionOIdString = VaultServices.seqToString(_OId);
	   VaultTrace.println("  User Session OId   : <" + l_UserSessionOIdString + ">");
	   String l_DocumentOIdString = VaultServices.seqToString(p_OId);
	   VaultTrace.println("  Document to get OId: <" + l_DocumentOIdString + ">");

	    // Get the doc to retrieve the associated Document object => Is it opened?
	    l_VaultDocument = (VaultDocument)_VaultDocuments.get(l_DocumentOIdString);
	    // A cached document is returned as is, even with p_ForceRefresh true. The refresh flag
	    // reaches the server only for documents not yet cached.
	    if (null == l_VaultDocument) {

		VaultTrace.println("  Document not found in VaultDocuments HTable.");

		// Opens document.

		try {

		    // if ok then a VaultDocument is built and put into the local document collection.
		    IVaultNode l_RootNode = _ReadRMI.getDocument(_OId, p_OId, p_ForceRefresh);

		    // A null root node returns null and caches nothing. A first child other than type 1
		    // still caches a document, with a null creation timestamp.
		    if (l_RootNode != null) {

			IVaultNode l_IVNResult = l_RootNode.getFirstChild();
			if (l_IVNResult.getType() == 1) {
			    Enumeration e2 = l_IVNResult.getChildNodes();
			    while (e2.hasMoreElements()) {
				IVaultNode l_IVNElement = (IVaultNode)e2.nextElement();
				String l_VaultNodeName = l_IVNElement.getName();
				if (l_VaultNodeName.equals("CreationTimestamp")) {
				    // Vault Document creation TimeStamp.
				    l_DocumentCreationTimestamp = l_IVNElement.getStringValue();
				}
			    }
			}

			// Create Vault Read Document object.
			VSDocumentRMI l_VSDocumentRMI = null;
			l_VSDocumentRMI = new VSDocumentRMI(_ReadRMI._VaultClientComImpl);

			// Create Vault Write Document object.
			if (_WriteRMI != _ReadRMI) {

			    VaultTrace.println("  INFO: _WriteRMI != _ReadRMI.");

			    VSDocumentRMI l_WriteVSDocumentRMI = new VSDocumentRMI(_WriteRMI._VaultClientComImpl);
			    l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, l_WriteVSDocumentRMI, p_OId, l_DocumentCreationTimestamp);

			} else {

			    VaultTrace.println("  INFO: _WriteRMI == _ReadRMI.");

			    l_VaultDocument = new VaultDocument(this, l_VSDocumentRMI, p_OId, l_DocumentCreationTimestamp);

			}

			_VaultDocuments.put(l_DocumentOIdString, l_VaultDocument);

		    }

		    l_RootNode = null;

		}
		catch (ENOVIVaultError ee) {
		    System.err.println("  ===========================================================");
		    System.err.println("  ERROR: VaultUserSession::getDocument failed!");
		    System.err.println("  ERROR: ENOVIVaultError exception: <" + ee.getMessage() + ">");
		    System.err.println("  -----------------------------------------------------------");
		    ee.printStackTrace(System.err);
		    System.err.println("  ===========================================================");
		    throw ee;
		}

	    } else {

		VaultTrace.println("  Document found in VaultDocuments HTable.");

	    }

	}
	finally {

	    l_DocumentCreationTimestamp = null;

	    VaultTrace.endMethod("VaultUserSession::getDocument");

	}

	return l_VaultDocument;

    }


    /**
     * Get an enumeration of Vault Document objects from an enumeration of Vault Document OIds.
     *
     * @return Enumeration of VaultDocument
     */
    public Enumeration getDocuments(Vector p_VaultDocumentOIds) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getDocuments");

	VaultDocument l_VaultDocument = null;
	Enumeration l_VectorEnum = null;

	try {

	    Vector l_VaultDocuments = new Vector(); 
	    // Cached documents go straight into the result. The OIds of the others are sent to the
	    // server in one request, which is sent even when this list is empty.
	    Vector l_VaultDocumentOIdToGet = new Vector(1);

	    // A null vector throws NullPointerException here. Each element must be a byte[] OId.
	    int l_Count = p_VaultDocumentOIds.size();
	    for (int i = 0; i < l_Count; i++) {

		byte[] l_OId = (byte[])p_VaultDocumentOIds.elementAt(i);
		String l_DocOId = VaultServices.seqToString(l_OId);

		// Get the document to check if opened.
		l_VaultDocument = (VaultDocument)_VaultDocuments.get(l_DocOId);
		if (l_VaultDocument == null) {

		    // Add the document OId in the list of OId to opened.
		    l_VaultDocumentOIdToGet.addElement(l_OId);

		} else {

		    // Add document in the result collection.
		    l_VaultDocuments.addElement(l_VaultDocument);

		}

		l_OId = null;
		l_DocOId = null;

	    }

	    l_VaultDocument = null;

	    IVaultNode l_RootNode = null;

	    try {
		l_RootNode = _ReadRMI.getDocuments(_OId, l_VaultDocumentOIdToGet);
	    }
	    catch (ENOVIVaultError ee) {
		throw ee;
	    }

	    if (l_RootNode != null) {

		IVaultNode l_IVNResult = l_RootNode.getFirstChild();

		if (l_IVNResult.getType() == 3) {

		    Enumeration e2 = l_IVNResult.getChildNodes();
		    while (e2.hasMoreElements()) {

			IVaultNode l_IVNElement = (IVaultNode)e2.nextElement();

			if (l_IVNElement.getType() == 1) {

			    // Vault Document properties.
			    l_VaultDocument = new VaultDocument(this, new VSDocumentRMI(_ReadRMI._VaultClientComImpl), new VSDocumentRMI(_WriteRMI._VaultClientComImpl));

			    Enumeration e3 = l_IVNElement.getChildNodes();
			    while (e3.hasMoreElements()) {

				IVaultNode l_IVNPropertyElement = (IVaultNode)e3.nextElement();

				String l_VaultDocPPName = l_IVNPropertyElement.getName();

				// Parse the property only if it is simple.
				if (l_IVNPropertyElement.getType() == 2) {

				    // Vault Document OId.
				    if (l_VaultDocPPName.equals("oid")) {
					// A document built from the reply is cached under that OId and returned.
					l_VaultDocument._OId = l_IVNPropertyElement.getByteValue();
				    }

				    // Vault Document creation TimeStamp.
				    else if (l_VaultDocPPName.equals("CreationTimestamp")) {
					l_VaultDocument._CreationTimestamp = l_IVNPropertyElement.getStringValue();
				    }

				}

			    }

			    // Add document in the user session collection.
			    String l_VaultDocumentOId = VaultServices.seqToString(l_VaultDocument._OId);
			    l_VaultDocument._URL = VaultURL.toURL(_VaultAliasName, l_VaultDocument._OId);
			    _VaultDocuments.put(l_VaultDocumentOId, l_VaultDocument);
			    l_VaultDocuments.addElement(l_VaultDocument);

			}

		    }

		}

	    }

	    // Transform the vector as an enumeration.
	    l_VectorEnum = l_VaultDocuments.elements();

	}
	finally {

	    l_VaultDocument = null;

	    VaultTrace.endMethod("VaultUserSession::getDocuments");

	}

	return l_VectorEnum;

    }

    /**
     * Get an enumeration of Vault Document OIds from Vault.
     *
     * @return Enumeration of Vault Document OIds
     */
    public Enumeration getDocumentOIds() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getDocumentOIds");

	Enumeration l_VectorEnum = null;

	try {

	    Vector l_VaultDocOIdsVector = new Vector(200);

	    IVaultNode l_RootNode = null;

	    try {
		// This returns an empty enumeration when the server sends nothing or the first child is
		// not a type 3 list. Only type 2 entries are taken as OIds.
		l_RootNode = _ReadRMI.getDocumentOIds(_OId);
	    }
	    catch (ENOVIVaultError ee) {
		throw ee;
	    }

	    if (l_RootNode != null) {

		IVaultNode l_IVNResult = l_RootNode.getFirstChild();

		if (l_IVNResult.getType() == 3) {

		    Enumeration e2 = l_IVNResult.getChildNodes();
		    while (e2.hasMoreElements()) {
			IVaultNode l_IVNElement = (IVaultNode)e2.nextElement();

			// Vault Doc OId.
			if (l_IVNElement.getType() == 2) {
			    l_VaultDocOIdsVector.addElement(l_IVNElement.getByteValue());
			}
		    }

		}

	    }

	    // Transform the vector as an enumeration.
	    l_VectorEnum = l_VaultDocOIdsVector.elements();

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getDocumentOIds");

	}

	return l_VectorEnum;

    }

    /**
     * Get Vault user session OId.
     *
     * @return byte[]
     */
    public byte[] getOId() {

	return _OId;

    }

    /**
     * Get CATCtxt OId.
     *
     * @return byte[]
     */
    public byte[] getCATCtxtOId() {

	return _ContextOId;

    }

    /** 
     * Get associated Vault alias name.
     *
     */
    public String getVaultAliasName() {

	return _VaultAliasName;

    }

    /** 
     * Get associated Read Vault name.
     *
     */
    public String getReadVaultName() {

	return _ReadVaultName;

    }

    /** 
     * Get associated Read Vault host name.
     *
     */
    public String getReadVaultHostName() {

	return _ReadVaultHostName;

    }

    /** 
     * Get associated Read Vault listener port.
     *
     */
    public int getReadVaultListenerPort() {

	return _ReadVaultListenerPort;

    }

    /** 
     * Get associated Read Vault persistency mode.
     *
     */
    public String getReadPersistencyMode() {

	return _ReadPersistencyMode;

    }

    /** 
     * Get associated Read VaultServerHandler RMI object.
     *
     */
    public VSUserSessionRMI getReadRMI() {

	return _ReadRMI;

    }


    /** 
     * Get associated Write Vault name.
     *
     */
    public String getWriteVaultName() {

	return _WriteVaultName;

    }

    /** 
     * Get associated Write Vault host name.
     *
     */
    public String getWriteVaultHostName() {

	return _WriteVaultHostName;

    }

    /** 
     * Get associated Write Vault listener port.
     *
     */
    public int getWriteVaultListenerPort() {

	return _WriteVaultListenerPort;

    }

    /** 
     * Get associated Write Vault persistency mode.
     *
     */
    protected String getWritePersistencyMode() {

	return _WritePersistencyMode;

    }

    /** 
     * Set associated Write Vault protocol.
     *
     */
    public void setWriteProtocol(String p_WriteProtocol) throws ENOVIVaultError {

	String l_WriteProtocol = null;

	int l_ProtocolCount = 0;
	// The list filled by getWriteSupportedProtocols must exist first. Without it the count is 0
	// and the call always throws.
	if (_WriteProtocols != null) {
	    l_ProtocolCount = _WriteProtocols.size();
	}

	// _WriteProtocol is cleared before the search, so a protocol that is not found leaves no write
	// protocol selected when the error is thrown.
	_WriteProtocol = null;

	for (int i = 0; i < l_ProtocolCount; i++) {

	    l_WriteProtocol = (String)_WriteProtocols.elementAt(i);

	    if (l_WriteProtocol.equals(p_WriteProtocol)) {
		_WriteProtocol = l_WriteProtocol;
		break;
	    }

	}

	if (_WriteProtocol == null) {
	    throw new ENOVIVaultError();
	}

    }

    /** 
     * Set associated Read Vault protocol.
     *
     */
    public void setReadProtocol(String p_ReadProtocol) throws ENOVIVaultError {

	String l_ReadProtocol = null;

	int l_ProtocolCount = 0;
	// The list filled by getReadSupportedProtocols must exist first. Without it the count is 0 and
	// the call always throws.
	if (_ReadProtocols != null) {
	    l_ProtocolCount = _ReadProtocols.size();
	}

	// _ReadProtocol is cleared before the search, so a protocol that is not found leaves no read
	// protocol selected when the error is thrown.
	_ReadProtocol = null;

	for (int i = 0; i < l_ProtocolCount; i++) {

	    l_ReadProtocol = (String)_ReadProtocols.elementAt(i);

	    if (l_ReadProtocol.equals(p_ReadProtocol)) {
		_ReadProtocol = l_ReadProtocol;
		break;
	    }

	}

	if (_ReadProtocol == null) {
	    throw new ENOVIVaultError();
	}

    }

    /** 
     * Return supported write protocols for the remote vault.
     *
     */
    public Enumeration getWriteSupportedProtocols() throws ENOVIVaultError {

	// The supported list is computed once and cached. Later calls return the cached vector even if
	// the properties or the server change. init resets the cache to null.
	if (_WriteProtocols != null) {
	    return _WriteProtocols.elements();
	}

	Vector l_ProtocolList1 = new Vector();
	Vector l_ProtocolList2 = new Vector();

	IVaultNode l_IVNElement = null;
	String l_WriteProtocol = null;
	String l_WriteProtocolRequestName = null;
	int l_Index = 0;
	int l_ProtocolCount1 = 0;
	int l_ProtocolCount2 = 0; 

	// VaultClient_WriteProtocol holds the number of client protocols. The protocols themselves are
	// read from VaultClient_WriteProtocol_0 up to count - 1. A missing or non-numeric count makes
	// Integer.parseInt throw NumberFormatException.
	int l_NbOfProtocols = Integer.parseInt(VaultSession._Properties.getProperty("VaultClient_WriteProtocol"));    

	for (int i = 0; i < l_NbOfProtocols; i++) {

	    // Get Protocol.
	    l_WriteProtocol = VaultSession._Properties.getProperty("VaultClient_WriteProtocol_" + Integer.toString(i));

	    l_ProtocolList1.addElement(l_WriteProtocol);

	}

	IVaultNode l_IVNResult = null;

	try {

	    l_IVNResult = _WriteRMI.getWriteSupportedProtocols(_OId);

	    if (l_IVNResult != null) {

		// Set protocol index to 0.
		l_Index = 0;
		l_WriteProtocolRequestName = "VaultServer_WriteProtocol_" + Integer.toString(l_Index);

		for (Enumeration e = l_IVNResult.getChildNodes(); e.hasMoreElements(); ) {

		    l_IVNElement = (IVaultNode)e.nextElement();

		    // Length.
		    if (l_IVNElement.getName().equals("VaultServer_WriteProtocol")) {
			// The element named VaultServer_WriteProtocol carries a count and resets the expected
			// index to 0. Entries are accepted only under the exact next expected name, so the
			// server must send them in index order. An entry out of order is skipped, and so is
			// every one after it.
			l_ProtocolCount2 = l_IVNElement.getIntValue();

			// Set protocol index to 0.
			l_Index = 0;

			// Start from 0 to l_ProtocolCount2.
			l_WriteProtocolRequestName = "VaultServer_WriteProtocol_" + Integer.toString(l_Index);
		    }

		    // Content.
		    else if (l_IVNElement.getName().equals(l_WriteProtocolRequestName)) {

			// Protocol value.
			l_WriteProtocol = l_IVNElement.getStringValue();

			l_ProtocolList2.addElement(l_WriteProtocol);

			// Increment index.
			l_Index++;

			// Rebuild the request.
			l_WriteProtocolRequestName = "VaultServer_WriteProtocol_" + Integer.toString(l_Index);
		    }

		}

	    }

	}
	finally {

	    l_IVNResult = null;
	    l_IVNElement = null;

	}

	// Find intersection of the 2 vectors.
	l_Index = 0;
	l_ProtocolCount1 = l_ProtocolList1.size();
	l_ProtocolCount2 = l_ProtocolList2.size();

	// The result keeps the client's configured order. A protocol is added once for every matching
	// server entry, so a server that repeats a protocol produces a repeat here.
	_WriteProtocols = new Vector();

	for (int i = 0; i < l_ProtocolCount1; i++) {
	    l_WriteProtocol = (String)l_ProtocolList1.elementAt(i);
	    for (int j = 0; j < l_ProtocolCount2; j++) {
		if (l_WriteProtocol.equals((String)l_ProtocolList2.elementAt(j))) {
		    _WriteProtocols.addElement(l_WriteProtocol);
		}
	    }
	}

	l_ProtocolList1 = null;
	l_ProtocolList2 = null;
	l_WriteProtocol = null;

	_WriteProtocols.trimToSize();

	return _WriteProtocols.elements();

    }

    /** 
     * Return supported read protocols for the remote vault.
     *
     */
    public Enumeration getReadSupportedProtocols() throws ENOVIVaultError {

	// This is cached the same way as the write list. The count comes from
	// VaultClient_ReadProtocol, and server entries must arrive in index order.
	if (_ReadProtocols != null) {
	    return _ReadProtocols.elements();
	}

	Vector l_ProtocolList1 = new Vector();
	Vector l_ProtocolList2 = new Vector();

	IVaultNode l_IVNElement = null;
	String l_ReadProtocol = null;
	String l_ReadProtocolRequestName = null;
	int l_Index = 0;

	int l_ProtocolCount1 = 0;
	int l_ProtocolCount2 = 0;

	int l_NbOfProtocols = Integer.parseInt(VaultSession._Properties.getProperty("VaultClient_ReadProtocol"));    

	for (int i = 0; i < l_NbOfProtocols; i++) {
	    l_ReadProtocol = VaultSession._Properties.getProperty("VaultClient_ReadProtocol_" + Integer.toString(i));
	    l_ProtocolList1.addElement(l_ReadProtocol);
	}

	IVaultNode l_IVNResult = null;

	try {

	    l_IVNResult = _ReadRMI.getReadSupportedProtocols(_OId);

	    if (l_IVNResult != null) {

		// Set protocol index to 0.
		l_Index = 0;
		l_ReadProtocolRequestName = "VaultServer_ReadProtocol_" + Integer.toString(l_Index);

		for (Enumeration e = l_IVNResult.getChildNodes(); e.hasMoreElements(); ) {

		    l_IVNElement = (IVaultNode)e.nextElement();

		    // Length.
		    if (l_IVNElement.getName().equals("VaultServer_ReadProtocol")) {
			l_ProtocolCount2 = l_IVNElement.getIntValue();

			// Set protocol index to 0.
			l_Index = 0;

			// Start from 0 to l_ProtocolCount2.
			l_ReadProtocolRequestName = "VaultServer_ReadProtocol_" + Integer.toString(l_Index);
		    }

		    // Content.
		    else if (l_IVNElement.getName().equals(l_ReadProtocolRequestName)) {

			// Protocol value.
			l_ReadProtocol = l_IVNElement.getStringValue();

			l_ProtocolList2.addElement(l_ReadProtocol);

			// Increment index.
			l_Index++;

			// Rebuild the request.
			l_ReadProtocolRequestName = "VaultServer_ReadProtocol_" + Integer.toString(l_Index);
		    }

		}

	    }

	}
	finally {

	    l_IVNResult = null;
	    l_IVNElement = null;
	    l_ReadProtocol = null;
	    l_ReadProtocolRequestName = null;

	}

	// Find intersection of the 2 vectors.
	l_Index = 0;
	l_ProtocolCount1 = l_ProtocolList1.size();
	l_ProtocolCount2 = l_ProtocolList2.size();

	_ReadProtocols = new Vector();

	for (int i = 0; i < l_ProtocolCount1; i++) {
	    l_ReadProtocol = (String)l_ProtocolList1.elementAt(i);
	    for (int j = 0; j < l_ProtocolCount2; j++) {
		if (l_ReadProtocol.equals((String)l_ProtocolList2.elementAt(j))) {
		    _ReadProtocols.addElement(l_ReadProtocol);
		}
	    }
	}

	l_ProtocolList1 = null;
	l_ProtocolList2 = null;
	l_ReadProtocol = null;

	_ReadProtocols.trimToSize();

	return _ReadProtocols.elements();

    }

    /** 
     * Get associated Read Vault protocol.
     *
     */
    public String getReadProtocol() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getReadProtocol");

	String l_ReadProtocol = null;

	try {

	    String l_VaultAliasName = _VaultAliasName;

	    String l_ReadProtocolRequestName = "VaultClient_" + l_VaultAliasName + "_ReadProtocol";

	    // The read protocol is the one chosen by setReadProtocol, else the per-alias property, then
	    // VaultClient_Active_ReadProtocol, then CORBA. Without a father session it is CORBA.
	    if (null != _ReadProtocol) {
		l_ReadProtocol = _ReadProtocol;
	    } else if (null != _FatherSession) {

		// File Read protocol is stored in the properties.
		l_ReadProtocol = _FatherSession.getProperty(l_ReadProtocolRequestName);
		if (null == l_ReadProtocol) {
		    l_ReadProtocol = _FatherSession.getProperty("VaultClient_Active_ReadProtocol");
		    if (null == l_ReadProtocol) {
			l_ReadProtocol = "CORBA";
		    }
		}

	    } else {

		l_ReadProtocol = "CORBA";

	    }

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getReadProtocol");

	}

	return l_ReadProtocol;

    }

    /** 
     * Get associated Write Vault protocol.
     *
     */
    public String getWriteProtocol() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getWriteProtocol");

	String l_WriteProtocol = null;

	try {

	    String l_VaultAliasName = _VaultAliasName;

	    String l_WriteProtocolRequestName = "VaultClient_" + l_VaultAliasName + "_WriteProtocol";

	    // The write protocol is the one chosen by setWriteProtocol, else the per-alias property,
	    // then VaultClient_Active_WriteProtocol, then CORBA. Without a father session it is CORBA.
	    if (null != _WriteProtocol) {
		l_WriteProtocol = _WriteProtocol;
	    } else if (null != _FatherSession) {

		// File Write protocol is stored in the properties.
		l_WriteProtocol = _FatherSession.getProperty(l_WriteProtocolRequestName);
		if (null == l_WriteProtocol) {
		    l_WriteProtocol = _FatherSession.getProperty("VaultClient_Active_WriteProtocol");
		    if (null == l_WriteProtocol) {
			l_WriteProtocol = "CORBA";
		    }
		}

	    } else {

		l_WriteProtocol = "CORBA";

	    }

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getWriteProtocol");

	}

	return l_WriteProtocol;

    }

    /** 
     * Get current Vault server timeStamp.
     *
     * @return String
     */
    public String getCurrentTimestamp() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getCurrentTimestamp");

	String l_CurrentTimestamp = null;
	try {
	    // The server timestamp is taken over the read connection.
	    l_CurrentTimestamp = _ReadRMI.getCurrentTimestamp(_OId);
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::getCurrentTimestamp");
	}

	return l_CurrentTimestamp;

    }

    /**
     * Get HTTP server host.
     *
     * @return String
     */

    public String getHTTPServerHost() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getHTTPServerHost");

	String l_HTTPServerHost = null;

	try {

	    String l_VaultAliasName = null;

	    l_VaultAliasName = getVaultAliasName();

	    // Only the per-alias property is read, with no general fallback, so the result is null
	    // when it is unset.
	    String l_ConfigHTTPServerHost = "VaultClient_" + l_VaultAliasName + "_ReadHTTPServerHost";
	    l_HTTPServerHost = _FatherSession.getProperty(l_ConfigHTTPServerHost);

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getHTTPServerHost");

	}

	return l_HTTPServerHost;

    }

    /** 
     * Get HTTP server listener port.
     *
     * @return String
     */
    public String getHTTPServerPort() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getHTTPServerPort");

	String l_HTTPServerPort = null;

	try {

	    String l_VaultAliasName = null;

	    l_VaultAliasName = getVaultAliasName();

	    // Only the per-alias property is read, and the port is returned as the raw string, or null
	    // when it is unset.
	    String l_ConfigHTTPServerPort = "VaultClient_" + l_VaultAliasName + "_ReadHTTPServerPort";
	    l_HTTPServerPort = _FatherSession.getProperty(l_ConfigHTTPServerPort);

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getHTTPServerPort");

	}

	return l_HTTPServerPort;

    }

    /** 
     * Set Vault user session OId.
     *
     */
    protected void setOId(byte[] p_OId) {

	_OId = p_OId;

    }

    protected void setVaultAliasName(String p_VaultAliasName) {

	_VaultAliasName = p_VaultAliasName;

    }

    /** 
     * Set associated Read Vault name.
     *
     */
    protected void setReadVaultName(String p_VaultName) {

	_ReadVaultName = p_VaultName;

    }

    /** 
     * Set associated Read Vault host name.
     *
     */
    protected void setReadVaultHostName(String p_VaultHostName) {

	_ReadVaultHostName = p_VaultHostName;
    }

    /** 
     * Set associated Read Vault listener port.
     *
     */
    protected void setReadVaultListenerPort(int p_VaultListenerPort) {

	_ReadVaultListenerPort = p_VaultListenerPort;

    }

    /** 
     * Set associated Read Vault persistency mode.
     *
     */
    protected void setReadPersistencyMode(String p_ReadPersistencyMode) {

	_ReadPersistencyMode = p_ReadPersistencyMode;

    }

    /** 
     * Supported read protocols are not stored: this method does nothing.
     *
     */
    protected void setReadSupportedProtocols(String[] p_ReadSupportedProtocols) {

    }


    /** 
     * Set associated Write Vault name.
     *
     */
    protected void setWriteVaultName(String p_VaultName) {

	_WriteVaultName = p_VaultName;

    }

    /** 
     * Set associated Write Vault host name.
     *
     */
    protected void setWriteVaultHostName(String p_VaultHostName) {

	_WriteVaultHostName = p_VaultHostName;
    }

    /** 
     * Set associated Write Vault listener port.
     *
     */
    protected void setWriteVaultListenerPort(int p_VaultListenerPort) {

	_WriteVaultListenerPort = p_VaultListenerPort;

    }

    /** 
     * Set associated Write Vault persistency mode.
     *
     */
    protected void setWritePersistencyMode(String p_WritePersistencyMode) {

	_WritePersistencyMode = p_WritePersistencyMode;

    }

    /**
     * Set trace server associated with Vault user session
     * on both the write and the read connections.
     *
     * @param p_TraceServer trace server name
     * @exception ENOVIVaultError
     */
    protected void setTraceServer(String p_TraceServer) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::setTraceServer");

	try {

	    // The write connection is set first. If it throws, the read connection is not set. When
	    // both share one RMI, the same call is sent twice.
	    _WriteRMI.setTraceServer(p_TraceServer, _OId);
	    _ReadRMI.setTraceServer(p_TraceServer, _OId);

	}
	catch (ENOVIVaultError ee) {
	    throw ee;
	}

	finally {

	    VaultTrace.endMethod("VaultUserSession::setTraceServer");

	}

    }

    /**
     * This method disallows the call to the Vault transaction master
     * to get the user session when the write connection is restored.
     *
     * @see #allowTransMasterCall()
     */
    public void disallowTransMasterCall() {

	VaultTrace.beginMethod("VaultUserSession::disallowTransMasterCall");

	try {
	    // This flag is read only by restoreWriteCnx, when the write server does not know the
	    // session.
	    _IsTransMasterCallAllowed = false;
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::disallowTransMasterCall");
	}

    }

    /**
     * This method allows the call to the Vault transaction master
     * to get the user session when the write connection is restored.
     *
     * @see #disallowTransMasterCall()
     */
    public void allowTransMasterCall() {

	VaultTrace.beginMethod("VaultUserSession::allowTransMasterCall");

	try {
	    _IsTransMasterCallAllowed = true;
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::allowTransMasterCall");
	}

    }

    /**
     * This method returns the state of the transaction master allowance.
     *
     * @return boolean
     */
    public boolean isTransMasterCallAllowed() {

	VaultTrace.beginMethod("VaultUserSession::isTransMasterCallAllowed");

	boolean l_IsTrandMasterCallAllowed = false;

	try {
	    l_IsTrandMasterCallAllowed = _IsTransMasterCallAllowed;
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::isTransMasterCallAllowed");
	}

	return l_IsTrandMasterCallAllowed;

    }

    /**
     * This method sets the name of the User Session.
     *
     * @param p_UserSessionName user session name
     */
    public void setName(String p_UserSessionName) {

	VaultTrace.beginMethod("VaultUserSession::setName(String)");

	try {
	    _UserSessionName = p_UserSessionName;
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::setName(String)");
	}

    }

    /**
     * This method gets the name of the User Session.
     *
     * @return String
     */
    public String getName() {

	VaultTrace.beginMethod("VaultUserSession::getName()");

	String l_UserSessionName = null;

	try {
	    l_UserSessionName = _UserSessionName;
	}
	finally {
	    VaultTrace.endMethod("VaultUserSession::getName()");
	}

	return l_UserSessionName;

    }

    /**
     * This method returns the mandatory attributes of a vector of
     * Vault Doc OIds.
     *
     * @param p_VaultDocOIds vector of Vault Doc OIds
     * @return vector of ENOVIDocMandAttHolder
     */
    public Vector getMandAttrs(Vector p_VaultDocOIds) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getMandAttrs");

	Vector l_MandAttrs = null;
	IVaultNode l_IVNResult = null;
	Enumeration e2 = null;
	Enumeration e3 = null;
	IVaultNode l_IVNElement = null;
	IVaultNode l_IVNdPElement = null;
	String l_DPName = null;
	ENOVIDocMandAttHolder l_ENOVIDocMandAtt = null;

	// Get Vault Document properties.
	byte[] l_tmpOId = null;
	byte[] l_tmpEXTOId = null;
	Timestamp l_tmp_CreationTimestamp = null;
	Timestamp l_tmp_LastModTimestamp = null;
	String l_tmp_Name = null;
	String l_tmp_Description = null;
	String l_tmp_MimeType = null;
	String l_tmp_LocationPath = null;
	int l_tmp_Size = -1;
	String l_tmp_OriginalName = null;
	String l_tmp_OriginalPath = null;
	String l_tmp_OriginalHost = null;
	byte[] l_tmp_AttDocVersOId = null;
	int l_tmp_Status = -1;

	// Invoke remote method to get attributes of vault documents.
	try {
	    // This returns null when the server sends no result. It returns an empty vector when the
	    // first child is not a type 3 list. Only type 2 entries are read as properties, and
	    // timestamp strings must fit Timestamp.valueOf, or IllegalArgumentException is thrown.
	    l_IVNResult = _ReadRMI.getMandAttrs(_OId, p_VaultDocOIds);

	    if (l_IVNResult != null) {

		l_MandAttrs = new Vector();

		if (null != l_MandAttrs) {

		    l_IVNResult = l_IVNResult.getFirstChild();

		    if (l_IVNResult.getType() == 3) {

			e2 = l_IVNResult.getChildNodes();
			while (e2.hasMoreElements()) {

			    l_IVNElement = (IVaultNode)e2.nextElement();

			    // Manage Vault Document properties.
			    if (l_IVNElement.getType() == 1) {

				// Each document starts from the defaults, not from the previous document's values.
				l_tmpOId = null; l_tmpEXTOId = null; l_tmp_CreationTimestamp = null; l_tmp_LastModTimestamp = null;
				l_tmp_Name = null; l_tmp_Description = null; l_tmp_MimeType = null; l_tmp_LocationPath = null;
				l_tmp_Size = -1; l_tmp_OriginalName = null; l_tmp_OriginalPath = null; l_tmp_OriginalHost = null;
				l_tmp_AttDocVersOId = null; l_tmp_Status = -1;

				// Vault Document properties.
				e3 = l_IVNElement.getChildNodes();
				while (e3.hasMoreElements()) {

				    l_IVNdPElement = (IVaultNode)e3.nextElement();

				    l_DPName = l_IVNdPElement.getName();

				    if (l_IVNdPElement.getType() == 2) {

					// Vault Document OId property.
					if (l_DPName.equals("OId")) {
					    // Vault Document OId.
					    l_tmpOId = l_IVNdPElement.getByteValue();
					}

					// Vault Document EXTOId property.
					else if (l_DPName.equals("EXTOId")) {
					    // Vault Document EXTOId.
					    l_tmpEXTOId = l_IVNdPElement.getByteValue();
					}

					// Vault Document CreationTimestamp property.
					else if (l_DPName.equals("CreationTimestamp")) {
					    // Vault Document creation TimeStamp.
					    l_tmp_CreationTimestamp = Timestamp.valueOf(l_IVNdPElement.getStringValue());
					}

					// Vault Document LastModTimestamp property.
					else if (l_DPName.equals("LastModTimestamp")) {
					    // Vault Document last mod TimeStamp.
					    l_tmp_LastModTimestamp = Timestamp.valueOf(l_IVNdPElement.getStringValue());
					}

					// Vault Document Name property.
					else if (l_DPName.equals("Name")) {
					    // Vault Document name.
					    l_tmp_Name = l_IVNdPElement.getStringValue();
					}

					// Vault Document Description property.
					else if (l_DPName.equals("Description")) {
					    // Vault Document descr.
					    l_tmp_Description = l_IVNdPElement.getStringValue();
					}

					// Vault Document MimeType property.
					else if (l_DPName.equals("MimeType")) {
					    // Vault Document mime type.
					    l_tmp_MimeType = l_IVNdPElement.getStringValue();
					}

					// Vault Document LocationPath property.
					else if (l_DPName.equals("LocationPath")) {
					    // Vault Document location.
					    l_tmp_LocationPath = l_IVNdPElement.getStringValue();
					}

					// Vault Document Size property.
					else if (l_DPName.equals("Size")) {
					    // Vault Document size.
					    l_tmp_Size = l_IVNdPElement.getIntValue();
					}

					// Vault Document OriginalName property.
					else if (l_DPName.equals("OriginalName")) {
					    // Vault Document original name.
					    l_tmp_OriginalName = l_IVNdPElement.getStringValue();
					}

					// Vault Document OriginalPath property.
					else if (l_DPName.equals("OriginalPath")) {
					    // Vault Document original path.
					    l_tmp_OriginalPath = l_IVNdPElement.getStringValue();
					}

					// Vault Document originalhost property.
					else if (l_DPName.equals("OriginalHost")) {
					    // Vault Document original host.
					    l_tmp_OriginalHost = l_IVNdPElement.getStringValue();
					}

					// Vault Document AttDocVersOId property.
					else if (l_DPName.equals("AttDocVersOId")) {
					    // Vault Document attached doc vers oid.
					    l_tmp_AttDocVersOId = l_IVNdPElement.getByteValue();
					}

					// Vault Document Status property.
					else if (l_DPName.equals("Status")) {
					    // Vault Document (cache) status.
					    l_tmp_Status = l_IVNdPElement.getIntValue();
					}

				    }

				}

				// Create the Vault Document attribute holder.
				l_ENOVIDocMandAtt = new ENOVIDocMandAttHolder(l_tmpOId, 
									      l_tmpEXTOId, 
									      l_tmp_Name, 
									      l_tmp_Description, 
									      l_tmp_MimeType, 
									      l_tmp_LocationPath, 
									      l_tmp_Size, 
									      l_tmp_OriginalName, 
									      l_tmp_OriginalPath, 
									      l_tmp_OriginalHost, 
									      l_tmp_CreationTimestamp, 
									      l_tmp_LastModTimestamp, 
									      l_tmp_AttDocVersOId, 
									      l_tmp_Status);

				// Add the Mandatory attribute holders in vector.
				if (null != l_ENOVIDocMandAtt) {
				    l_MandAttrs.addElement(l_ENOVIDocMandAtt);
				}

			    }

			}

		    }

		}

	    }

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getMandAttrs");

	}

	return l_MandAttrs;

    }

    public Vector getDocsCacheInfo(Vector p_VaultDocOIds) throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::getDocsCacheInfo");

	Vector l_CacheInfos = null;
	IVaultNode l_IVNResult = null;
	Enumeration e2 = null;
	Enumeration e3 = null;
	IVaultNode l_IVNElement = null;
	IVaultNode l_IVNdPElement = null;
	String l_DPName = null;
	VaultCacheInfo l_VaultCacheInfo = null;

	// Get Vault Document properties.
	byte[] l_tmp_Id = null;
	int l_tmp_State = 0;

	// Invoke remote method to get cache info of vault documents.
	try {

	    // This returns null when the server sends no result, and an empty vector when the first
	    // child is not a type 3 list. The state defaults to 0 when no Status entry is seen.
	    l_IVNResult = _ReadRMI.getDocsCacheInfo(_OId, p_VaultDocOIds);

	    if (l_IVNResult != null) {

		l_CacheInfos = new Vector();

		if (null != l_CacheInfos) {

		    l_IVNResult = l_IVNResult.getFirstChild();

		    if (l_IVNResult.getType() == 3) {

			e2 = l_IVNResult.getChildNodes();
			while (e2.hasMoreElements()) {

			    l_IVNElement = (IVaultNode)e2.nextElement();

			    // Manage Vault Document properties.
			    if (l_IVNElement.getType() == 1) {

				// Each document starts from the defaults, not from the previous document's values.
				l_tmp_Id = null;
				l_tmp_State = 0;

				// Vault Document properties.
				e3 = l_IVNElement.getChildNodes();
				while (e3.hasMoreElements()) {

				    l_IVNdPElement = (IVaultNode)e3.nextElement();

				    l_DPName = l_IVNdPElement.getName();

				    if (l_IVNdPElement.getType() == 2) {

					// Vault Document OId property.
					if (l_DPName.equals("OId")) {
					    // Vault Document OId.
					    l_tmp_Id = l_IVNdPElement.getByteValue();
					}

					else if (l_DPName.equals("Status")) {
					    l_tmp_State = l_IVNdPElement.getIntValue();
					}

				    }

				}

				// Create the Vault Document cache info.
				l_VaultCacheInfo = new VaultCacheInfo();

				if (null != l_VaultCacheInfo) {

				    l_VaultCacheInfo._DocId = l_tmp_Id;
				    l_VaultCacheInfo._DocState = l_tmp_State;

				}

				// Add the cache info in vector.
				if (null != l_VaultCacheInfo) {
				    l_CacheInfos.addElement(l_VaultCacheInfo);
				}

			    }

			}

		    }

		}

	    }

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::getDocsCacheInfo");

	}

	return l_CacheInfos;

    }

    public void throwErrorIfReadOnly() throws ENOVIVaultError {

	VaultTrace.beginMethod("VaultUserSession::throwErrorIfReadOnly");

	String l_ReadOnlyString = null;

	try {

	    // Read-only mode is on only when VaultClient_ReadOnly equals TRUE, ignoring case. It is
	    // checked on every call, so changing the property takes effect at once. A father session
	    // is required.
	    l_ReadOnlyString = _FatherSession.getProperty("VaultClient_ReadOnly");

	    if ((null != l_ReadOnlyString) && (true == l_ReadOnlyString.toUpperCase().equals("TRUE"))) {
		VaultTrace.println("WARNING: Read only mode ON.");
		throw new ENOVIVaultError("WARNING: Read only mode ON.", ENOVIVaultError.VAULT_E_READ_ONLY);
	    }

	}
	finally {

	    VaultTrace.endMethod("VaultUserSession::throwErrorIfReadOnly");

	}

    }

}
