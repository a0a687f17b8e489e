package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client-side request builder for the IVSUserSession server interface. Each method builds a
 * request tree with VaultNode.initInput, serializes it with toString, sends it through the
 * attached VaultClientComImpl and, when a result is expected, parses outHeaderAndParamAndRC back
 * into a VaultNode. Every ENOVIVaultError is printed to System.err with its stack trace and then
 * rethrown unchanged. Every send dereferences _VaultClientComImpl, so one must be attached before
 * any request is made.
 */
public class VSUserSessionRMI {

    protected VaultClientComImpl _VaultClientComImpl;

	/**
	 * This per-instance flag is cleared once getDocContent meets VAULT_E_UNKNOWN_METHODE or an
	 * answer without DataRemaining. From then on, getDocContent throws at once without contacting
	 * the server. This class never sets it back to true, but the field is public, so a caller may
	 * reset it to try the server again.
	 */
	public boolean _IsgetDocContentSupported = true;

	/**
	 * This per-instance flag is cleared once getDocOpenRead meets VAULT_E_UNKNOWN_METHODE or an
	 * answer without LocationPath. From then on, getDocOpenRead throws before sending anything.
	 * Only a caller writing this public field can set it back to true.
	 */
	public boolean _IsgetDocOpenReadSupported = true;
	
	/**	Empty constructor.	*/
	public VSUserSessionRMI()
	{
		// Without a facility attached, the first request fails; setVaultClientComImpl has to be
		// called before any call.
		_VaultClientComImpl = null;
	}
    
    /**
     * This constructor attaches a {@link VaultClientComImpl} facility to the instance
     * being created.
     * @param   vccImpl     the {@link VaultClientComImpl} facility to attach, ie:
     *                      to make a {@link VaultClientComImpl} instance referenced
     *                      from this instance.
     */
    public VSUserSessionRMI(VaultClientComImpl vccImpl)
    {
        _VaultClientComImpl = vccImpl;
    }
    
    /**
     * This method returns the {@link VaultClientComImpl} current instance.
     */
    public VaultClientComImpl getVaultClientComImpl()
    {
        return _VaultClientComImpl;
    }
    
    /**
     * The new facility is used by all later calls. The two support flags are not reset by this.
     */
    public void setVaultClientComImpl(VaultClientComImpl vci)
    {
        _VaultClientComImpl = vci;
    }
    
    /**
	 * This method is a helper function intended to call method <code>getWriteSupportedProtocols</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getWriteSupportedProtocols(byte[] sessionOId) throws ENOVIVaultError
	{
        // endMethod is in the finally block, so the trace is closed on normal return and on every
        // rethrown error.
        VaultTrace.beginMethod("VSUserSessionRMI::getWriteSupportedProtocols(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            // sessionOId is passed as both OID arguments of initInput. createDocument and the two
            // content reads pass the document oid as the second argument instead.
            String myClientCommand = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getWriteSupportedProtocols").toString();
            try {
                // The inner catch only records and rethrows the error. The outer catch does the
                // reporting, so each failure is printed once.
                VaultOutBuffer VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
                myRootNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }
            // The tree is returned as parsed; its content is not checked here.

        } catch (ENOVIVaultError VaultError) {
            myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::getWriteSupportedProtocols failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
            throw myError;
        } finally {
            VaultTrace.endMethod("VSUserSessionRMI::getWriteSupportedProtocols(byte[])");
        }

        return myRootNode;
    }
    
    /**
	 * This method is a helper function intended to call method <code>getReadSupportedProtocols</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getReadSupportedProtocols(byte[] sessionOId) throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::getReadSupportedProtocols(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            String myClientCommand = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getReadSupportedProtocols").toString();
            try {
                VaultOutBuffer VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
                myRootNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
            myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::getReadSupportedProtocols failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
            throw myError;
        } finally {
            VaultTrace.endMethod("VSUserSessionRMI::getReadSupportedProtocols(byte[])");
        }

        return myRootNode;
    }
    
	/**
	 * This method is a helper function intended to call a user session method by its name.
	 * @param methodName [in] (String) the name of the user method.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 */
	public void callF1(String methodName, byte[] sessionOId)
		throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::callF1(String, byte[])");

		ENOVIVaultError myError = null;

        try {

            // The OID is converted with seqToString only for the trace line; the request carries
            // the raw bytes.
            String myTrace = VaultServices.seqToString(sessionOId);
            VaultTrace.println("User session OId: <"+myTrace+">");

            // methodName is sent unchanged as the IVSUserSession method name, with no parameters
            // attached.
            String myClientCommand = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", methodName).toString();

            try {
                // The answer buffer is kept but never parsed, so a caller learns of failure only
                // through a thrown ENOVIVaultError.
                _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::callF1 failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

        } finally {

            VaultTrace.endMethod("VSUserSessionRMI::callF1(String, byte[])");

		}

    }
    
	/**
	 * This method is a helper function intended to call method <code>prepare</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param transPropagation [in] (boolean) sent as attribute <code>TransPropagation</code>.
	 */
	public void prepare(byte[] sessionOId, boolean transPropagation)
		throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::prepare(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            String myTrace = VaultServices.seqToString(sessionOId);
            VaultTrace.println("User session OId: <"+myTrace+">");

            String myClientCommand;
            myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "prepare");
            // TransPropagation is always sent, whether it is true or false.
            myRootNode.create((short) 2, "TransPropagation").setBooleanValue(transPropagation);
            myClientCommand = myRootNode.toString();

            try {
                // The transaction calls prepare, unPrepare, commit and abort go through
                // sendCommitBuffer instead of sendBuffer, and nothing is read back.
                _VaultClientComImpl.sendCommitBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::prepare failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

        } finally {

            VaultTrace.endMethod("VSUserSessionRMI::prepare(byte[])");

		}

    }	
    
	/**
	 * This method is a helper function intended to call method <code>unPrepare</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param transPropagation [in] (boolean) sent as attribute <code>TransPropagation</code>.
	 */
	public void unPrepare(byte[] sessionOId, boolean transPropagation)
		throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::unPrepare(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            String myTrace = VaultServices.seqToString(sessionOId);
            VaultTrace.println("User session OId: <"+myTrace+">");

            String myClientCommand;
            myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "unPrepare");
            myRootNode.create((short) 2, "TransPropagation").setBooleanValue(transPropagation);
            myClientCommand = myRootNode.toString();
            
            try {
                _VaultClientComImpl.sendCommitBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::unPrepare failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

        } finally {

            VaultTrace.endMethod("VSUserSessionRMI::unPrepare(byte[])");

		}

    }

	/**
	 * This method is a helper function intended to call method <code>abort</code>.
	 * Any error other than an {@link ENOVIVaultError} is only traced.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param transPropagation [in] (boolean) sent as attribute <code>TransPropagation</code>.
	 */
	public void abort(byte[] sessionOId, boolean transPropagation)
		throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::abort(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            String myTrace = VaultServices.seqToString(sessionOId);
            VaultTrace.println("User session OId: <"+myTrace+">");

            String myClientCommand;
            myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "abort");
            // TransPropagation is always sent, whether it is true or false.
            myRootNode.create((short) 2, "TransPropagation").setBooleanValue(transPropagation);
            myClientCommand = myRootNode.toString();

            try {
				// The ultra-minimal timeout and retry setting applies only to this send. The
				// finally block switches it off again, so later calls on the same facility run
				// with their usual settings.
				_VaultClientComImpl.setUltraMinTimeoutAndRetry();
                _VaultClientComImpl.sendCommitBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::abort failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;	

		} catch (java.lang.Throwable myThrowable) {
				VaultTrace.println("ERROR: Throwable: VSUserSessionRMI::abort: "+myThrowable.getMessage());
				myThrowable.printStackTrace(VaultTrace._ps);

		} finally {

			// This runs on every exit path, including when setUltraMinTimeoutAndRetry or the send
			// threw, and must stay before endMethod so the reset is not skipped.
			_VaultClientComImpl.unsetUltraMinTimeoutAndRetry();
            VaultTrace.endMethod("VSUserSessionRMI::abort(byte[])");

		}

	}	
		
	/**
	 * This method is a helper function intended to call method <code>commit</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param transPropagation [in] (boolean) sent as attribute <code>TransPropagation</code>.
	 */
	public void commit(byte[] sessionOId, boolean transPropagation)
		throws ENOVIVaultError
	{
        VaultTrace.beginMethod("VSUserSessionRMI::commit(byte[])");

		VaultNode myRootNode = null;

		ENOVIVaultError myError = null;

        try {

            String myTrace = VaultServices.seqToString(sessionOId);
            VaultTrace.println("User session OId: <"+myTrace+">");

            String myClientCommand;
            myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "commit");
            myRootNode.create((short) 2, "TransPropagation").setBooleanValue(transPropagation);
            myClientCommand = myRootNode.toString();

            try {
                // As with prepare, no answer is returned; only a thrown ENOVIVaultError signals
                // failure.
                _VaultClientComImpl.sendCommitBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::commit failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

        } finally {

            VaultTrace.endMethod("VSUserSessionRMI::commit(byte[])");

		}

    }	

	/**
	 * This method is a helper function intended to call method <code>getCurrentTimestamp</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @return String the value of the first child attribute <code>CurrentTimestamp</code>,
	 * or null if the answer does not contain it.
	 */
	public String getCurrentTimestamp(byte[] sessionOId)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getCurrentTimestamp(byte[])");

		String myTimestamp = null;

		VaultNode vaultNode;
		IVaultNode vaultCurrentTimestampNode;
		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		try {
			vaultNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getCurrentTimestamp");
			// Early returns give null without sending anything. They still pass through finally,
			// so the trace end is written.
			if (null == vaultNode) {
				return myTimestamp;
			}

			myClientCommand = vaultNode.toString();
            
            try {
                VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);	
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

			// A null buffer or a null parsed tree also yields null rather than an error.
			if (null == VaultOutBuffer) {
				return myTimestamp;
			}

			vaultNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);
			if (null == vaultNode) {
				return myTimestamp;
			}

            vaultCurrentTimestampNode = vaultNode.getFirstChild();
            // Only the first child is inspected. A CurrentTimestamp node in any other position
            // yields null, and the value is returned as a raw string without being parsed.
            if ((null != vaultCurrentTimestampNode)&&(vaultCurrentTimestampNode.getName().equals("CurrentTimestamp"))) {
                myTimestamp = vaultCurrentTimestampNode.getStringValue();
            }
  
		} catch (ENOVIVaultError VaultError) {
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::getCurrentTimestamp failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getCurrentTimestamp(byte[])");

		}

		return myTimestamp;


	}	

	/**
	 * This method is a helper function intended to call method <code>createDocument</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid [in] the document oid, sent as attribute <code>oid</code>.
	 * @param name [in] the name of the document to create.
	 * @param description [in] the document description.
	 * @param mimeType [in] the document mime type.
	 * @param originalName [in] the document's physical file name or the document title.
	 * @param originalPath [in] the path of the document's physical file.
	 * @param originalHost [in] the host of the document's physical file.
	 * @return VaultNode the node parsed from the server answer.
	 */
	public VaultNode createDocument(byte[] sessionOId
									,byte[] oid
									,String name
									,String description
									,String mimeType
									,String originalName
									,String originalPath
									,String originalHost
									)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::createDocument");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {

			// Here the document oid, not the session OID, is the second initInput argument, and it
			// is also repeated as the oid attribute.
			myRootNode = VaultNode.initInput(sessionOId, oid, "IVSUserSession", "createDocument");
			myRootNode.create((short) 2, "oid").setByteValue(oid);
			// Each descriptive value is added as its own attribute, in a fixed order, exactly as
			// passed.
			myRootNode.create((short) 2, "Name").setStringValue(name);
			myRootNode.create((short) 2, "Description").setStringValue(description);
			myRootNode.create((short) 2, "MimeType").setStringValue(mimeType);
			myRootNode.create((short) 2, "OriginalName").setStringValue(originalName);
			myRootNode.create((short) 2, "OriginalPath").setStringValue(originalPath);
			myRootNode.create((short) 2, "OriginalHost").setStringValue(originalHost);
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::createDocument failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::createDocument");

		}

		return myReturnNode;

	}	

	/**
	 * This method is a helper function intended to call method <code>createDocumentByOId</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid [in] the document oid, sent as attribute <code>oid</code>.
	 * @return VaultNode the node parsed from the server answer.
	 */
	public VaultNode createDocumentByOId(byte[] sessionOId
									,byte[] oid
									)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::createDocumentByOId(byte[], byte[])");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "createDocumentByOId");
			// The session OID addresses the request; the document oid travels only as an
			// attribute.
			myRootNode.create((short) 2, "oid").setByteValue(oid);
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::createDocumentByOId failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::createDocumentByOId(byte[], byte[])");

		}

		return myReturnNode;

	}	

	/**
	 * This method is a helper function intended to call method <code>removeDocument</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid [in] the oid of the document to be removed, sent as attribute <code>oid</code>.
	 */
	public void removeDocument(byte[] sessionOId
									,byte[] oid
									)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::removeDocument(byte[], byte[])");

		VaultNode myRootNode = null;

		String myClientCommand;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "removeDocument");
			myRootNode.create((short) 2, "oid").setByteValue(oid);
			myClientCommand = myRootNode.toString();

			try {
				// The answer is not parsed, so a removal that the server rejects without throwing
				// goes unnoticed here.
				_VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::removeDocument failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::removeDocument(byte[], byte[])");

		}

		return ;

	}	

	/**
	 * This method is a helper function intended to call method <code>getDocuments</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oids [in] (Vector) the list of the document oids (byte[]) to be peeked,
	 * each sent as an <code>oid</code> attribute under an <code>oid</code> node.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getDocuments(byte[] sessionOId, Vector oids)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getDocuments(byte[], Vector)");

		VaultNode myRootNode = null;
		VaultNode myNode;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getDocuments");

			int i, len;
			// oids must be non-null and hold only byte[] elements. Any other element type throws
			// ClassCastException, which is neither caught nor printed here.
			len = oids.size();
			// An empty Vector still sends an oid container node, just with no children.
			myNode = myRootNode.create((short) 3, "oid");
			for (i=0;i<len;i++) {
				myNode.create((short) 2, "oid").setByteValue((byte[])oids.elementAt(i));
			}
			
			
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocuments failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getDocuments(byte[], Vector)");

		}

		return myReturnNode;

	}
	

	/**
	 * This method is a helper function intended to call method <code>getDocumentOIds</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getDocumentOIds(byte[] sessionOId)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getDocumentOIds(byte[])");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getDocumentOIds");
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocumentOIds failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getDocumentOIds(byte[])");

		}

		return myReturnNode;

	}	
	
	/**
	 * This method is a helper function intended to call method <code>getDocument</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid	[in] doc OID
	 * @param noRefresh	[in] sent as attribute <code>NoRefresh</code>.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getDocument(byte[] sessionOId, byte[] oid, boolean noRefresh)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getDocument(byte[], byte[])");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;

		// -----------
		// call method 

		try {
			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getDocument");
			myRootNode.create((short) 2, "oid").setByteValue(oid);
			// NoRefresh is always sent, whether it is true or false.
			myRootNode.create((short) 2, "NoRefresh").setBooleanValue(noRefresh);
			
			
			myClientCommand = myRootNode.toString();
            
            try {
            	VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocument failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getDocument(byte[], byte[])");

		}

		return myReturnNode;

	}	
	
	
	/**
	 * This method is a helper function intended to read a document content through
	 * the server method <code>getDocOpenRead</code>.
	 * 
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid	[in] (byte[]) document OID
	 * @param offset [in] (int) readOffset
	 * @param length [in] (int) readLength
	 * @param content [out] (Byteholder)
	 * @param mandAttHolder [out] receives the mandatory attributes found in the answer.
	 * @return the number of bytes received.
	 * @throws ENOVIVaultError with code VAULT_E_UNKNOWN_METHODE if the server does not support this call.
	 */
	public int getDocContent(byte[] sessionOId
									,byte[] oid
									,int offset
									,int length
									,ByteHolder content
									,ENOVIDocMandAttHolder mandAttHolder
									)
		throws ENOVIVaultError
    {
		VaultTrace.beginMethod("VSUserSessionRMI::getDocContent");

		
		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;
		IVaultNode rootCheckNode = null;
		IVaultNode myCheckNode = null; 
		

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;
		Enumeration myEnum;
		
		// result of the msg
		int returnRC = 0; 
		
		// init of the arg
		boolean dataRemaining = false;
		
		int sizeArg = -1;
		
		int destPos=0;
		int nbCars=0; 
		
        try {                          
                /**
                 *  2 test before to avoid a IO if IO can be to expensive 
                 */
                // 1 - test if the method is already flag as not support
        		if(false ==_IsgetDocContentSupported ){
        			// no IO : just return an error			
        			System.err.println("  ===========================================================");
        			System.err.println("  ERROR: VSUserSessionRMI::getDocContent failed!");
        			System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
        			System.err.println("  ===========================================================");
        			// This throw is inside the try, so the handler below receives the same code as
        			// well; it prints the short banner again and rethrows the same error.
        			throw new ENOVIVaultError("ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>", ENOVIVaultError.VAULT_E_UNKNOWN_METHODE);			
                }

        		// 2 - check the size of the array 
        		// for the first buffer (offset 0) no size is sent, otherwise the size
        		// of the current content array is sent.
        		sizeArg = 0; 
        		if ( 0 == offset ){
        				// nothing tod
        			sizeArg = 0; 
        		} else {
        			// A non-zero offset requires content.value to be non-null. Its current length
        			// is sent as Size and is also the upper bound for the copy below. For example,
        			// offset 4096 with a 10000-byte array sends Size 10000.
        			sizeArg = content.value.length;
        		}
        		
                // Calling :
                myRootNode = VaultNode.initInput(sessionOId, oid, "IVSUserSession", "getDocOpenRead");
                
                // optional attribute 
                myRootNode.create((short) 2, "offset").setIntValue(offset);
                // offset and length are sent as given. Neither is checked against content.value or
                // against the document size here.
                myRootNode.create((short) 2, "length").setIntValue(length);

                // Mandatory attribute 
                myRootNode.create((short) 2, "Size").setIntValue(sizeArg);
                                
                myClientCommand = myRootNode.toString();
                
                // There is no inner catch around this send, so a transport error goes straight to
                // the handler below, which checks its code.
                VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
                			
    			// process the result : 
    			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);
    			// The parsed answer and its first child are dereferenced without a null check. A
    			// NullPointerException raised here is not an ENOVIVaultError, so the handler below
    			// does not see it and the support flag keeps its value.
    			rootCheckNode = myReturnNode.getFirstChild();
    			if (rootCheckNode.getType() == 1) 
    			{ 
    				// read all the root node and process each attribute in sepration way
    				myEnum = rootCheckNode.getChildNodes();
    				// Only the children of the first node are scanned. Unknown names are ignored,
    				// and a name that appears twice keeps its last value.
    				while(myEnum.hasMoreElements()){
    					myCheckNode = (IVaultNode)myEnum.nextElement();
    					if (myCheckNode.getType() == 2) {
    						String attrName = myCheckNode.getName();
    						//
    						if(attrName.equals("CreationTimestamp")){
    							// Typically the date format is yyyy-MM-dd HH:mm:ss.fffffffff'
    							java.sql.Timestamp dvCreationTimestamp = Timestamp.valueOf(myCheckNode.getStringValue());
    							// set
    							mandAttHolder._dvCreationTimestamp = dvCreationTimestamp; 
    						}else if(attrName.equals("Size")){
    							// 2 - get the value
    							mandAttHolder._nvSize = myCheckNode.getIntValue();
    						} else if(attrName.equals("DataRemaining")){
    							// 2 - get the value; the presence of the attribute is what is checked
    							dataRemaining = myCheckNode.getBooleanValue();
        						dataRemaining = true;
    						} else if(attrName.equals("LastContentAccess")){
    							// 2 - get the value
    							mandAttHolder._nvLastContentAccess  = myCheckNode.getLongValue();
    						} else if(attrName.equals("LastContentModif")){
    							// 2 - get the value
    							mandAttHolder._nvLastContentModif  = myCheckNode.getLongValue();
    						} 
    					}  
    				} // for every single node  
    			} else {
    				// When the first child has another type, no attribute is read, so
    				// dataRemaining stays false and the check below clears the flag and throws.
    				VaultTrace.println("ERROR: <error in VSUserSessionRMI::getDocContent>!");  
    			}

    			// last check of the mandatories param, after, if the returned does have 
    			// this one, error. 
                if((false == dataRemaining )){
    		    	System.err.println("  ===========================================================");
    				System.err.println("  ERROR: VSUserSessionRMI::getDocContent failed!");
    				System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
    		    	System.err.println("  ===========================================================");
    				// set the flag to faulty. 
    		    	_IsgetDocContentSupported = false;
    		    	throw new ENOVIVaultError("ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>", ENOVIVaultError.VAULT_E_UNKNOWN_METHODE);			
                } 
                
    			// end of the return message 
    			/**
    			 *  2nd part of the method : 
    			 *  Add the content of the document in the content array,
    			 *  only if the copy does not overflow the array.
    			 */
				// special case if it's the 1st time, allocate the document size of the answer
				if ( 0 == offset ){
					content.value= new byte[sizeArg = mandAttHolder._nvSize];
				}
				// Send the data back via the ByteHolder stream
				nbCars = VaultOutBuffer.outBlob.length;
				// security ensure that we do not overflow the existing array
	            destPos = offset + nbCars;
	            // The copy runs only when offset + nbCars is at most sizeArg; otherwise
	            // content.value is left untouched, but nbCars is still returned. For example, with
	            // sizeArg 10000, offset 8192 and 2000 bytes received, 10192 exceeds 10000, so
	            // nothing is copied and 2000 is returned.
	            if ((sizeArg - destPos )>=0)
	            {	            	
	            	System.arraycopy(VaultOutBuffer.outBlob, 0, content.value, offset, nbCars);
	            }
			    returnRC = nbCars;

    } catch (ENOVIVaultError VaultError) {
    		
		myError = VaultError;
		// Only VAULT_E_UNKNOWN_METHODE marks the call as unsupported. Any other error leaves the
		// flag set, so the next call goes to the server again.
		if(ENOVIVaultError.VAULT_E_UNKNOWN_METHODE == myError.getCode() ){
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocContent failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
			System.err.println("  ===========================================================");
			// set the flag to faulty. 
			_IsgetDocContentSupported = false;
		} else {
			// for all of the other errors, full trace before rethrowing. 
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocContent failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
		}
		throw myError;
    	
	} finally {
		
		VaultTrace.endMethod("VSUserSessionRMI::getDocContent");
			
	} 
	return returnRC; 
}
	
	
	
	/**
	 * This method is a helper function intended to call method <code>getDocOpenRead</code>.
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oid	[in] doc OID
	 * @return ENOVIDocMandAttHolder built from the attributes CreationTimestamp, LocationPath,
	 * Size, LastContentAccess and LastContentModif of the answer.
	 */
	public ENOVIDocMandAttHolder getDocOpenRead(byte[] sessionOId, byte[] oid)
		throws ENOVIVaultError {

		// Delegates with noRefresh set to false and no server location.
		return getDocOpenRead( sessionOId,  oid, false);  

	}

	public ENOVIDocMandAttHolder getDocOpenRead(byte[] sessionOId, byte[] oid, boolean aNoRefresh)
			throws ENOVIVaultError{

		// a null alias name means the optional vault server attributes are not sent.  
		return getDocOpenRead(sessionOId, oid, aNoRefresh, null, null, null, -1);

	}
		
	/**
	 * Reads the mandatory attributes of a document through the server method getDocOpenRead.
	 * VaultAliasName decides whether the server location is sent: when it is non-null, the two
	 * other strings and the port are always sent with it, even if they are null or -1. Only
	 * CreationTimestamp, LocationPath, Size, LastContentAccess and LastContentModif come from the
	 * answer; every other field of the returned holder keeps the null or -1 default set below.
	 */
	public ENOVIDocMandAttHolder getDocOpenRead(byte[] sessionOId
			,byte[] oid
			,boolean noRefresh
			,String VaultAliasName
			,String VaultServerName
			,String VaultServerHostName
			,int VaultServerDaemonPort
			)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getDocOpenRead");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;
		IVaultNode rootCheckNode = null;
		IVaultNode myCheckNode = null; 
		
		ENOVIDocMandAttHolder dstENOVIDocMandAttHolder = null; 
		
		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;
		Enumeration myEnum;
		
		// detection of the error 
		boolean isLocationPathFound = false; 

		// default value used when no return value is done in the message  
		byte[] DocOid = null;
		byte[] VaultOid= null;
		java.sql.Timestamp dvCreationTimestamp = null; 
		java.sql.Timestamp dvLastModTimestamp = null; 
		
		String nvName= null;
		String nvDescription= null;
		String nvMimeType= null;
		String nvLocationPath= null;
		// -1 is returned as the size when the answer has no Size attribute; the status
		// defaults to -1 as well.
		int nvSize= -1;
		String nvOriginalName= null;
		String nvOriginalPath= null;
		String nvOriginalHost= null;
		int nvStatus= -1;
		byte[] nvAttDocVersOId = null;
		
		// In sepration way this rarely used attribute
		long nvLastContentAccess = 0, nvLastContentModif  = 0; 
		
		/**
		 *  1st test before to avoid a IO if IO can be to expensive 
		 *  1 - test if the method is already flag as not support
		 */
		if(false ==_IsgetDocOpenReadSupported ){
			// no IO : just return an error			
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocOpenRead failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
			System.err.println("  ===========================================================");
			// This check sits outside the try, so the finally block does not run for it; the trace
			// end is written here by hand before throwing.
			VaultTrace.endMethod("VSUserSessionRMI::getDocOpenRead");
			throw new ENOVIVaultError("ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>", ENOVIVaultError.VAULT_E_UNKNOWN_METHODE);			
		}
		
        try {       
        	
                // Calling :
                myRootNode = VaultNode.initInput(sessionOId, oid, "IVSUserSession", "getDocOpenRead");
                //  mandatory attribute 
       			myRootNode.create((short) 2, "NoRefresh").setBooleanValue(noRefresh);
       			// optional attribute 
       			if ( null != VaultAliasName ) {
       				myRootNode.create((short) 2, "VaultAliasName").setStringValue(VaultAliasName);
       				myRootNode.create((short) 2, "VaultServer_Name").setStringValue(VaultServerName);
       				myRootNode.create((short) 2, "VaultServer_HostName").setStringValue(VaultServerHostName);
       				// The port is sent even when it is the -1 default.
       				myRootNode.create((short) 2, "VaultServer_DaemonPort").setIntValue(VaultServerDaemonPort);
       			}

       			// end of the construction of the article. 
                myClientCommand = myRootNode.toString();
                
                // As in getDocContent, a send error goes directly to the handler below, where its
                // code decides whether the flag is cleared.
                VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
                			
    			// process the result : 
    			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);
    			rootCheckNode = myReturnNode.getFirstChild();
    			// When the first child has another type, no holder is built; isLocationPathFound
    			// stays false and the check below throws instead of returning null.
    			if (rootCheckNode.getType() == 1) 
    			{ 
    				// read all the root node and process each attribute in sepration way
    				// if the attribute is not found the default value is kept. 
    				myEnum = rootCheckNode.getChildNodes();
    				while(myEnum.hasMoreElements()){
    					myCheckNode = (IVaultNode)myEnum.nextElement();
    					if (myCheckNode.getType() == 2) {
    						String attrName = myCheckNode.getName();
    						//
    						if(attrName.equals("CreationTimestamp")){
    							// Timestamp.valueOf throws IllegalArgumentException for any other
    							// layout; it escapes this method untraced and leaves the support
    							// flag unchanged.
    							dvCreationTimestamp = Timestamp.valueOf(myCheckNode.getStringValue());
    						} else if(attrName.equals("LocationPath")){
    							nvLocationPath = myCheckNode.getStringValue();
    							// Only the presence of LocationPath is checked, not its value, so
    							// an empty path still counts as a supporting answer.
    							isLocationPathFound = true;
    						} else if(attrName.equals("Size")){
    							nvSize = myCheckNode.getIntValue();
    						} else if(attrName.equals("LastContentAccess")){
    							// 2 - get the value
    							nvLastContentAccess   = myCheckNode.getLongValue();
    						} else if(attrName.equals("LastContentModif")){
    							// 2 - get the value
    							nvLastContentModif  = myCheckNode.getLongValue();
    						} 
    					}  
    				} // for every single node  
   
    				// end of the construction of the Document. 
        			
    				dstENOVIDocMandAttHolder  = new ENOVIDocMandAttHolder(VaultOid,DocOid,nvName,nvDescription,nvMimeType
            			,nvLocationPath,nvSize,nvOriginalName,nvOriginalPath,nvOriginalHost
            			,dvCreationTimestamp,dvLastModTimestamp,nvAttDocVersOId,nvStatus);
    			
    				// and add the unusual mandattr...
    				dstENOVIDocMandAttHolder._nvLastContentAccess = nvLastContentAccess ;
    				// These two values are set after construction, so the constructor call above
    				// does not carry them.
    				dstENOVIDocMandAttHolder._nvLastContentModif = nvLastContentModif ;
    				
    			} else {
    				VaultTrace.println("ERROR: <error in VSUserSessionRMI::getDocOpenRead>!");  
    			}

    			// last check of the mandatories param, after, if the returned does have 
    			// this one, error. 
                if((false == isLocationPathFound )){
                	System.err.println("  ===========================================================");
                	System.err.println("  ERROR: VSUserSessionRMI::getDocOpenRead failed!");
                	System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
                	System.err.println("  ===========================================================");
                	// set the flag to faulty. 
                	_IsgetDocOpenReadSupported = false;
                	throw new ENOVIVaultError("ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>", ENOVIVaultError.VAULT_E_UNKNOWN_METHODE);			
                } 
        				
    } catch (ENOVIVaultError VaultError) {
    		
		myError = VaultError;
		if(ENOVIVaultError.VAULT_E_UNKNOWN_METHODE == myError.getCode() ){
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocOpenRead failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <VAULT_E_UNKNOWN_METHODE>");			
			System.err.println("  ===========================================================");
			// set the flag to faulty. 
			_IsgetDocOpenReadSupported = false;
		} else {
			// for all of the other errors, full trace before rethrowing. 
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocOpenRead failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
		}
		throw myError;
    	
	} finally {
		
		VaultTrace.endMethod("VSUserSessionRMI::getDocOpenRead");
			
	} 
	return dstENOVIDocMandAttHolder; 
}

	/**
	 * This method is a helper function intended to call method <code>setTraceServer</code>.
	 * @param traceServerOnOrOff [in] (String) method name sent to the <code>TRACE</code> interface.
     * @param sessionOId [in] (byte[]) OID of the concerned sessionuser.
	 */
	public void setTraceServer(String traceServerOnOrOff, byte[] sessionOId)
		throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VSUserSessionRMI::setTraceServer(String, byte[])");

		VaultNode vaultNode;
		String myClientCommand;
		ENOVIVaultError myError = null;

        try {

			// This request goes to the TRACE interface rather than IVSUserSession;
			// traceServerOnOrOff is used as the method name.
			vaultNode = VaultNode.initInput(sessionOId, sessionOId, "TRACE", traceServerOnOrOff);
			myClientCommand = vaultNode.toString();
            
            try {
                // It is sent through sendHPBuffer and the answer is ignored.
                _VaultClientComImpl.sendHPBuffer(myClientCommand, VaultNode.NULLBYTE);	
            } catch (ENOVIVaultError VaultError) {
                myError = VaultError;
                throw myError;
            }

        } catch (ENOVIVaultError VaultError) 
		{
			myError = VaultError;
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VSUserSessionRMI::setTraceServer failed!");
            System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
            System.err.println("  -----------------------------------------------------------");
            myError.printStackTrace(System.err);
            System.err.println("  ===========================================================");
			throw myError;

        } finally {

            VaultTrace.endMethod("VSUserSessionRMI::setTraceServer(String, byte[])");

		}

    }
    

	/**
	 * This method is a helper function intended to call method <code>getMandAttrs</code>.<br/>
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oids [in] list (Vector) of doc OID (byte[]) to be peeked.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getMandAttrs(byte[] sessionOId, Vector oids)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getMandAttrs");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;


		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getMandAttrs");

			int i, len;
			// Same rule as getDocuments: oids must be non-null and hold only byte[] elements, and
			// an empty Vector still sends the container node.
			len = oids.size();
			VaultNode mySubNode = myRootNode.create((short) 3, "oid");
			for (i=0;i<len;i++) {
				mySubNode.create((short) 2, "oid").setByteValue((byte[])oids.elementAt(i));
			}
			
			
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getMandAttrs failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getMandAttrs");

		}

		return myReturnNode;

	}	

	/**
	 * This method is a helper function intended to call method <code>getDocsCacheInfo</code>.<br/>
	 * @param sessionOId [in] (byte[]) vault OID of the underlying vault user session.
	 * @param oids [in] list (Vector) of doc OID (byte[]) to be peeked.
	 * @return IVaultNode the node parsed from the server answer.
	 */
	public IVaultNode getDocsCacheInfo(byte[] sessionOId, Vector oids)
		throws ENOVIVaultError
	{
		VaultTrace.beginMethod("VSUserSessionRMI::getDocsCacheInfo");

		VaultNode myRootNode = null;
		VaultNode myReturnNode = null;

		String myClientCommand;
		VaultOutBuffer VaultOutBuffer;
		ENOVIVaultError myError = null;


		try {

			myRootNode = VaultNode.initInput(sessionOId, sessionOId, "IVSUserSession", "getDocsCacheInfo");

			int i, len;
			// Same rule as getDocuments: oids must be non-null and hold only byte[] elements, and
			// an empty Vector still sends the container node.
			len = oids.size();
			VaultNode mySubNode = myRootNode.create((short) 3, "oid");
			for (i=0;i<len;i++) {
				mySubNode.create((short) 2, "oid").setByteValue((byte[])oids.elementAt(i));
			}
			
			myClientCommand = myRootNode.toString();

			try {
				VaultOutBuffer = _VaultClientComImpl.sendBuffer(myClientCommand, VaultNode.NULLBYTE);
			} catch (ENOVIVaultError VaultError) {
				myError = VaultError;
				throw myError;
			}

			// parse result and build returned structure
			myReturnNode = VaultNode.fromString(VaultOutBuffer.outHeaderAndParamAndRC);

		} catch (ENOVIVaultError VaultError) {

			myError = VaultError;
			System.err.println("  ===========================================================");
			System.err.println("  ERROR: VSUserSessionRMI::getDocsCacheInfo failed!");
			System.err.println("  ERROR: ENOVIVaultError exception: <"+myError.getMessage()+">");
			System.err.println("  -----------------------------------------------------------");
			myError.printStackTrace(System.err);
			System.err.println("  ===========================================================");
			throw myError;

		} finally {

			VaultTrace.endMethod("VSUserSessionRMI::getDocsCacheInfo");

		}

		return myReturnNode;

	}

}
