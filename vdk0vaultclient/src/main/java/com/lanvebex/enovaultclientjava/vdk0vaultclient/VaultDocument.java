/*
 * Gives client code access to one document stored in a vault: attribute getters and setters go
 * through two remote document objects, one for reads and one for writes, and content moves by the
 * protocol the user session names, which is NFS through a file path, HTTP through a URL built from
 * the server path, or otherwise block calls on the remote object. Content access is stateful: an
 * open method picks the read or write side through _moderead, sets _CurPos to zero and clears the
 * cached server path. After that, read, readBlock, write, writeBlock, copyToLocalFile or
 * copyFromLocalFile move data, and close tells the server and resets that state. readBlock and
 * writeBlock advance _CurPos by the amount they handle, so successive calls walk through the
 * content in order. The public BLOCK_SIZE field is shared state that several methods overwrite
 * from session properties before cutting data into blocks.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.catweb.tools.browser.BrowserServices;
import com.lanvebex.enovaultclientjava.jnivault.FILEServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
*******************************************************************************
 * 
 * Implementation of Document interface. 
 * 
*******************************************************************************
*/
public class VaultDocument implements ENOVIVaultDocument
{
    /** Block size for read and write operations, overridable by
        session properties (524288 is 512Kbytes). */
    public int BLOCK_SIZE = 512 * 1024;

    //
    // Data Members
    //

    /** Object Id of the Vault Document    */
    protected byte[] _OId                          = null;
    /** URL of the Vault Document     */
    protected byte[] _URL                          = null;
    /** Father Vault User Session Object     */
    protected VaultUserSession _FatherUserSession  = null;
    /** Creation Time Stamp of the Vault Document  */
    protected String _CreationTimestamp            = null;
    /** Temporary file name   */
    protected String _fullname                     = null;

    /** Current position in the file   */
    protected int _CurPos                          = 0;
    /** File size in bytes of the Vault Document */
    protected int _Size                            = 0;
    /** Last access time of the original file, from which the file was copied */
    protected long _nvLastContentAccess            = 0;
    /** Last modification time of the original file, from which the file was copied */
    protected long _nvLastContentModif             = 0;

    /** VSDocumentRMI  object to be used for Read operations */
    protected VSDocumentRMI _ReadRMI               = null;
    /** VSDocumentRMI  object to be used for Write operations */
    protected VSDocumentRMI _WriteRMI              = null;
    /** open mode is read=1 or write=0 or read write=0 */
    protected boolean _moderead = true;
    /** is local file to delete if true */
    protected boolean _IsLocalFileToDelete = false;
    /** is open read if true */
    protected boolean _IsOpenRead = false;
    /** is open write if true */
    protected boolean _IsOpenWrite = false;

    /** Document location on server */
    protected String _svLocationPathOnServer = null;

    //
    // Methods
    //

    /**
    ***************************************************************************
    * Constructor. 
    ***************************************************************************
    */
    public VaultDocument()
    {
      // Only tracing happens here, and every reference stays null. The session, OId and remote
      // objects must be supplied through the protected setters and
      // setReadVSDocumentRMI/setWriteVSDocumentRMI before the remote attribute calls, which
      // dereference _FatherUserSession.
      VaultTrace.beginMethod("VaultDocument::VaultDocument");

      VaultTrace.endMethod("VaultDocument::VaultDocument");
    }


    /**
    ***************************************************************************
    * Constructor. 
    *
    * @param p_FatherUserSession object of the Father User Session
    * @param p_ReadRMI object used for read operations
    * @param p_WriteRMI object used for write operations
    ***************************************************************************
    */
    public VaultDocument(VaultUserSession p_FatherUserSession, VSDocumentRMI p_ReadRMI, VSDocumentRMI p_WriteRMI)
    {
      VaultTrace.beginMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, VSDocumentRMI)");

      // This form leaves _OId, _URL and _CreationTimestamp null. Every remote call passes _OId to
      // the server, so those calls send a null id until setOId is called.
      _FatherUserSession = p_FatherUserSession;
      _ReadRMI           = p_ReadRMI;
      _WriteRMI          = p_WriteRMI;
      // Starting in read mode makes getLocationPath, getLocationPathOnServer and close use the
      // read side until openWrite or openReadWrite switches it.
      _moderead          = true;

      VaultTrace.endMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, VSDocumentRMI)");
    }



    /**
    ***************************************************************************
    * Constructor. 
    *
    * @param p_FatherUserSession object of the Father User Session
    * @param p_ReadRMI object used for read and write operations
    * @param p_DOId object id of the VaultDocument
    * @param p_CreationTimestamp creation timestamp of the VaultDocument
    ***************************************************************************
    */
    public VaultDocument(VaultUserSession p_FatherUserSession, VSDocumentRMI p_ReadRMI, byte[] p_DOId, String p_CreationTimestamp)
    {
      VaultTrace.beginMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, byte[], String)");

      _FatherUserSession  = p_FatherUserSession;
      _ReadRMI            = p_ReadRMI;
      // One remote object serves both sides here, so writes, locks and attribute updates go to the
      // same object that reads use.
      _WriteRMI           = p_ReadRMI;
      _OId                = p_DOId;
      _CreationTimestamp  = p_CreationTimestamp;
      try {
        // The URL bytes are derived from the session's vault alias and this OId. Any exception is
        // swallowed and leaves _URL null, including the NullPointerException from a null session,
        // so getURL can return null for a document that was otherwise built.
        _URL = VaultURL.toURL(p_FatherUserSession.getVaultAliasName(), _OId);
      }
      catch(Exception e) {
        _URL = null;
      }
      _moderead = true;


      VaultTrace.endMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, byte[], String)");
    }


    /**
    ***************************************************************************
    * Constructor. 
    *
    * @param p_FatherUserSession object of the Father User Session
    * @param p_ReadRMI object used for read operations
    * @param p_WriteRMI object used for write operations
    * @param p_DOId object id of the VaultDocument
    * @param p_CreationTimestamp creation timestamp of the VaultDocument
    ***************************************************************************
    */
    public VaultDocument(VaultUserSession p_FatherUserSession, VSDocumentRMI p_ReadRMI, VSDocumentRMI p_WriteRMI, byte[] p_DOId, String p_CreationTimestamp)
    {
      VaultTrace.beginMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, VSDocumentRMI, byte[], String)");

      _FatherUserSession  = p_FatherUserSession;
      // Unlike the four-argument form, reads and writes may go to different remote objects;
      // getLocationPath and close choose between them through _moderead.
      _ReadRMI            = p_ReadRMI;
      _WriteRMI           = p_WriteRMI;
      _OId                = p_DOId;
      _CreationTimestamp  = p_CreationTimestamp;
      try {
        _URL = VaultURL.toURL(p_FatherUserSession.getVaultAliasName(), _OId);
      }
      catch(Exception e) {
        _URL = null;
      }
      _moderead = true;

      VaultTrace.endMethod("VaultDocument::VaultDocument(VaultUserSession, VSDocumentRMI, VSDocumentRMI, byte[], String)");
    }


    /**
    ***************************************************************************
    * Get the VaultDocument Object Id.
    ***************************************************************************
    */
    public byte[] getOId()
    {
      // Returns the stored array itself, not a copy, so a caller that changes its bytes changes
      // the id sent on every later remote call.
      return _OId;
    }

    /**
    ***************************************************************************
    * Set the VaultDocument Object Id.
    ***************************************************************************
    */
    protected void setOId(byte[] id)
    {
      // Changing the id does not rebuild _URL, which keeps the value derived in the constructor
      // until setURL is called.
      _OId = id;
    }


    /**
    ***************************************************************************
    * Set the VaultDocument URL.
    ***************************************************************************
    */
    protected void setURL(byte[] id)
    {
      // The bytes are stored as given; nothing here checks that they match _OId.
      _URL = id;
    }


    /**
    ***************************************************************************
    * Set the Father User Session of the VaultDocument.
    ***************************************************************************
    */
    protected void setFatherUserSession(VaultUserSession fus)
    {
      // The session's getOId is sent with every remote call, and its protocol settings choose how
      // content moves. Replacing the session between calls therefore switches both the id and the
      // transfer path for the next call.
      _FatherUserSession = fus;
    }



    /**
    ***************************************************************************
    * Set the VaultDocument CreationTimestamp.
    ***************************************************************************
    */
    protected void setCreationTimestamp(String cts)
    {
      // Only this field backs getCreationTimestamp; no server call reads the value back.
      _CreationTimestamp = cts;
    }


    /**
    ***************************************************************************
    * Get the URL of the VS Document
    * 
    * @return URL of the VS Document
    ***************************************************************************
    */
    public byte[] getURL()
    {
      // The finally block makes the end trace run even though the try block returns directly.
      VaultTrace.beginMethod("VaultDocument::getURL()");

      try {
      
        return _URL;

      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getURL()");
      }
    }



    /**
    ***************************************************************************
    * Set the VSDocumentRMI Object for Read operations.
    * 
    * @param p_VSDocumentRMI VSDocumentRMI Object
    ***************************************************************************
    */
    public void setReadVSDocumentRMI(VSDocumentRMI p_VSDocumentRMI)
    {
      // Replacing the read object affects the attribute getters, getMandAttr and the block-call
      // read path. openRead instead sends its request through the session's own read object, so
      // this setter does not change where an open goes.
      _ReadRMI = p_VSDocumentRMI;
    }

    /**
    ***************************************************************************
    * Get the VSDocumentRMI Object for Read operations.
    * 
    * @return p_VSDocumentRMI VSDocumentRMI Object 
    ***************************************************************************
    */
    public VSDocumentRMI getReadVSDocumentRMI()
    {
      return _ReadRMI;
    }


    /**
    ***************************************************************************
    * Set the VSDocumentRMI Object for Write operations.
    * 
    * @param p_VSDocumentRMI VSDocumentRMI Object
    ***************************************************************************
    */
    public  void setWriteVSDocumentRMI(VSDocumentRMI p_VSDocumentRMI)
    {
      // lock, unLock, the attribute setters, openWrite, writeBlock over block calls,
      // copyDocValueFromDoc and close after a write all go through the object stored here.
      _WriteRMI = p_VSDocumentRMI;
    }

    /**
    ***************************************************************************
    * Get the VSDocumentRMI Object for Write operations.
    * 
    * @return p_VSDocumentRMI VSDocumentRMI Object 
    ***************************************************************************
    */
    public  VSDocumentRMI setWriteVSDocumentRMI()
    {
      // Returns the stored write object; nothing is changed.
      return _WriteRMI;
    }



    /**
    ***************************************************************************
    * Returns the object of the User Session.
    * 
    * @return The {@link ENOVIVaultUserSession ENOVIVaultUserSession} object.
    ***************************************************************************
    */
    public ENOVIVaultUserSession getFatherUserSession()
    {
      return _FatherUserSession;
    }

    /**
    ***************************************************************************
    * Obtains the Status of this Document Object.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public int getStatus() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getStatus()");

      int status;

      try
      {
        // The Status attribute comes back as text and is parsed here. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, and that unchecked exception passes
        // out after the end trace has run.
        status = Integer.parseInt(_ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "Status"));
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getStatus()");
      }

      return status;
    }


    /**
    ***************************************************************************
    * Returns the external object Id.
    *
    * @return The external object ID.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public byte[] getEXTOId() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getEXTOId()");

      String   l_Attr = null;
      byte[]   l_EXTOId = null;

      try
      {
        // The EXTOId attribute is held on the server as text and is converted to bytes by
        // VaultServices.stringToSeq. setEXTOId stores it through VaultServices.seqToString.
        l_Attr = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "EXTOId");
        l_EXTOId = VaultServices.stringToSeq(l_Attr);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getEXTOId()");
      }

      return l_EXTOId;
    }


    /**
    ***************************************************************************
    * Sets the external object Id.
    *
    * @param p_EXTOId external Id.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public  void setEXTOId(byte[] p_EXTOId) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::setEXTOId()");

      String   l_Attr = null;

      try
      {
        // The read-only guard runs before the value is converted or sent, so a read-only session
        // fails without any server call. The same guard opens each attribute setter below.
        _FatherUserSession.throwErrorIfReadOnly();

        l_Attr = VaultServices.seqToString(p_EXTOId);

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "EXTOId", l_Attr);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setEXTOId()");
      }
    }


    /**
    ***************************************************************************
    * Locks this Document Object with the locking mode Mode.
    *
    * @param p_Mode The locking mode.
    *
    * @see ENOVIVaultDocument#unLock() ENOVIVaultDocument.unLock().
    ***************************************************************************
    */
    public void lock(int p_Mode) throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::lock(int)");

      try
      {
        // Locking goes to the write object even when reads use a different one. No read-only check
        // runs first, unlike the attribute setters.
        _WriteRMI.lock(_FatherUserSession.getOId(), _OId, p_Mode);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::lock(int)");
      }
    }


    /**
    ***************************************************************************
    * Unlocks this locked Document Object.
    *
    * @see ENOVIVaultDocument#lock(int) ENOVIVaultDocument.lock(int).
    ***************************************************************************
    */
    public void unLock() throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::unLock()");

      try
      {
        // Unlocking goes through the same write object as lock, so replacing it between the two
        // calls sends the unlock elsewhere.
        _WriteRMI.unlock(_FatherUserSession.getOId(), _OId);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::unLock()");
      }
    }

    /**
    ***************************************************************************
    * Gets the Lock Status of this Document Object. 
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public int getLockStatus() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getLockStatus()");

      int l_LockStatus;

      try
      {
        l_LockStatus = Integer.parseInt(_ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "LockStatus"));
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getLockStatus()");
      }

      return l_LockStatus;
    }


    /**
    ***************************************************************************
    * Obtains the creation timestamp of this Document Object.
    *
    * @return The timestamp as a String.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getCreationTimestamp() throws ENOVIVaultError
    {
      // Returns the value given at construction or by setCreationTimestamp without asking the
      // server. It is null for documents built by the no-argument and three-argument constructors
      // until set.
      return _CreationTimestamp;
    }



    /**
    ***************************************************************************
    * Obtains the last modification timestamp of this Document Object. 
    *
    * @return The last modification timestamp as a String.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getLastModTimestamp() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getLastModTimestamp()");

      String l_Timestamp = null;

      try
      {
        l_Timestamp = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "LastModTimestamp");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getLastModTimestamp()");
      }

      return l_Timestamp;
    }




    /**
    ***************************************************************************
    * Obtains the last modification timestamp of this Document Object by GMT format. 
    *
    * @return The last modification timestamp as a long.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public long getGMTLastModTimestamp() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getGMTLastModTimestamp()");

      String l_svGMTLastModTimestamp = null;
      long   l_nvGMTLastModTimestamp = 0;

      try
      {
        l_svGMTLastModTimestamp = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "GMTLastModTimestamp");
        // A missing attribute is turned into a VAULT_E_ERROR here, rather than letting
        // Long.parseLong fail on null.
        if (null == l_svGMTLastModTimestamp)
        {
          VaultTrace.println("  ===========================================================");
          VaultTrace.println("  ERROR: ENOVIVaultDocument.getGMTLastModTimestamp failed!");
          VaultTrace.println("  ERROR: null == l_TargetFile");
          VaultTrace.println("  ===========================================================");
          throw new ENOVIVaultError("ERROR: null == l_svGMTLastModTimestamp", ENOVIVaultError.VAULT_E_ERROR);
        }

        // Text that is not a decimal number still surfaces as an unchecked NumberFormatException.
        l_nvGMTLastModTimestamp = Long.parseLong(l_svGMTLastModTimestamp);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getGMTLastModTimestamp()");
      }

      return l_nvGMTLastModTimestamp;
    }




    /**
    ***************************************************************************
    * Obtains the name of this Document Object. 
    *
    * @return A String containing the name.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getName() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getName()");

      String l_Name = null;

      try
      {
        l_Name = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "Name");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getName()");
      }

      return l_Name;
    }


    /**
    ***************************************************************************
    * Obtains the description of this Document Object. 
    *
    * @return A String containing the description.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getDescription() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getDescription()");

      String l_Description = null;

      try
      {
        l_Description = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "Description");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getDescription()");
      }

      return l_Description;
    }


    /**
    ***************************************************************************
    * Obtains the size in bytes of this Document Object. 
    *
    * @return An int containing the size of the Document Object.
    ***************************************************************************
    */
    public int getSize() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getSize()");

      int l_Size = 0;

      try
      {
        // This asks the server on every call, unlike _Size, which openRead fills and close clears.
        // copyToLocalFile uses this call to bound its transfer loops.
        l_Size = Integer.parseInt(_ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "Size"));
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getSize()");
      }

      return l_Size;
    }


    /**
    ***************************************************************************
    * Obtains checksum of the document
    *
    * @return A long containing the checksum of the document
    ***************************************************************************
    */
    public long getCKSum() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getCKSum()");

      long l_CKSum = 0;

      try
      {
        // The value is whatever the server last stored; close passes its b_compute_ck flag through
        // to the server.
        l_CKSum = Long.parseLong(_ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "CKSum"));
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getCKSum()");
      }

      return l_CKSum;
    }



    /**
    ***************************************************************************
    * Obtains the MIME Type of this Document Object. 
    *
    * @return A String containing the MIME Type.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getMimeType() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getMimeType()");

      String l_MimeType = null;

      try
      {
        l_MimeType = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "MimeType");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getMimeType()");
      }

      return l_MimeType;
    }


    /**
    ***************************************************************************
    * Sets the name of the Document Object
    *
    * @param p_Name Document Name to be set.
    *
    * @see ENOVIVaultDocument#lock(int) ENOVIVaultDocument#lock(int).
    * @see ENOVIVaultDocument#unLock() ENOVIVaultDocument#unLock().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void setName(String p_Name) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::setName(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "Name", p_Name);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setName(String)");
      }
    }


    /**
    ***************************************************************************
    * Sets the Description of this Document Object
    *
    * @param p_Description Document Description to be set.
    *
    * @see ENOVIVaultDocument#lock(int) ENOVIVaultDocument#lock(int).
    * @see ENOVIVaultDocument#unLock() ENOVIVaultDocument#unLock().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void setDescription(String p_Description) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::setDescription(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "Description", p_Description);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setDescription(String)");
      }
    }


    /**
    ***************************************************************************
    * Sets the MIME Type of this Document Object
    *
    * @param p_MimeType Document MIME Type to be set.
    *
    * @see ENOVIVaultDocument#lock(int) ENOVIVaultDocument#lock(int).
    * @see ENOVIVaultDocument#unLock() ENOVIVaultDocument#unLock().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void setMimeType(String p_MimeType) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::setMimeType(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "MimeType", p_MimeType);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setMimeType(String)");
      }
    }


    /**
    ***************************************************************************
    * Obtains the original File Name of this Document Object.  
    * The original names are the name and path of the file from which the 
    * physical file of the resource was copied. 
    *
    * @return The file name as a String.
    *
    * @see setOriginalName(String) ENOVIVaultDocument.setOriginalName(String).
    * @see setOriginalPath(String) ENOVIVaultDocument.setOriginalPath(String).
    * @see setOriginalHost(String) ENOVIVaultDocument.setOriginalHost(String).
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getOriginalName() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getOriginalName()");

      String l_OriginalName = null;

      try
      {
        l_OriginalName = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "OriginalName");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getOriginalName()");
      }

      return l_OriginalName;
    }



    /**
    ***************************************************************************
    * Obtains the original File Path of this Document Object.  
    * The original names are the name and path of the file from which the 
    * physical file of the resource was copied. 
    *
    * @return The file path as a String.
    *
    * @see setOriginalName(String) ENOVIVaultDocument.setOriginalName(String).
    * @see setOriginalPath(String) ENOVIVaultDocument.setOriginalPath(String).
    * @see setOriginalHost(String) ENOVIVaultDocument.setOriginalHost(String).
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getOriginalPath() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getOriginalPath()");

      String l_OriginalPath = null;

      try
      {
        l_OriginalPath = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "OriginalPath");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getOriginalPath()");
      }

      return l_OriginalPath;
    }


    /**
    ***************************************************************************
    * Obtains the Path Name of this Document Object if
    * doc stored is a file stored on the local disk.
    *
    * @return The Path Name as a String.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getLocationPath() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getLocationPath()");

      String l_Path = null;

      try
      {
        // A path cached by an earlier call, or filled by openRead from the server's open reply, is
        // returned without a server call. The open methods and close clear it, so each open gets a
        // fresh path.
        if (null != _svLocationPathOnServer)
        {
          VaultTrace.println("  Document location on server already cached: <" + _svLocationPathOnServer + ">");
          return _svLocationPathOnServer;
        }

        // The mode set by the last open picks which remote object answers, so after openWrite or
        // openReadWrite the path comes from the write side.
        if (_moderead == true)
        {
          _svLocationPathOnServer = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "LocationPath");
        }
        else
        { 
            _svLocationPathOnServer = _WriteRMI.getAttr(_FatherUserSession.getOId(), _OId, "LocationPath");
	}
        VaultTrace.println("  Document location on server: <" + _svLocationPathOnServer + ">");

        // Unlike getLocationPathOnServer, this returns the server path untouched, with no HTTP or
        // mount rewriting.
        l_Path = _svLocationPathOnServer;
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getLocationPath()");
      }

      return l_Path;
    }




    /**
    ***************************************************************************
    * Obtains the Path Name of this Document Object if
    * doc stored is a file stored on the local disk.
    *
    * @return The Path Name as a String.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getLocationPathOnServer() throws ENOVIVaultError
    {
      return getLocationPathOnServer(false);
    }

    /**
     * Returns the document's server path adjusted for how this client reaches it. The raw path is
     * cached in _svLocationPathOnServer, and each call rewrites only a local copy, so repeated
     * calls never compound the rewriting. The encoding flag reaches the server only when nothing
     * is cached yet; a path already cached, for example by openRead, is reused whatever the flag.
     */
    public String getLocationPathOnServer(boolean p_nvEncodeToUTF8) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getLocationPathOnServer()");

      int    l_nvIndex = 0;
      String l_svLocationPathOnServer = null;

      String l_svNFSMountDir = null;
      String l_svNFSMountPoint = null;

      try
      {
        if (null != _svLocationPathOnServer)
        {
          VaultTrace.println("  Document location on server already cached.");
        }
        else
        {
         // As in getLocationPath, the last open's mode picks the remote object.
         if (_moderead == true)
         {
           _svLocationPathOnServer = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "LocationPath", p_nvEncodeToUTF8);
	 }
         else 
	 {
           _svLocationPathOnServer = _WriteRMI.getAttr(_FatherUserSession.getOId(), _OId, "LocationPath", p_nvEncodeToUTF8);
         }
        }


            // From here on only the local copy changes; the cached field keeps the server's own
            // form.
            l_svLocationPathOnServer = _svLocationPathOnServer;

	    String rp = _FatherUserSession.getReadProtocol();
	    String wp = _FatherUserSession.getWriteProtocol();
	    // HTTP rewriting applies only in read mode. In write mode an HTTP path is used as
	    // returned, and write and writeBlock build no HTTP URLs.
	    if ((_moderead == true) && (rp.equals("HTTP"))) {
      	      VaultTrace.println("  INFO: File Read Protocol: <HTTP>");
	      // Special characters coding on location path
	      l_nvIndex = 0;
	      String partBefore = null;
	      String partAfter = null;
	      // Spaces become %20 one at a time, rescanning from the start on each pass. For example,
	      // "/d/a b c" becomes "/d/a%20b c" and then "/d/a%20b%20c", and the next indexOf returns
	      // -1, which ends the loop.
	      while (l_nvIndex >= 0)
	      {
	        l_nvIndex = l_svLocationPathOnServer.indexOf(' ');
		if (l_nvIndex >= 0 && l_nvIndex < (l_svLocationPathOnServer.length() - 1))
		{
		  partBefore = l_svLocationPathOnServer.substring(0,l_nvIndex);
		  partAfter  = l_svLocationPathOnServer.substring(l_nvIndex+1);
		  l_svLocationPathOnServer = partBefore + "%20" + partAfter;
		}
	      }
              // A UNC path starting with two backslashes has every backslash turned into a slash
              // and one slash prepended. For example, \\srv\share\f becomes ///srv/share/f, which
              // then follows host:port in the URL.
              if ('\\' == l_svLocationPathOnServer.charAt(0) && '\\' == l_svLocationPathOnServer.charAt(1))
	      {
	        l_svLocationPathOnServer = '/' + l_svLocationPathOnServer.replace('\\','/');
	      }
	      // A drive-letter path loses its letter and colon and gains a leading slash; for example,
	      // C:/vault/f.dat becomes //vault/f.dat.
	      if (':' == l_svLocationPathOnServer.charAt(1))
	      {
	        l_svLocationPathOnServer = '/' + l_svLocationPathOnServer.substring(2);
	      }
	    }
            // NFS mapping follows the side the current mode uses: the read protocol in read mode
            // and the write protocol in write mode.
            if ((_moderead == true && rp.equals("NFS"))|| (_moderead == false && wp.equals("NFS")))
            {
              VaultTrace.println("  INFO: File Transfer Protocol: <NFS>");
	      String l_aliasname = _FatherUserSession.getVaultAliasName();
              // Both keys are built from the vault alias, so each vault can map its own server
              // directory. With alias V1 the keys are VaultClient_V1_NFSMountDir and
              // VaultClient_V1_NFSMountPoint.
              String l_keymd = "VaultClient_"+l_aliasname+"_NFSMountDir";
              String l_keymp = "VaultClient_"+l_aliasname+"_NFSMountPoint";
              l_svNFSMountDir = _FatherUserSession._FatherSession.getProperty(l_keymd);
	      // If either property is absent, the NFS branch leaves the path exactly as the server
	      // gave it, separators included.
	      l_svNFSMountPoint = _FatherUserSession._FatherSession.getProperty(l_keymp);
	      // adjust path
	      if (null != l_svNFSMountDir && null != l_svNFSMountPoint)
              {
	         String partBefore = null;
	         String partAfter = null;
	         l_nvIndex = 0;
	         // The first occurrence of the mount directory, wherever it falls in the path, is
	         // replaced by the local mount point. With directory /vault and mount point /mnt/v,
	         // the path /vault/data/f1 becomes /mnt/v/data/f1.
	         l_nvIndex = l_svLocationPathOnServer.indexOf(l_svNFSMountDir);
		 if (l_nvIndex >= 0 && l_nvIndex < (l_svLocationPathOnServer.length() - 1))
		 {
		   partBefore = l_svLocationPathOnServer.substring(0,l_nvIndex);
		   if (null == partBefore)
		     partBefore = "";
		   partAfter  = l_svLocationPathOnServer.substring(l_nvIndex + l_svNFSMountDir.length());
		   if (null == partAfter)
		     partAfter= "";
		   l_svLocationPathOnServer = partBefore + l_svNFSMountPoint + partAfter;
		 }
		 l_nvIndex = 0;
		 // When the client OS name contains Windows, slashes become backslashes after mapping, so
		 // /mnt/v/data/f1 becomes \mnt\v\data\f1. This happens only when both mount properties are
		 // set.
		 l_nvIndex = BrowserServices.getOSName().indexOf("Windows");
		 if (l_nvIndex != -1)
		 {
		   VaultTrace.println("  INFO: Operating System: <Windows>");
		   l_svLocationPathOnServer = l_svLocationPathOnServer.replace('/','\\');
		 }
	       }
	    }
            VaultTrace.println("  Document location on server: <" + l_svLocationPathOnServer + ">");
    
	   return l_svLocationPathOnServer;

      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getLocationPathOnServer()");
      }

}




    /**
    ***************************************************************************
    * Obtains the host name where the Document Object has been created. 
    *
    * @return The host name as a String.
    *
    * @see setOriginalName(String) ENOVIVaultDocument.setOriginalName(String).
    * @see setOriginalPath(String) ENOVIVaultDocument.setOriginalPath(String).
    * @see setOriginalHost(String) ENOVIVaultDocument.setOriginalHost(String).
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public String getOriginalHost() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getOriginalHost()");

      String l_OriginalHost = null;

      try
      {
        l_OriginalHost = _ReadRMI.getAttr(_FatherUserSession.getOId(), _OId, "OriginalHost");
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getOriginalHost()");
      }

      return l_OriginalHost;
    }


    /**
    ***************************************************************************
    * Get Mandatory Attributes of this Document Object.
    *
    * @return Mandatory Attributes
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public ENOVIDocMandAttHolder getMandAttr() throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::getMandAttr()");

      ENOVIDocMandAttHolder l_MandAttr = null;

      try
      {
        // The mandatory attributes come back as one holder from a single call, whereas each getter
        // above costs its own server round trip.
        l_MandAttr = _ReadRMI.getMandAttr(_FatherUserSession.getOId(), _OId);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getMandAttr()");
      }

      return l_MandAttr;
    }


    /**
    ***************************************************************************
    * Sets the original file name of this Document Object 
    *
    * The original names are the full path and name of the file from which the 
    * physical file of the resource was copied. 
    *
    * @param p_OriginalName Name to be set.
    *
    * @see getOriginalPath() ENOVIVaultDocument.getOriginalPath().
    * @see getOriginalName() ENOVIVaultDocument.getOriginalName().
    * @see getOriginalHost() ENOVIVaultDocument.getOriginalHost().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public  void setOriginalName(String p_OriginalName) throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::setOriginalName(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "OriginalName", p_OriginalName);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setOriginalName(String)");
      }
    }



    /**
    ***************************************************************************
    * Sets the original path of this Document Object 
    *
    * The original names are the full path and name of the file from which the 
    * physical file of the resource was copied. 
    *
    * @param p_OriginalPath Path to be set.
    *
    * @see getOriginalName() ENOVIVaultDocument.getOriginalName().
    * @see getOriginalPath() ENOVIVaultDocument.getOriginalPath().
    * @see getOriginalHost() ENOVIVaultDocument.getOriginalHost().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public  void setOriginalPath(String p_OriginalPath) throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::setOriginalPath(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "OriginalPath", p_OriginalPath);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setOriginalPath(String)");
      }
    }



    /**
    ***************************************************************************
    * Sets the host name where the Document Object has been created in.
    *
    * @param p_OriginalHost Host Name to be set.
    *
    * @see getOriginalName() ENOVIVaultDocument.getOriginalName().
    * @see getOriginalPath() ENOVIVaultDocument.getOriginalPath().
    * @see getOriginalHost() ENOVIVaultDocument.getOriginalHost().
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public  void setOriginalHost(String p_OriginalHost) throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::setOriginalHost(String)");

      try
      {
        _FatherUserSession.throwErrorIfReadOnly();

        _WriteRMI.setAttr(_FatherUserSession.getOId(), _OId, "OriginalHost", p_OriginalHost);
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setOriginalHost(String)");
      }
    }

   

    /**
    ***************************************************************************
    * Prepares for a stream read access on the physical file of this Document Object. 
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
     public void openRead() throws ENOVIVaultError
     {
        openRead(false);
     }

    /**
    ***************************************************************************
    * Prepares for a stream read access on the physical file of this Document Object. 
    *
    * @param p_bDoLoc passed to the server when opening the document.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
  public void openRead(boolean p_bDoLoc) throws ENOVIVaultError
  {
	  // Passes null for the three strings and -1 for the file size.
	  openRead(p_bDoLoc, null, null, null, -1);
  }
  /**
   * Opens the document for reading with one server call. That call returns the server path, the
   * size, and the access and modification times of the file the content was copied from, and these
   * are cached for getLocationPathOnServer, copyToLocalFile and close. With no user session the
   * call is skipped and the document stays unopened.
   */
  public void openRead(boolean p_bDoLoc, String p_szEvoldId, String p_szFileName, 
    	               String p_szMimetype, int p_nFileSize) throws ENOVIVaultError 
		      {
        VaultTrace.beginMethod("VaultDocument::openRead()");
        try
	  {
	        // Pour s'assurer que la methode getLocationPath interroge le serveur pour 
	        // recuperer le bon chemin
	        _svLocationPathOnServer = null;

		// Read mode is set before the server call, so even a failed open leaves the document in
		// read mode with _CurPos at zero and both times cleared.
		_moderead = true;
		_CurPos   = 0;
		_nvLastContentAccess = 0;
		_nvLastContentModif  = 0;
		_IsOpenRead          = false;
		ENOVIDocMandAttHolder docInfoRMI = null;

		if (_FatherUserSession != null)
		{
			// This uses the session's read object rather than _ReadRMI, so setReadVSDocumentRMI
			// does not change where the open goes.
			docInfoRMI = _FatherUserSession.getReadRMI().getDocOpenRead (_FatherUserSession.getOId(), _OId , p_bDoLoc, p_szEvoldId, p_szFileName, p_szMimetype, p_nFileSize);
			// Storing the returned path here saves getLocationPathOnServer a second server call
			// during this open.
			_svLocationPathOnServer = docInfoRMI._svLocation;
			// _Size and the two times are kept until close. copyToLocalFile later stamps the local
			// copy with these times when _nvLastContentModif is positive.
			_Size = docInfoRMI._nvSize;
			_nvLastContentAccess = docInfoRMI._nvLastContentAccess;
			_nvLastContentModif = docInfoRMI._nvLastContentModif;
			// This flag is set last, so the finally block can tell whether every step above
			// completed.
			_IsOpenRead = true;
		}
	  }
      catch (ENOVIVaultError l_Ewe)	
      {
        VaultTrace.println("ERROR: VaultDocument::openRead: <" + l_Ewe.getMessage() + ">");
        throw l_Ewe;
      }
      finally
      {
		// A thrown error or a missing session leaves _IsOpenRead false. The partial path and size
		// are then cleared so no stale server path is reused.
		if (_IsOpenRead == false) 
		{
        	_IsOpenRead = false;
		_svLocationPathOnServer = null;
		_Size                   = 0;
		}
        VaultTrace.endMethod("VaultDocument::openRead()");
      }
    }


   /**
    ***************************************************************************
    * Prepares for a stream write access on the physical file of this Document Object. 
    *
    * @param l_nModifDate
    * @param p_DeleteAtClose
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void openWrite(int l_nModifDate, boolean p_DeleteAtClose) throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VaultDocument::openWrite()");
        try
        {
        	// Null strings and a -1 size stand for the optional details. Because this wrapper adds
        	// its own error trace, a failure is traced twice.
        	openWrite(l_nModifDate, p_DeleteAtClose, null, null, null, -1);
        }
        catch (ENOVIVaultError l_we)	
        {
          VaultTrace.println("  ERROR: VaultDocument::openWrite: <" + l_we.getMessage() + ">");
          throw l_we;
        }
        finally
        {
         VaultTrace.endMethod("VaultDocument::openWrite()");
        }

    }


  /**
   * Opens for writing. After the read-only guard, local state is reset to write mode, and the
   * server is told to open with the modification date and delete-at-close flag passed through
   * unchanged. Because _moderead becomes false, close later sends the write object the times
   * captured by copyFromLocalFile.
   */
  public void openWrite(int l_nModifDate, boolean p_DeleteAtClose, String p_szEvoldId, 
    	String p_szFileName, String p_szMimetype, int p_nFileSize) throws ENOVIVaultError
  {
        VaultTrace.beginMethod("VaultDocument::openWrite(AliasName)");
        try
        {
        // A null OId is only traced; the open still goes ahead and the server receives the null
        // id.
        if ( null == _OId ) VaultTrace.println(" OID  iS NULL POINTER ");
        // The guard runs before any field changes, so a read-only session leaves an earlier open's
        // state intact.
        _FatherUserSession.throwErrorIfReadOnly();
	_svLocationPathOnServer = null;
        _moderead = false;
	_CurPos   = 0;
	_nvLastContentAccess = 0;
	_nvLastContentModif  = 0;
        _WriteRMI.openWrite(_FatherUserSession.getOId(), _OId, l_nModifDate, p_DeleteAtClose, p_szEvoldId, p_szFileName, p_szMimetype, p_nFileSize);
        }
        catch (ENOVIVaultError l_we)	
        {
          VaultTrace.println("  ERROR: VaultDocument::openWrite: <" + l_we.getMessage() + ">");
          throw l_we;
        }
        finally
        {
         VaultTrace.endMethod("VaultDocument::openWrite(AliasName)");
        }
    }


    /**
    ***************************************************************************
    * Prepares for a stream read and write access on the physical file of this Document Object. 
    *
    * @param p_DeleteAtClose
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public  void openReadWrite(boolean p_DeleteAtClose) throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VaultDocument::openReadWrite()");
        try
        {
        _FatherUserSession.throwErrorIfReadOnly();
	_svLocationPathOnServer = null;
        // Read-write access counts as write mode here, so getLocationPathOnServer consults the
        // write protocol and close goes to the write object.
        _moderead = false;
	_CurPos = 0;
	_nvLastContentAccess = 0;
	_nvLastContentModif  = 0;
          _WriteRMI.openReadWrite(_FatherUserSession.getOId(), _OId, p_DeleteAtClose);
        } catch (ENOVIVaultError l_we)	{
          VaultTrace.println("  ERROR: VaultDocument::openReadWrite: <" + l_we.getMessage() + ">");
          throw l_we;
        }
        finally
        {
        VaultTrace.endMethod("VaultDocument::openReadWrite()");
        }
    }


    /**
    ***************************************************************************
    * Indicates the current position in the currently open Document Object stream. 
    *
    ***************************************************************************
    */
    public int getCurPos()
    {
      VaultTrace.beginMethod("VaultDocument::getCurPos()");

      try
      {
        return _CurPos;
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getCurPos()");
      }
    }

    /**
    ***************************************************************************
    * Change the current position in the currently open Document Object stream. 
    *
    ***************************************************************************
    */
    public void setCurPos(int position) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::setCurPos()");

      try
      {
         // No range check is made; the position is used by the next readBlock or writeBlock. There
         // NFS seeks to it, HTTP skips that many bytes, and the block calls send it to the server.
         // read, write and the open methods reset it to zero, so a value set before them has no
         // effect.
         _CurPos = position;
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::setCurPos()");
      }
    }

    /**
    ***************************************************************************
    * Copies the entire currently open Document Object stream to the specified local file. 
    *
    * @param p_TargetFile Path of the file to write to.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void copyToLocalFile(String p_TargetFile, boolean keepFile) throws ENOVIVaultError
    {
      copyToLocalFile(p_TargetFile, keepFile, false);
    }

    /**
     * Copies the whole content to a local file by the read protocol, in BLOCK_SIZE pieces, bounded
     * by the size from getSize rather than _Size. When opening the target, the space check or the
     * transfer fails, the partially written target is deleted and an ENOVIVaultError is thrown;
     * IOExceptions are wrapped as VAULT_E_IOERROR.
     */
    public void copyToLocalFile(String p_TargetFile, boolean keepFile, boolean p_nvEncodeToUTF8) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::copyToLocalFile(String, boolean)");

      int                      l_TotalSizeRead   = 0;
      int                      i_size   = 0;
      int                      l_SizeBuffer   = 0;
      int                      l_SizeToBeWritten = 0;

      String                   l_ReadProtocol        = null;
      FileOutputStream         l_TargetStream        = null;
      File                     l_TargetFile          = null;

      VaultTrace.println("  Target file: <" + p_TargetFile + ">");

      try
      {
        // The read protocol is fetched once here and picks the transfer branch further down.
        l_ReadProtocol = _FatherUserSession.getReadProtocol();

	l_TargetFile = BrowserServices.get().getFile(p_TargetFile);
        // A null from BrowserServices is reported as VAULT_E_IOERROR before anything is opened or
        // deleted.
        if (null == l_TargetFile)
        {
          System.err.println("  ===========================================================");
          System.err.println("  ERROR: ENOVIVaultDocument.copyToLocalFile failed!");
          System.err.println("  ERROR: null == l_TargetFile");
          System.err.println("  ===========================================================");
          throw new ENOVIVaultError("ERROR: null == l_TargetFile", ENOVIVaultError.VAULT_E_IOERROR);
        }

        // Output file
        if  ( false == l_TargetFile.exists() )
        {
          // Missing, unreadable or unwritable targets only produce warnings; whether the copy can
          // go ahead is left to opening the output stream below.
          VaultTrace.println("  WARNING: Target file: <" + p_TargetFile + "> doesn't exist!");
        }

        if  ( false == l_TargetFile.canRead() )
        {
          VaultTrace.println("  WARNING: Target file: <" + p_TargetFile + "> is not readable!");
        }

        if  ( false == l_TargetFile.canWrite() )
        {
          VaultTrace.println("  WARNING: Target file: <" + p_TargetFile + "> is not writable!");
        }


	// Copy to local file
	try
	{
	  l_TargetStream = BrowserServices.get().newFileOutputStream(l_TargetFile);
	}
        catch (FileNotFoundException l_e)
        {
          System.err.println("  ===========================================================");
          System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
          System.err.println("  ERROR: FileNotFoundException: <" + l_e.getMessage() + ">");
          System.err.println("  -----------------------------------------------------------");
          l_e.printStackTrace(System.err);
          System.err.println("  ===========================================================");
          String l_ErrorMessage = l_e.toString() + ":" + l_e.getMessage();
          ENOVIVaultError l_ewe = null;
          l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
	  if(null != l_TargetFile)
          {
            // The target is deleted when the stream cannot be opened, even if the file existed
            // before this call.
            l_TargetFile.delete();
	  }
          l_TargetFile = null;
	  throw l_ewe;
        }
        catch(IOException l_e)
        {
          System.err.println("  ===========================================================");
          System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
          System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + l_e.getMessage() + ">");
          System.err.println("  -----------------------------------------------------------");
          l_e.printStackTrace(System.err);
          System.err.println("  ===========================================================");
          ENOVIVaultError l_ewe = null;
          l_ewe = new ENOVIVaultError(l_e.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
          if(null != l_TargetFile)
          {
            l_TargetFile.delete();
	  }
          l_TargetFile = null;
	  throw l_ewe;
        }

        // With keepFile true, the target path goes to _fullname and close() deletes the file at
        // that path. With false, nothing is recorded and the file outlives close. Either way, a
        // path recorded by an earlier copy is replaced.
        if  ( true == keepFile )
        {
          _fullname = p_TargetFile;
        }
            else _fullname = null;

        byte[]                   buff = null;
        l_TotalSizeRead   = 0;
        l_SizeBuffer      = 0;
        l_SizeToBeWritten = 0;
        int         l_offset             = 0;


        // The block size is resolved for the read protocol and stored in the shared BLOCK_SIZE
        // field, which also sizes the buffer. A non-numeric property throws NumberFormatException
        // here, outside the handlers that delete the target.
        BLOCK_SIZE = getBlockSize();
        buff = new byte[BLOCK_SIZE];

        l_SizeToBeWritten = BLOCK_SIZE;
        // Zeroing the position makes the block-call branch start at the first byte, since
        // readBlock reads from _CurPos.
        _CurPos = 0;

        try 
        {
          // getSize asks the server, and each transfer branch stops reading once this many bytes
          // have been copied.
          int size = getSize();
          VaultTrace.println("  Document size (b): <" + String.valueOf(size) + ">");

        // The disk-space check uses the native FILEServices call and is skipped when running
        // inside a browser.
        if ( false == ENOVIVaultSessionFactory._isInBrowser )
        {

          VaultTrace.println("  INFO: not running in a browser.");
          String l_FS_Path = l_TargetFile.getParent();
          VaultTrace.println("  Target File Directory: <" + l_FS_Path + ">");
          long l_FS_Available_Size = FILEServices.getFreeDiskSpace(l_FS_Path);
          VaultTrace.println("  File system available size (kb): <" + String.valueOf(l_FS_Available_Size) + ">" );
          // Space is compared in kilobytes, as the trace labels the free figure. size/1024 uses
          // integer division, so a 3000-byte document needs more than 2 units free, and any
          // document under 1024 bytes needs more than 0.
          if ( l_FS_Available_Size <= (size / 1024) )
          {
             String l_ErrMess = "ERROR: VaultDocument.copyToLocalFile: <VAULT_E_MEDIUMFULL>";
             System.err.println("  ===========================================================");
             System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
             System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_MEDIUMFULL>");
             System.err.println("  ===========================================================");
             ENOVIVaultError l_ewe = null;
             l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_MEDIUMFULL);
             if(null != l_TargetFile)
             {
               l_TargetFile.delete();
               l_TargetFile = null;
             }
             throw l_ewe;
          }
          else
          { 
             VaultTrace.println("  INFO: Disk space OK." );
          }
        }
        else
        {          
            VaultTrace.println("  INFO: running in a browser.");
        }


          // NFS reads the server file directly through the local file system, at the path
          // getLocationPathOnServer returns. That is the server's own path unless the mount
          // properties map it.
          if (l_ReadProtocol.equals("NFS"))
          {
             VaultTrace.println("  INFO: File Read Protocol: <NFS>");
             String l_InFilePathName = null;
	     l_InFilePathName = getLocationPathOnServer(p_nvEncodeToUTF8);
	     if (null == l_InFilePathName)
             {
               // A null path is reported as VAULT_E_ERROR. The target is deleted here, and the
               // outer handler then closes the output stream.
               String l_ErrMess = "ERROR: VaultDocument.copyToLocalFile: <VAULT_E_ERROR>";
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
               System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
               System.err.println("  ===========================================================");
               ENOVIVaultError l_ewe = null;
               l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
               if(null != l_TargetFile)
               {
                  l_TargetFile.delete();
                  l_TargetFile = null;
               }
               throw l_ewe;
             }
	   
             File l_InFile = null;
             // A null result is thrown as VAULT_E_IOERROR. Like the other errors inside this try
             // block, it reaches the handler that closes and deletes the target.
             l_InFile = BrowserServices.get().getFile(l_InFilePathName);
             FileInputStream l_InputStream         = null;

             if (null == l_InFile)
             {
                 System.err.println("  ===========================================================");
                 System.err.println("  ERROR: ENOVIVaultDocument.copyToLocalFile failed!");
                 System.err.println("  ERROR: null == l_inFile");
                 System.err.println("  ===========================================================");
                 throw new ENOVIVaultError("ERROR: null == l_inFile", ENOVIVaultError.VAULT_E_IOERROR);
             }
 
             
             try
             {
                 l_InputStream = BrowserServices.get().newFileInputStream(l_InFile);
             } 
             catch (FileNotFoundException l_afnf)
             {
                 System.err.println("  ===========================================================");
                 System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
                 System.err.println("  ERROR: FileNotFoundException: <" + l_afnf.getMessage() + ">");
                 System.err.println("  -----------------------------------------------------------");
                 l_afnf.printStackTrace(System.err);
                 System.err.println("  ===========================================================");
                 String l_ErrorMessage = l_afnf.toString() + ":" + l_afnf.getMessage();
                 ENOVIVaultError l_ewe = null;
                 l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
                 if(null != l_TargetFile)
                 {
                    l_TargetFile.delete();
                    l_TargetFile = null;
                 }
                 throw l_ewe;
             } 
             catch (IOException l_ioe)
             {
                 System.err.println("  ===========================================================");
                 System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
                 System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + l_ioe.getMessage() + ">");
                 System.err.println("  -----------------------------------------------------------");
                 l_ioe.printStackTrace(System.err);
                 System.err.println("  ===========================================================");
                 ENOVIVaultError l_ewe = null;
                 l_ewe = new ENOVIVaultError(l_ioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
                 if(null != l_TargetFile)
                 {
                    l_TargetFile.delete();
                    l_TargetFile = null;
                 }
                 throw l_ewe;
             }

             try
             {

                i_size    = 0;
                l_offset   = 0;
                // Each pass asks for at most one block and writes exactly what came back. l_offset
                // stays zero, so every block is written from the start of buff. A read of zero or
                // fewer bytes ends the loop.
                for (;;){
                      if ( l_SizeToBeWritten > (size - l_TotalSizeRead) )
                      {
                 	                l_SizeToBeWritten = (size - l_TotalSizeRead);
                             }
                             // At most what is left of the document; nothing is left at its size.
                             i_size = l_InputStream.read(buff, 0, l_SizeToBeWritten);	       
                             if ( 0 >= i_size)
                             {
                                break;
                             }
                             l_TotalSizeRead = l_TotalSizeRead + i_size;
                             VaultTrace.println("  Amount read      : <" + i_size + ">");
                             VaultTrace.println("  Amount to write  : <" + l_SizeToBeWritten + ">");
                             VaultTrace.println("  Whole amount read: <" + l_TotalSizeRead + ">");

                             l_TargetStream.write(buff, l_offset, i_size);


                } 
              }
              finally
              {
                    if ( null != l_InputStream )
                    {    
                       l_InputStream.close();
                       l_InputStream = null;
                    }

                    // Clearing the cached path, even after a failure, makes the next
                    // getLocationPathOnServer ask the server again.
                    _svLocationPathOnServer = null;
              }


          }
          else if (l_ReadProtocol.equals("HTTP"))
          {
             VaultTrace.println("  INFO: File Read Protocol: <HTTP>");
             String                   l_ProtocolHeader      = null;
             String                   l_HTTPServerHost      = null;
             String                   l_HTTPServerPort      = null;
             String                   l_InFilePathName      = null;
             String                   l_URL                 = null;
             l_ProtocolHeader = "http://";
             // Host and port come from the session. In read mode, getLocationPathOnServer has
             // already turned spaces into %20 and UNC or drive prefixes into slashes.
             l_HTTPServerHost = _FatherUserSession.getHTTPServerHost();
             l_HTTPServerPort = _FatherUserSession.getHTTPServerPort();
             l_InFilePathName = getLocationPathOnServer(p_nvEncodeToUTF8);
             l_URL            = l_ProtocolHeader + l_HTTPServerHost + ":" + l_HTTPServerPort + l_InFilePathName;
             VaultTrace.println("  INFO: URL   : <" + l_URL + ">");

             // new URL can throw MalformedURLException, an IOException, which the IOException
             // handler below turns into VAULT_E_IOERROR after deleting the target.
             URL url = new URL(l_URL);
             InputStream is = url.openStream();
             try
             {
             int  sizeBuffer = 0;
             int partial_result = 0;

             // The outer loop moves one block per pass until size bytes arrive or the stream ends.
             // The inner loop keeps reading into the same block because a single stream read may
             // return fewer bytes than asked.
             while (l_TotalSizeRead < size && sizeBuffer >= 0)
             {
                      // The last block is cut to what remains. With size 1,200,000 and a
                      // 524,288-byte block, the passes move 524,288, 524,288 and then 151,424
                      // bytes.
                      if ( l_SizeToBeWritten > (size - l_TotalSizeRead) )
                      {
                         l_SizeToBeWritten = (size - l_TotalSizeRead);
                      }
                      VaultTrace.println("  Amount to read and write  : <"  + l_SizeToBeWritten + ">");
                      sizeBuffer = 0;
                      l_offset   = 0;
                      while (partial_result >= 0 && sizeBuffer < l_SizeToBeWritten)
                      {
                             partial_result = is.read(buff, l_offset, l_SizeToBeWritten - l_offset);
                             if ( partial_result > 0 ) 
                             {
                               sizeBuffer  += partial_result;
                               l_offset = sizeBuffer;
                             }
                      }
                      // Only a block holding data is written, and _CurPos tracks the bytes copied
                      // in this branch as well.
                      if ( sizeBuffer > 0 )
                      { 
                             i_size    = sizeBuffer;
                             l_TargetStream.write(buff, 0, i_size);
                             l_TotalSizeRead = l_TotalSizeRead + i_size;
                             _CurPos += i_size;
                             VaultTrace.println("  Amount read      : <" + i_size + ">");
                             VaultTrace.println("  Whole amount read: <" + l_TotalSizeRead + ">");

                      }
                      // End of stream reached before the expected size
                      if (partial_result   < 0)    break; 

               }
               }
               finally
               {
                 // The connection stream is closed whether the loop ends normally or by exception.
                 is.close();
               }

          }
          else
          {
  	    VaultTrace.println("  INFO: File Read Protocol: <CORBA>");


            // The block-call branch relies on readBlock to advance _CurPos, so each call continues
            // at the next unread byte. The loop ends once the returned counts add up to size.
            while(l_TotalSizeRead < size)
            {

                      if ( l_SizeToBeWritten > (size - l_TotalSizeRead) )
                      {
                         l_SizeToBeWritten = (size - l_TotalSizeRead);
                      }


  	      VaultTrace.println("  Amount to read and write  : <"  + l_SizeToBeWritten + ">");

                      // l_offset is still zero here, so each block lands at the start of buff and
                      // is written from there.
                      l_SizeBuffer = readBlock(buff, l_offset, l_SizeToBeWritten, p_nvEncodeToUTF8);

                      l_TargetStream.write(buff, l_offset, l_SizeBuffer);

                      l_TotalSizeRead = l_TotalSizeRead + l_SizeBuffer;

                      VaultTrace.println("  Amount read      : <" + l_SizeBuffer + ">");
                      VaultTrace.println("  Whole amount read: <" + l_TotalSizeRead + ">");

            }


          }

          // sync forces the written bytes to the storage device before the finally block closes
          // the stream. An IOException from it takes the IOException path, which deletes the
          // target.
          l_TargetStream.getFD().sync();

        }
        catch (ENOVIVaultError l_Ewe)
        {
           System.err.println("  ===========================================================");
           System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
           System.err.println("  ERROR: ENOVIVaultError: <" + l_Ewe.getMessage() + ">");
           System.err.println("  -----------------------------------------------------------");
           l_Ewe.printStackTrace(System.err);
           System.err.println("  ===========================================================");
           // The stream is closed before the delete below, so the delete acts on a file that is no
           // longer held open by this method.
           if(null != l_TargetStream)
           {
              try
              {
                l_TargetStream.close();
              }
              catch (IOException eioe)
              {
                System.err.println("  ERROR: ENOVIVaultDocument.copyToLocalFile close file failed!!!");
                System.err.println("  ERROR: IOException: <" + eioe.getMessage() + ">");
              }
              l_TargetStream = null;
           }
           if(null != l_TargetFile)
           {
              l_TargetFile.delete();
	   }
	   l_TargetFile = null;
	   throw l_Ewe;
        }
        catch (IOException l_ioe)
        {
           System.err.println("  ===========================================================");
           System.err.println("  ERROR: VaultDocument.copyToLocalFile failed!");
           System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + l_ioe.getMessage() + ">");
           System.err.println("  -----------------------------------------------------------");
           l_ioe.printStackTrace(System.err);
           System.err.println("  ===========================================================");
           String l_ErrorMessage = l_ioe.toString() + ":" + l_ioe.getMessage();
           ENOVIVaultError l_ewe = null;
           l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_IOERROR);
           if(null != l_TargetStream)
           {
              try
              {
                l_TargetStream.close();
              }
              catch (IOException eioe)
              {
                System.err.println("  ERROR: ENOVIVaultDocument.copyToLocalFile close file failed!!!");
                System.err.println("  ERROR: IOException: <" + eioe.getMessage() + ">");
              }
              l_TargetStream = null;
            }
            if(null != l_TargetFile)
            {
              l_TargetFile.delete();
	    }
	    l_TargetFile = null;
	    throw l_ewe;
        }
      }
      finally
      {
        // The stream is closed here only if a handler has not already closed and nulled it.
        if(null != l_TargetStream)
        {
           try
           {
             l_TargetStream.close();
           }
           catch (IOException eioe)
           {
             System.err.println("  ERROR: ENOVIVaultDocument.copyToLocalFile close file failed!!!");
             System.err.println("  ERROR: IOException: <" + eioe.getMessage() + ">");
           }
          l_TargetStream = null;
        }


        // Times are stamped only when _nvLastContentModif is positive, as openRead or
        // copyFromLocalFile can leave it. After openWrite or openReadWrite it is zero, and the
        // copy keeps the times of its own write.
        if (null != p_TargetFile && 0 < _nvLastContentModif) {
	  try {
           if ( false == ENOVIVaultSessionFactory._isInBrowser )
           {
             VaultTrace.println("  INFO: not running in a browser.");
             // This runs after the stream is closed, so no later write to the file follows the
             // stamp. A failure is only traced and does not fail the copy.
             FILEServices.utime(p_TargetFile, _nvLastContentAccess, _nvLastContentModif);
           }
           else
           {
              VaultTrace.println("  INFO: running in a browser.");
          }

	  }
	  catch (Exception eioe)
          {
                VaultTrace.println("  ERROR: ENOVIVaultDocument.copyToLocalFile utime failed!!!");
                VaultTrace.println("  ERROR: Exception: <" + eioe.getMessage() + ">");
          }
	}
        VaultTrace.endMethod("VaultDocument::copyToLocalFile(String, boolean)");
      }
    }


    /**
    ***************************************************************************
    * Gets the next block of the currently open Document Object stream. 
    *
    * @param p_Data buffer to be used for data block.
    *
    * @returns Size of the data block read.
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public int read(byte[] p_Data) throws ENOVIVaultError 
    {
      // Fills p_Data from the start of the content, not from the current position. _CurPos is
      // reset to zero first and set to the byte count at the end. HTTP and NFS read up to the
      // buffer length from one stream, stopping early at end of data, while the block-call branch
      // cuts the buffer into BLOCK_SIZE pieces through readBlock.
      VaultTrace.beginMethod("VaultDocument::read(byte[])");

      int                      l_SizeBuffer          = 0;
      int                      l_SizeToBeRead        = 0;
      int                      l_TotalSizeRead       = 0;
      int                      l_BufferSize          = 0;
      String                   l_ReadProtocol        = null;

      try
      {
         _CurPos = 0;
        // This is to optimize the number of Corba block read if
        // the buffer size (without any control) is bigger than BLOCK_SIZE.
        l_BufferSize = p_Data.length;

        l_ReadProtocol = _FatherUserSession.getReadProtocol();

	String l_aliasname = _FatherUserSession.getVaultAliasName();
	

	// BLOCK_SIZE is resolved per read protocol from the most specific property present: first the
	// alias and protocol key, then the protocol key, then VaultClient_BlockSize, then 524,288
	// bytes. With alias V1 and CORBA, VaultClient_V1_ReadCORBABlockSize wins over
	// VaultClient_CORBABlockSize. Any other protocol leaves BLOCK_SIZE as the last call set it.
	if (l_ReadProtocol.equals("CORBA")) {
	   String l_keyc = "VaultClient_"+l_aliasname+"_ReadCORBABlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_CORBABlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        } else if (l_ReadProtocol.equals("NFS")) {
	   String l_keyc = "VaultClient_"+l_aliasname+"_ReadNFSBlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_NFSBlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        } else if (l_ReadProtocol.equals("HTTP")) {
	   String l_keyc = "VaultClient_"+l_aliasname+"_ReadHTTPBlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_HTTPBlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        }
        
        // Only the block-call branch uses this size; HTTP and NFS size their reads by the whole
        // buffer. A buffer smaller than one block is read in a single piece.
        l_SizeToBeRead = BLOCK_SIZE;
        if (l_BufferSize < BLOCK_SIZE) l_SizeToBeRead = l_BufferSize;

        if (l_ReadProtocol.equals("HTTP"))
        {
 	  VaultTrace.println("  INFO: File Read Protocol: <HTTP>");
          String                   l_ProtocolHeader      = null;
          String                   l_HTTPServerHost      = null;
          String                   l_HTTPServerPort      = null;
          String                   l_InFilePathName      = null;
          String                   l_URL                 = null;
          l_ProtocolHeader = "http://";
          l_HTTPServerHost = _FatherUserSession.getHTTPServerHost();
          l_HTTPServerPort = _FatherUserSession.getHTTPServerPort();
          // The overload without the flag is used, so the path is fetched without UTF-8 encoding
          // unless an earlier call already cached it.
          l_InFilePathName = getLocationPathOnServer();
          l_URL            = l_ProtocolHeader + l_HTTPServerHost + ":" + l_HTTPServerPort + l_InFilePathName;
          VaultTrace.println("  INFO: URL   : <" + l_URL + ">");

          try
          {
           
           URL url = new URL(l_URL);
           InputStream is = url.openStream();
           try
           {
           int offset = 0;
           int l_HTTPSizeToBeRead = l_BufferSize;
           l_TotalSizeRead = 0;
           VaultTrace.println("  INFO: Data buffer size   : <" + l_BufferSize + ">");
           VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
           VaultTrace.println("  INFO: Amount to read     : <" + l_HTTPSizeToBeRead + ">");
           VaultTrace.println("  INFO: Offset             : <" + offset + ">");
           int partial_result = 0;
           // Reads continue until the buffer is full or the stream reports its end, and each read
           // asks for at most the space left. With a 100-byte buffer and 60 bytes returned first,
           // the next read asks for 40.
           while (l_TotalSizeRead < l_BufferSize )
           {
             // A negative result from the previous pass marks end of stream, so the loop stops
             // with the count read so far.
             if  (partial_result < 0) break;
             partial_result = is.read(p_Data,offset,l_HTTPSizeToBeRead);
             if ( partial_result > 0 )
             {
               l_TotalSizeRead += partial_result;
               offset = l_TotalSizeRead;
               if ( l_HTTPSizeToBeRead > (l_BufferSize - l_TotalSizeRead) )
               {
                 // Last turn
                 l_HTTPSizeToBeRead = (l_BufferSize - l_TotalSizeRead);
               }
             }
             VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
             VaultTrace.println("  INFO: Amount to read     : <" + l_HTTPSizeToBeRead + ">");
             VaultTrace.println("  INFO: Offset             : <" + offset + ">");

           }
           }
           finally
           {
             is.close();
           }
          }
          catch (Exception eioe)
          {
                System.err.println("  ===========================================================");
                System.err.println("  ERROR: VaultDocument.read failed!");
                System.err.println("  ERROR: Exception: <" + eioe.getMessage() + ">");
                System.err.println("  -----------------------------------------------------------");
                eioe.printStackTrace(System.err);
                System.err.println("  ===========================================================");
                ENOVIVaultError l_ewe = null;
                // Any failure in this block, an IOException or a malformed URL included, becomes
                // VAULT_E_ERROR rather than the VAULT_E_IOERROR used by the NFS branch.
                l_ewe = new ENOVIVaultError(eioe.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
 	        throw l_ewe;
          }
        }
        else if (l_ReadProtocol.equals("NFS"))
        {
          VaultTrace.println("  INFO: File Read Protocol: <NFS>");
          String l_InFilePathName = getLocationPathOnServer();
          File l_InFile = null;
          RandomAccessFile l_InputStream          = null;

          if ( null == l_InFilePathName )
          {
               String l_ErrMess = "ERROR: VaultDocument.readBlock: <VAULT_E_ERROR>";
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: VaultDocument.read failed!");
               System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
               System.err.println("  ===========================================================");
               ENOVIVaultError l_ewe = null;
               l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
               throw l_ewe;
          }

          l_InFile = BrowserServices.get().getFile(l_InFilePathName);

          if (null == l_InFile)
          {
              System.err.println("  ===========================================================");
              System.err.println("  ERROR: ENOVIVaultDocument.read failed!");
              System.err.println("  ERROR: null == l_inFile");
              System.err.println("  ===========================================================");
              throw new ENOVIVaultError("ERROR: null == l_inFile", ENOVIVaultError.VAULT_E_IOERROR);
          }


          l_SizeBuffer = l_BufferSize;
          int offset = 0;
          l_TotalSizeRead = 0;
          VaultTrace.println("  INFO: Data buffer size   : <" + l_BufferSize + ">");
          VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
          VaultTrace.println("  INFO: Amount to read     : <" + l_SizeBuffer + ">");
          VaultTrace.println("  INFO: Offset             : <" + offset + ">");
          try
          {
             // A fresh handle is opened on each call, and reading starts at byte zero with no
             // seek, so _CurPos plays no part in this branch.
             l_InputStream = new RandomAccessFile(l_InFile, "r");


             if ( null != l_InputStream )
             {
                while (l_TotalSizeRead < l_BufferSize)
                {
                  int l_nvRead = l_InputStream.read(p_Data, offset, l_SizeBuffer);
                  // End of file reached before the buffer is full
                  if (l_nvRead < 0) break;
                  l_TotalSizeRead += l_nvRead;
                  offset = l_TotalSizeRead;

                  if ( l_SizeBuffer > (l_BufferSize - l_TotalSizeRead) )
                  {
                     // Last turn
                     l_SizeBuffer = (l_BufferSize - l_TotalSizeRead);
                  }
                  VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
                  VaultTrace.println("  INFO: Amount to read     : <" + l_SizeBuffer + ">");
                  VaultTrace.println("  INFO: Offset             : <" + offset + ">");


               }
	       // The file is closed here on success; on an IOException, the handler below closes it.
	       l_InputStream.close();
	       l_InputStream = null;
             }

          }
          catch (FileNotFoundException lfnf)
          {
             System.err.println("  ===========================================================");
             System.err.println("  ERROR: VaultDocument.read failed!");
             System.err.println("  ERROR: FileNotFoundException: <" + lfnf.getMessage() + ">");
             System.err.println("  -----------------------------------------------------------");
             lfnf.printStackTrace(System.err);
             System.err.println("  ===========================================================");
             String l_ErrorMessage = lfnf.toString() + ":" + lfnf.getMessage();
             ENOVIVaultError l_ewe = null;
             l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
             l_InputStream = null;
             throw l_ewe;
          }
          catch (IOException lioe)
          {
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VaultDocument.read failed!");
            System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + lioe.getMessage() + ">");
            System.err.println("  -----------------------------------------------------------");
            lioe.printStackTrace(System.err);
            System.err.println("  ===========================================================");
            ENOVIVaultError l_ewe = null;
            l_ewe = new ENOVIVaultError(lioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
            if ( null != l_InputStream )
            {
               try
               {
               // Fermer l'input stream
               l_InputStream.close();
               }
               catch (IOException lioclose)
               {
                System.err.println("  ===========================================================");
                System.err.println("  WARNING: VaultDocument.read failed!");
                System.err.println("  WARNING: IOException: <VAULT_E_IOERROR>: <" + lioclose.getMessage() + ">");
                System.err.println("  ===========================================================");
               }
            }
            l_InputStream = null;
            throw l_ewe;
          }
        }

        else
        {
  	  VaultTrace.println("  INFO: File Read Protocol: <CORBA>");
          int offset = 0;
          l_TotalSizeRead = 0;

          VaultTrace.println("  INFO: Data buffer size   : <" + l_BufferSize + ">");
          VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
          VaultTrace.println("  INFO: Amount to read     : <" + l_SizeToBeRead + ">");
          VaultTrace.println("  INFO: Offset             : <" + offset + ">");

          // Each readBlock call reads from _CurPos, which starts at zero and advances with every
          // block, so blocks land in p_Data in order. A 1,200,000-byte buffer with 524,288-byte
          // blocks takes three calls, the last one for 151,424 bytes.
          while (l_TotalSizeRead < l_BufferSize )
          {

            l_SizeBuffer = readBlock(p_Data, offset, l_SizeToBeRead);
            l_TotalSizeRead += l_SizeBuffer;
            offset = l_TotalSizeRead;

            if ( l_SizeToBeRead > (l_BufferSize - l_TotalSizeRead) )
            {
               // Last turn
               l_SizeToBeRead = (l_BufferSize - l_TotalSizeRead);
            }
            VaultTrace.println("  INFO: Amount of data read: <" + l_TotalSizeRead + ">");
            VaultTrace.println("  INFO: Amount to read     : <" + l_SizeToBeRead + ">");
            VaultTrace.println("  INFO: Offset             : <" + offset + ">");

          }


        }

        // For the block-call branch this equals where readBlock already left the position; for
        // HTTP and NFS it records how far the buffer was filled.
        _CurPos = l_TotalSizeRead;

      }
      catch (ENOVIVaultError l_we)
      {
          VaultTrace.println("  ERROR: VaultDocument::read: <" + l_we.getMessage() + ">");
          throw l_we;
      }
      finally
      {
          VaultTrace.endMethod("VaultDocument::read(byte[])");
      }

      return l_TotalSizeRead;
  }


    /**
    ***************************************************************************
    * Read a block of the currently open Document Object stream. 
    *
    * @param p_Data buffer to be used for data block.
    * @param p_Offset Offset in the buffer
    * @param p_Len Size to read
    *
    * @returns Size of the data block read. 
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public int readBlock(byte[] p_Data, int p_Offset, int p_Len) throws ENOVIVaultError
    {
      return readBlock(p_Data, p_Offset, p_Len, false);
    }

    /**
     * Reads up to p_Len bytes into p_Data at p_Offset, starting at content position _CurPos, then
     * advances _CurPos by the count, so a caller can loop to walk the content. Every call stands
     * alone: NFS and HTTP reopen the file or connection each time, and the block-call branch sends
     * the position with the request.
     */
    public int readBlock(byte[] p_Data, int p_Offset, int p_Len, boolean p_nvEncodeToUTF8) throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::readBlock(byte[], int, int)");

      int                  l_SizeBuffer = 0;
      String               l_ReadProtocol = null;

      try
      {

        l_ReadProtocol = _FatherUserSession.getReadProtocol();

        if (l_ReadProtocol.equals("NFS"))
        {
           VaultTrace.println("  INFO: File Read Protocol: <NFS>");
           String l_InFilePathName = getLocationPathOnServer();
           File l_InFile = null;
           RandomAccessFile l_InputStream          = null;

           if ( null == l_InFilePathName )
           {
               String l_ErrMess = "ERROR: VaultDocument.readBlock: <VAULT_E_ERROR>";
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: VaultDocument.readBlock failed!");
               System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
               System.err.println("  ===========================================================");
               ENOVIVaultError l_ewe = null;
               l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
               throw l_ewe;
           }

           l_InFile = BrowserServices.get().getFile(l_InFilePathName);

           if (null == l_InFile)
           {
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: ENOVIVaultDocument.readBlock failed!");
               System.err.println("  ERROR: null == l_inFile");
               System.err.println("  ===========================================================");
               throw new ENOVIVaultError("ERROR: null == l_inFile", ENOVIVaultError.VAULT_E_IOERROR);
           }

           try
           {
              l_InputStream = new RandomAccessFile(l_InFile, "r");
	      if ( null != l_InputStream )
              {
                // Each call opens its own handle, so the seek to _CurPos is what keeps successive
                // calls moving forward. A single read is made, and it may return fewer than p_Len
                // bytes.
                l_InputStream.seek(_CurPos);
                l_SizeBuffer  = l_InputStream.read(p_Data, p_Offset, p_Len);
                // Fermer l'input stream
                l_InputStream.close();
                l_InputStream = null;
              }
           }
           catch (FileNotFoundException lfnf)
           {
              System.err.println("  ===========================================================");
              System.err.println("  ERROR: VaultDocument.readBlock failed!");
              System.err.println("  ERROR: FileNotFoundException: <" + lfnf.getMessage() + ">");
              System.err.println("  -----------------------------------------------------------");
              lfnf.printStackTrace(System.err);
              System.err.println("  ===========================================================");
              String l_ErrorMessage = lfnf.toString() + ":" + lfnf.getMessage();
              ENOVIVaultError l_ewe = null;
              l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
              l_InputStream = null;
              throw l_ewe;
           }
           catch (IOException lioe)
           {
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VaultDocument.readBlock failed!");
            System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + lioe.getMessage() + ">");
            System.err.println("  -----------------------------------------------------------");
            lioe.printStackTrace(System.err);
            System.err.println("  ===========================================================");
            ENOVIVaultError l_ewe = null;
            l_ewe = new ENOVIVaultError(lioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
             if ( null != l_InputStream )
            {
               try
               {
               // Fermer l'input stream
               l_InputStream.close();
               }
               catch (IOException lioclose)
               {
                System.err.println("  ===========================================================");
                System.err.println("  WARNING: VaultDocument.readBlock failed!");
                System.err.println("  WARNING: IOException: <VAULT_E_IOERROR>: <" + lioclose.getMessage() + ">");
                System.err.println("  ===========================================================");
               }
            }
             l_InputStream = null;
             throw l_ewe;
	   }


        }
         else if (l_ReadProtocol.equals("HTTP"))
        {
	  VaultTrace.println("  INFO: File Read Protocol: <HTTP>");
          String                   l_ProtocolHeader      = null;
          String                   l_HTTPServerHost      = null;
          String                   l_HTTPServerPort      = null;
          String                   l_InFilePathName      = null;
          String                   l_URL                 = null;
          l_ProtocolHeader = "http://";
          l_HTTPServerHost = _FatherUserSession.getHTTPServerHost();
          l_HTTPServerPort = _FatherUserSession.getHTTPServerPort();
          l_InFilePathName = getLocationPathOnServer();
          l_URL            = l_ProtocolHeader + l_HTTPServerHost + ":" + l_HTTPServerPort + l_InFilePathName;
          VaultTrace.println("  INFO: URL   : <" + l_URL + ">");
          VaultTrace.println("  INFO: CurPos: <" + _CurPos + ">");
          VaultTrace.println("  INFO: off   : <" + p_Offset + ">");
          VaultTrace.println("  INFO: len   : <" + p_Len + ">");
	  try
          {
	    URL url = new URL(l_URL);
            InputStream is = url.openStream();
            try
            {
            int partial_result = 0;
            // The HTTP stream starts at the first byte, so skip discards the first _CurPos bytes
            // to reach the current position.
            is.skip(_CurPos); 
            // Unlike the NFS branch, this loop keeps reading until p_Len bytes arrive or the
            // stream ends. p_Offset and p_Len are local copies, so the caller's variables are
            // unchanged.
            while (partial_result >= 0 && p_Len > 0) {
                  partial_result = is.read(p_Data,p_Offset,p_Len);
                  if (partial_result < 0) break;
                  p_Offset += partial_result;
                  p_Len -= partial_result;
                  l_SizeBuffer += partial_result;
            }
            }
            finally
            {
              is.close();
            }
            VaultTrace.println("  INFO: sizeBuffer: <" + l_SizeBuffer + ">");
          }
          catch (Exception eioe)
          {
                System.err.println("  ===========================================================");
                System.err.println("  ERROR: VaultDocument.readBlock failed!");
                System.err.println("  ERROR: Exception: <" + eioe.getMessage() + ">");
                System.err.println("  -----------------------------------------------------------");
                eioe.printStackTrace(System.err);
                System.err.println("  ===========================================================");
                ENOVIVaultError l_ewe = null;
                l_ewe = new ENOVIVaultError(eioe.getMessage(), ENOVIVaultError.VAULT_E_ERROR);
 	        throw l_ewe;
          }
        }
        else
        {
          VaultTrace.println("  INFO: File Read Protocol: <CORBA>");
          // The encoding flag is passed only on this branch, and the position travels with every
          // request, taken from _CurPos.
          l_SizeBuffer = _ReadRMI.readBlock(_FatherUserSession.getOId(), _OId,  _CurPos, p_Data, p_Offset, p_Len, p_nvEncodeToUTF8);
        }

        // Advancing here after any branch is what lets copyToLocalFile and read call readBlock
        // repeatedly. Reading 524,288 bytes from position 0 leaves _CurPos at 524,288 for the next
        // call.
        _CurPos = _CurPos + l_SizeBuffer;

      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::readBlock(byte[], int, int)");
      }

      return l_SizeBuffer;
    }



    /**
    ***************************************************************************
    * Write a block to the currently open Document Object stream. 
    *
    * @param p_Data buffer to be used.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void write(byte[] p_Data) throws ENOVIVaultError 
    {
        // Writes the whole buffer as content starting at position zero. The read-only guard runs
        // first, _CurPos is reset and BLOCK_SIZE is resolved for the write protocol. NFS then
        // writes the buffer straight into the server file, while every other protocol, HTTP
        // included, goes through writeBlock in BLOCK_SIZE pieces.
        VaultTrace.beginMethod("VaultDocument::write(byte[])");
        int                      l_SizeBuffer          = 0;
        int                      l_SizeToBeWritten        = 0;
        int                      l_TotalSizeWritten       = 0;
        int                      l_BufferSize          = 0;
        String                   l_WriteProtocol        = null;
        try
        {
           _FatherUserSession.throwErrorIfReadOnly();
           _CurPos = 0;

           l_BufferSize = p_Data.length;
           l_WriteProtocol = _FatherUserSession.getWriteProtocol();

	   String l_aliasname = _FatherUserSession.getVaultAliasName();
	   // The order matches read but uses Write keys. With alias V1 and NFS, the keys tried are
	   // VaultClient_V1_WriteNFSBlockSize, then VaultClient_NFSBlockSize, then
	   // VaultClient_BlockSize, before falling back to 524,288 bytes.
	   if (l_WriteProtocol.equals("CORBA")) {
	      String l_keyc = "VaultClient_"+l_aliasname+"_WriteCORBABlockSize";
	      String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	      if (null != l_valueblock) {
		 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      } else {
		  l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_CORBABlockSize");
		  if (null != l_valueblock) {
		 	 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      	  } else {
		  	l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
		  	if (null != l_valueblock) {
		   		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
		  	} else {
       	           		BLOCK_SIZE = 512 * 1024; // 512 k
             	  	}
	      	   }
	   }
	   } else if (l_WriteProtocol.equals("NFS")) {
	      String l_keyc = "VaultClient_"+l_aliasname+"_WriteNFSBlockSize";
	      String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	      if (null != l_valueblock) {
		 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      } else {
		  l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_NFSBlockSize");
		  if (null != l_valueblock) {
		 	 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      	  } else {
		  	l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
		  	if (null != l_valueblock) {
		   		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
		  	} else {
       	           		BLOCK_SIZE = 512 * 1024; // 512 k
             	  	}
	      	   }
	   }
	   } else if (l_WriteProtocol.equals("HTTP")) {
	      String l_keyc = "VaultClient_"+l_aliasname+"_WriteHTTPBlockSize";
	      String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	      if (null != l_valueblock) {
		 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      } else {
		  l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_HTTPBlockSize");
		  if (null != l_valueblock) {
		 	 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	      	  } else {
		  	l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
		  	if (null != l_valueblock) {
		   		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
		  	} else {
       	           		BLOCK_SIZE = 512 * 1024; // 512 k
             	  	}
	      	   }
	   }
	   }

           l_SizeToBeWritten = BLOCK_SIZE;
           // A buffer smaller than one block goes out in a single writeBlock call, and an empty
           // buffer writes nothing on either branch.
           if (l_BufferSize < BLOCK_SIZE ) l_SizeToBeWritten = l_BufferSize;

           if (false == l_WriteProtocol.equals("NFS"))
           {
  	      VaultTrace.println("  INFO: File Write Protocol: <CORBA>");
              while(l_TotalSizeWritten < l_BufferSize )
              {
                 // writeBlock writes at _CurPos and advances it by the length, so passing the
                 // running total as the buffer offset keeps the buffer and content positions
                 // equal.
                 writeBlock(p_Data, l_TotalSizeWritten, l_SizeToBeWritten);

                 l_TotalSizeWritten += l_SizeToBeWritten;
                 // After each block, the next length is cut to what is left, so 1,200,000 bytes
                 // with 524,288-byte blocks go out as 524,288, 524,288 and 151,424.
                 if ( l_SizeToBeWritten > (l_BufferSize - l_TotalSizeWritten) )
                 {
                        // Last turn
                        l_SizeToBeWritten = (l_BufferSize - l_TotalSizeWritten);
                 }

              } 
           }
           else
           {
                VaultTrace.println("  INFO: File Write Protocol: <NFS>");
                String l_OutFilePathName = getLocationPathOnServer();
                File l_OutFile = null;
                RandomAccessFile l_OutputStream          = null;
                if ( null == l_OutFilePathName )
                {
                  String l_ErrMess = "ERROR: VaultDocument.write: <VAULT_E_ERROR>";
                  System.err.println("  ===========================================================");
                  System.err.println("  ERROR: VaultDocument.write failed!");
                  System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
                  System.err.println("  ===========================================================");
                  ENOVIVaultError l_ewe = null;
                  l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
                  throw l_ewe;
                }

                l_OutFile = BrowserServices.get().getFile(l_OutFilePathName);

                if (null == l_OutFile)
                {
                   System.err.println("  ===========================================================");
                   System.err.println("  ERROR: ENOVIVaultDocument.write failed!");
                   System.err.println("  ERROR: null == l_outFile");
                   System.err.println("  ===========================================================");
                   throw new ENOVIVaultError("ERROR: null == l_outFile", ENOVIVaultError.VAULT_E_IOERROR);
                }

                try
                {
                  l_SizeBuffer = l_BufferSize;
                  // RandomAccessFile in rw mode writes from byte zero without truncating, so if
                  // the server file was longer, bytes past the buffer length stay as they were.
                  l_OutputStream = new RandomAccessFile(l_OutFile, "rw");

                  if ( null != l_OutputStream )
                  {
                     while (l_TotalSizeWritten < l_BufferSize)
                     {
       	                 // l_SizeBuffer starts as the whole buffer length, so the first pass
       	                 // writes everything and the loop ends right after it.
       	                 l_OutputStream.write(p_Data, l_TotalSizeWritten, l_SizeBuffer);
                         l_TotalSizeWritten += l_SizeBuffer;
                         if ( l_SizeBuffer > (l_BufferSize - l_TotalSizeWritten) )
                         {
                           // Last turn
                           l_SizeBuffer = (l_BufferSize - l_TotalSizeWritten);
                         }


                      }
                      l_OutputStream.close();
                  }
                }
                catch (FileNotFoundException lfnf)
                {
                   System.err.println("  ===========================================================");
                   System.err.println("  ERROR: VaultDocument.write failed!");
                   System.err.println("  ERROR: FileNotFoundException: <" + lfnf.getMessage() + ">");
                   System.err.println("  -----------------------------------------------------------");
                   lfnf.printStackTrace(System.err);
                   System.err.println("  ===========================================================");
                   String l_ErrorMessage = lfnf.toString() + ":" + lfnf.getMessage();
                   ENOVIVaultError l_ewe = null;
                   l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
                   l_OutputStream = null;
                   throw l_ewe;
                }
                catch (IOException lioe)
                {
                 System.err.println("  ===========================================================");
                 System.err.println("  ERROR: VaultDocument.write failed!");
                 System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + lioe.getMessage() + ">");
                 System.err.println("  -----------------------------------------------------------");
                 lioe.printStackTrace(System.err);
                 System.err.println("  ===========================================================");
                 ENOVIVaultError l_ewe = null;
                 l_ewe = new ENOVIVaultError(lioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
                  if ( null != l_OutputStream )
                 {
                    try
                    {
                     // Fermer l'output stream
                     l_OutputStream.close();
                    }
                    catch (IOException lioclose)
                   {
                     System.err.println("  ===========================================================");
                     System.err.println("  WARNING: VaultDocument.write failed!");
                     System.err.println("  WARNING: IOException: <VAULT_E_IOERROR>: <" + lioclose.getMessage() + ">");
                     System.err.println("  ===========================================================");
                   }
                }
                l_OutputStream = null;
                throw l_ewe;
              }

           }
         }
        catch (ENOVIVaultError l_we)
        {
          VaultTrace.println("  ERROR: VaultDocument::write: <" + l_we.getMessage() + ">");
          throw l_we;
        }
        finally
        {
          VaultTrace.endMethod("VaultDocument::write(byte[])");
       }
    }


    /**
    ***************************************************************************
    * Write a block of the currently open Document Object stream. 
    *
    * @param p_Data buffer to be used for data block.
    * @param p_Offset Offset in the buffer
    * @param p_Len Size to write
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void writeBlock(byte[] p_Data, int p_Offset, int p_Len) throws ENOVIVaultError 
    {

      // Writes p_Len bytes from p_Data at p_Offset to content position _CurPos, then advances
      // _CurPos by p_Len, so consecutive calls lay blocks end to end. NFS opens the server file on
      // each call and seeks; other protocols send the position to the write object.
      VaultTrace.beginMethod("VaultDocument::writeBlock(byte[], int, int)");
      String                   l_WriteProtocol          = null;
      try
      {
       _FatherUserSession.throwErrorIfReadOnly();
      int l_BufferSize          = 0;

      l_BufferSize = p_Data.length;

      l_WriteProtocol = _FatherUserSession.getWriteProtocol();


        if (l_WriteProtocol.equals("NFS"))
        {
           VaultTrace.println("  INFO: File Write Protocol: <NFS>");
           String l_OutFilePathName = getLocationPathOnServer();
           File l_OutFile = null;
           RandomAccessFile l_OutputStream          = null;

           if ( null == l_OutFilePathName )
           {
               String l_ErrMess = "ERROR: VaultDocument.writeBlock: <VAULT_E_ERROR>";
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: VaultDocument.writeBlock failed!");
               System.err.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
               System.err.println("  ===========================================================");
               ENOVIVaultError l_ewe = null;
               l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
               throw l_ewe;
           }

           l_OutFile = BrowserServices.get().getFile(l_OutFilePathName);

           if (null == l_OutFile)
           {
               System.err.println("  ===========================================================");
               System.err.println("  ERROR: ENOVIVaultDocument.writeBlock failed!");
               System.err.println("  ERROR: null == l_outFile");
               System.err.println("  ===========================================================");
               throw new ENOVIVaultError("ERROR: null == l_outFile", ENOVIVaultError.VAULT_E_IOERROR);
           }

           try
           {
             l_OutputStream = new RandomAccessFile(l_OutFile, "rw");

             if ( null != l_OutputStream )
             {
       	        // Because each call opens a fresh handle, this seek is what places the block;
       	        // without it every block would land at byte zero.
       	        l_OutputStream.seek(_CurPos);
                l_OutputStream.write(p_Data, p_Offset, p_Len);
               // Fermer l'output stream
                l_OutputStream.close();
              }


           }
           catch (FileNotFoundException lfnf)
           {
              System.err.println("  ===========================================================");
              System.err.println("  ERROR: VaultDocument.writeBlock failed!");
              System.err.println("  ERROR: FileNotFoundException: <" + lfnf.getMessage() + ">");
              System.err.println("  -----------------------------------------------------------");
              lfnf.printStackTrace(System.err);
              System.err.println("  ===========================================================");
              String l_ErrorMessage = lfnf.toString() + ":" + lfnf.getMessage();
              ENOVIVaultError l_ewe = null;
              l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
              l_OutputStream = null;
              throw l_ewe;
           }
           catch (IOException lioe)
           {
            System.err.println("  ===========================================================");
            System.err.println("  ERROR: VaultDocument.writeBlock failed!");
            System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + lioe.getMessage() + ">");
            System.err.println("  -----------------------------------------------------------");
            lioe.printStackTrace(System.err);
            System.err.println("  ===========================================================");
            ENOVIVaultError l_ewe = null;
            l_ewe = new ENOVIVaultError(lioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
            if ( null != l_OutputStream )
            {
               try
               {
               // Fermer l'output stream
               l_OutputStream.close();
               } 
               catch (IOException lioclose)
               {
                System.err.println("  ===========================================================");
                System.err.println("  WARNING: VaultDocument.writeBlock failed!");
                System.err.println("  WARNING: IOException: <VAULT_E_IOERROR>: <" + lioclose.getMessage() + ">");
                System.err.println("  ===========================================================");
               }  
            }
             l_OutputStream = null;
             throw l_ewe;
	   }


        }
        else
        {
          VaultTrace.println("  INFO: File Write Protocol: <CORBA>");
          _WriteRMI.writeBlock(_FatherUserSession.getOId(), _OId,  _CurPos, p_Data, p_Offset, p_Len);
        }

        // The position advances by the requested length, since both branches treat the block as
        // fully written.
        _CurPos = _CurPos + p_Len;

      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::writeBlock(byte[], int, int)");
      }
    }


      
    /**
    ***************************************************************************
    * Copies the entire contents of the specified local file to the currently open 
    * Document Object stream. 
    *
    * @param p_Path Local file to read from.
    * @param p_DeleteFile Deletes the source file at close time if it is <code>true"</code>. 
    * Otherwise, does not delete the source file.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void copyFromLocalFile(String p_Path, boolean p_DeleteFile) throws ENOVIVaultError 
    {

      // Uploads a local file as the content. The source times are captured for close and
      // BLOCK_SIZE is resolved for the write protocol. The file is then streamed straight into the
      // server file over NFS, or through writeBlock in blocks otherwise. _CurPos is not reset
      // here, so the block path depends on the preceding open having zeroed it.
      VaultTrace.beginMethod("VaultDocument::copyFromLocalFile(String, boolean)");

      byte[]                   l_Buffer              = null;
      int         l_offset             = 0;
      int         l_BytesWritten             = 0;

      String                   l_WriteProtocol       = null;
      FileInputStream          l_InputStream         = null;

      try
      {
        VaultTrace.println("  Source file to copy: <" + p_Path + ">");

        l_WriteProtocol = _FatherUserSession.getWriteProtocol();


  if (  true == p_DeleteFile ) 
  {
      VaultTrace.println("  INFO: This file is going to be deleted at close time.");
      // Any path left by an earlier copyToLocalFile is replaced, so only this source is deleted at
      // close.
      _fullname = p_Path;
  }
  else _fullname = null;

  if (null != p_Path)
  {
      if ( false == ENOVIVaultSessionFactory._isInBrowser )
      {
	VaultTrace.println("  INFO: not running in a browser." );
	// close passes these times to the write object in write mode; in read mode it sends zeros
	// instead.
	_nvLastContentAccess = FILEServices.getLastAccessTime(p_Path);
  	_nvLastContentModif  = FILEServices.getLastModifTime(p_Path);
      }          
      else
      {
         VaultTrace.println("  INFO: running in a browser.");
     }
  }



      File l_InputFile = BrowserServices.get().getFile(p_Path);

      if (null == l_InputFile)
      {
          VaultTrace.println("  ===========================================================");
          VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
          VaultTrace.println("  ERROR: null == l_InputFile");
          VaultTrace.println("  ===========================================================");
          throw new ENOVIVaultError("ERROR: null == l_InputFile", ENOVIVaultError.VAULT_E_IOERROR);
      }

      // Opening file
      try
      {
          l_InputStream = BrowserServices.get().newFileInputStream(l_InputFile);
      } 
      catch (FileNotFoundException l_fnfe)
      {
          VaultTrace.println("  ===========================================================");
          VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
          VaultTrace.println("  ERROR: FileNotFoundException: <" + l_fnfe.getMessage() + ">");
          VaultTrace.println("  -----------------------------------------------------------");
          l_fnfe.printStackTrace(VaultTrace._ps);
          VaultTrace.println("  ===========================================================");
          // A missing source is reported as VAULT_E_IOERROR, whereas copyToLocalFile reports a
          // failed open as VAULT_E_OPENEFILEFAILED.
          throw new ENOVIVaultError(l_fnfe.toString(), ENOVIVaultError.VAULT_E_IOERROR);
      } 
      catch (SecurityException l_se)
      {
          VaultTrace.println("  ===========================================================");
          VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
          VaultTrace.println("  ERROR: SecurityException: <" + l_se.getMessage() + ">");
          VaultTrace.println("  -----------------------------------------------------------");
          l_se.printStackTrace(VaultTrace._ps);
          VaultTrace.println("  ===========================================================");
          throw new ENOVIVaultError(l_se.toString(), ENOVIVaultError.VAULT_E_IOERROR);
      }
      catch (IOException l_ioe)
      {
          VaultTrace.println("  ===========================================================");
          VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
          VaultTrace.println("  ERROR: IOException: <" + l_ioe.getMessage() + ">");
          VaultTrace.println("  -----------------------------------------------------------");
          l_ioe.printStackTrace(VaultTrace._ps);
          VaultTrace.println("  ===========================================================");
          throw new ENOVIVaultError(l_ioe.toString(), ENOVIVaultError.VAULT_E_IOERROR);
      }

      l_offset             = 0;
      l_BytesWritten              = 0;

      String aliasName = _FatherUserSession.getVaultAliasName();
      // The resolution order is the same as in write(), and the resulting BLOCK_SIZE sizes the
      // transfer buffer for both branches.
      if (l_WriteProtocol.equals("CORBA")) {
        String l_keyc = "VaultClient_"+aliasName+"_WriteCORBABlockSize";
        String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
        if (null != l_valueblock) {
           BLOCK_SIZE = Integer.parseInt(l_valueblock); 
        } else {
           l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_CORBABlockSize");
           if (null != l_valueblock) {
              BLOCK_SIZE = Integer.parseInt(l_valueblock); 
           } else {
              l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
              if (null != l_valueblock) {
                 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
              } else {
                 BLOCK_SIZE = 512 * 1024; // 512 k
              }
           }
        }
     } else if (l_WriteProtocol.equals("NFS")) {
        String l_keyc = "VaultClient_"+aliasName+"_WriteNFSBlockSize";
        String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
        if (null != l_valueblock) {
           BLOCK_SIZE = Integer.parseInt(l_valueblock); 
        } else {
           l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_NFSBlockSize");
           if (null != l_valueblock) {
              BLOCK_SIZE = Integer.parseInt(l_valueblock); 
           } else {
              l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
              if (null != l_valueblock) {
                 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
              } else {
                 BLOCK_SIZE = 512 * 1024; // 512 k
              }
           }
        }
     } else if (l_WriteProtocol.equals("HTTP")) {
        String l_keyc = "VaultClient_"+aliasName+"_WriteHTTPBlockSize";
        String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
        if (null != l_valueblock) {
           BLOCK_SIZE = Integer.parseInt(l_valueblock); 
        } else {
           l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_HTTPBlockSize");
           if (null != l_valueblock) {
              BLOCK_SIZE = Integer.parseInt(l_valueblock); 
           } else {
              l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
              if (null != l_valueblock) {
                 BLOCK_SIZE = Integer.parseInt(l_valueblock); 
              } else {
                 BLOCK_SIZE = 512 * 1024; // 512 k
              }
           }
        }
     }

      l_Buffer = new byte[BLOCK_SIZE];

      try
      {
            if (l_WriteProtocol.equals("NFS"))
            {
              VaultTrace.println("  INFO: File Write Protocol: <NFS>");
              String l_OutFilePathName = getLocationPathOnServer();
              File l_OutFile = null;
              if ( null == l_OutFilePathName )
              {
                  String l_ErrMess = "ERROR: VaultDocument.copyFromLocalFile: <VAULT_E_ERROR>";
                  VaultTrace.println("  ===========================================================");
                  VaultTrace.println("  ERROR: VaultDocument.copyFromLocalFile failed!");
                  VaultTrace.println("  ERROR: ENOVIVaultError: <VAULT_E_ERROR>");
                  VaultTrace.println("  ===========================================================");
                  ENOVIVaultError l_ewe = null;
                  l_ewe = new ENOVIVaultError(l_ErrMess, ENOVIVaultError.VAULT_E_ERROR);
                  throw l_ewe;
              }
              l_OutFile = BrowserServices.get().getFile(l_OutFilePathName);

              if (null == l_OutFile)
              {
                  VaultTrace.println("  ===========================================================");
                  VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
                  VaultTrace.println("  ERROR: null == l_outFile");
                  VaultTrace.println("  ===========================================================");
                  throw new ENOVIVaultError("ERROR: null == l_outFile", ENOVIVaultError.VAULT_E_IOERROR);
              }
              FileOutputStream l_NewOutputStream = null;
              try
              {
                  // Over NFS the upload goes through a file output stream on the rewritten server
                  // path instead of writeBlock, so _CurPos is neither used nor advanced in this
                  // branch.
                  l_NewOutputStream = BrowserServices.get().newFileOutputStream(l_OutFile);
              }
              catch(FileNotFoundException fnfe)
              {
                  VaultTrace.println("  ===========================================================");
                  VaultTrace.println("  ERROR: VaultDocument.copyFromLocalFile failed!");
                  VaultTrace.println("  ERROR: FileNotFoundException: <" + fnfe.getMessage() + ">");
                  VaultTrace.println("  -----------------------------------------------------------");
                  fnfe.printStackTrace(VaultTrace._ps);
                  VaultTrace.println("  ===========================================================");
                  String l_ErrorMessage = fnfe.toString() + ":" + fnfe.getMessage();
                  ENOVIVaultError l_ewe = null;
                  l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
		  throw l_ewe;
              } catch (IOException fioe)
              {
                  VaultTrace.println("  ===========================================================");
                  VaultTrace.println("  ERROR: VaultDocument.copyFromLocalFile failed!");
                  VaultTrace.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + fioe.getMessage() + ">");
                  VaultTrace.println("  -----------------------------------------------------------");
                  fioe.printStackTrace(VaultTrace._ps);
                  VaultTrace.println("  ===========================================================");
                  throw new ENOVIVaultError(fioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);
              }
              try 
              {
                  for (;;)
                  {
                         // Read
                         l_BytesWritten = l_InputStream.read(l_Buffer);
                         // test end of file
                         if ( -1 == l_BytesWritten)
                         {
                            break;
                         }
                         // Write
                         l_NewOutputStream.write(l_Buffer,0, l_BytesWritten);

                  }
                  // The uploaded bytes are synced to storage before the output stream is closed in
                  // the finally block.
                  l_NewOutputStream.getFD().sync();
              }
              finally 
              {
                  if ( null != l_NewOutputStream )
                  {
                  l_NewOutputStream.close();
                  l_NewOutputStream = null;
                  }
                  // The cached path is cleared even on success, so the next lookup asks the server
                  // again. close's NFS sync step also finds no cached path for this upload.
                  _svLocationPathOnServer = null;
              }
         } 
         else
         {
  	    VaultTrace.println("  INFO: File Write Protocol: <CORBA>");
            try
            {
              // Each chunk is as long as the read returned and goes to writeBlock at buffer offset
              // zero; writeBlock writes it at _CurPos and advances. An 800,000-byte file with
              // 524,288-byte blocks goes out as 524,288 and then 275,712 bytes.
              for (;;){
                 l_BytesWritten = l_InputStream.read(l_Buffer);
                 if ( -1 == l_BytesWritten) 
                 {
                    break;
                 }
                 // Write
                 writeBlock(l_Buffer, l_offset, l_BytesWritten);
              }
            }
            finally
            {
                // This inner finally closes the input after the block loop. The outer finally
                // checks again and closes it only if it is still open, as after an NFS upload.
                if ( null != l_InputStream )
                {
                l_InputStream.close();
		l_InputStream = null;
                }
            }
         }
      }

      catch (ENOVIVaultError l_Ewe)
      {
         VaultTrace.println("  ===========================================================");
         VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed!");
         VaultTrace.println("  ERROR: ENOVIVaultError: <" + l_Ewe.getMessage() + ">");
         VaultTrace.println("  -----------------------------------------------------------");
         l_Ewe.printStackTrace(VaultTrace._ps);
         VaultTrace.println("  ===========================================================");
         throw l_Ewe;
      }
      catch (IOException l_ioe)
      {
         VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile failed: <VAULT_E_IOERROR>!");
         VaultTrace.println("  ERROR: IOException: <" + l_ioe.getMessage() + ">");
         // Read errors on the source, and IOExceptions from the inner close, arrive here and
         // become VAULT_E_IOERROR.
         throw new ENOVIVaultError("ERROR: <VAULT_E_IOERROR>: <" + l_ioe.getMessage() + ">!!!", ENOVIVaultError.VAULT_E_IOERROR);
      }
      }
     finally
     {
          if ( null != l_InputStream )
          {
          try
          {
                l_InputStream.close();
          }
          catch (IOException eioe)
          {
             VaultTrace.println("  ERROR: ENOVIVaultDocument.copyFromLocalFile close file failed!!!");
             VaultTrace.println("  ERROR: IOException: <" + eioe.getMessage() + ">");
          }
          l_InputStream = null;
          }
	  VaultTrace.endMethod("VaultDocument::copyFromLocalFile(String, boolean)");
      }

  }


    /**
    ***************************************************************************
    * This method copies the document value from the target Document object
    * to the current Document object. Both documents must belong to the same
    * user session.
    *
    * @param p_TargetDocument Document Object to copy the value from.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void copyDocValueFromDoc(ENOVIVaultDocument p_TargetDocument) throws ENOVIVaultError 
    {
       // Asks the server to copy content from another document into this one without moving bytes
       // through the client. The argument is cast to VaultDocument, so any other
       // ENOVIVaultDocument implementation fails with ClassCastException before the session check.
       VaultTrace.beginMethod("VaultDocument::copyDocValueFromDoc(ENOVIVaultDocument)");

          try
          {
           VaultDocument l_CastedDoc = null;
           l_CastedDoc = (VaultDocument)p_TargetDocument;

           // The sessions are compared by reference, so two separate session objects for the same
           // vault are still refused.
           if (l_CastedDoc._FatherUserSession != this._FatherUserSession)
	   {
             throw new ENOVIVaultError("copyDocValueFromDoc between two Vaults not supported", ENOVIVaultError.VAULT_E_ERROR);
           }

           try
           {
             // The call goes to this document's write object with the source's OId; the source
             // document's own remote objects are not used.
             _WriteRMI.copyDocValueFromDoc(_FatherUserSession.getOId(), _OId, l_CastedDoc.getOId());
           } 
           catch (ENOVIVaultError l_Ewe)
           {
             throw l_Ewe;
           }

        }
        finally
        {
          VaultTrace.endMethod("VaultDocument::copyDocValueFromDoc(ENOVIVaultDocument)");
        }

    }

    /**
    ***************************************************************************
    * Closes the access to the contents of this document.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void close() throws ENOVIVaultError 
    {
      close(false, -1);
    }

    /**
    ***************************************************************************
    * Closes the access to the contents of this document.
    * 
    * @param b_compute_ck Compute the checksum if true.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void close(boolean b_compute_ck) throws ENOVIVaultError 
    {
      close(b_compute_ck, -1);
    }

    /**
    ***************************************************************************
    * Closes the access to the contents of this document.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void close(int p_units) throws ENOVIVaultError 
    {
      close(false, p_units);
    }

    /**
    ***************************************************************************
    * Closes the access to the contents of this document.
    * 
    * @param b_compute_ck Compute the checksum if true.
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void close(boolean b_compute_ck, int p_units) throws ENOVIVaultError 
    {
      // Ends an open. The side chosen by the last open is told to close, with read mode sending
      // zero times and write mode sending the times captured by copyFromLocalFile. For NFS writes,
      // the server file is then reopened and synced. The finally block resets position, size,
      // mode, cached path and times whatever happened, and deletes the file named in _fullname.
      VaultTrace.beginMethod("VaultDocument::close()");


      String                   l_svSessionOId        = null;
      RandomAccessFile l_OutputStream          = null;

      try
      {

        // The session id is traced as text before and after the server call.
        l_svSessionOId = VaultServices.seqToString(_FatherUserSession.getOId());


        VaultTrace.println("User session OId: <" + l_svSessionOId + ">");
        if (_moderead == true)
        {
          // Read mode sends zeros for both times, so no content times reach the server after a
          // read open.
          _ReadRMI.close(_FatherUserSession.getOId(), _OId,0,0,b_compute_ck, p_units);
        }
        else 
        {
           _WriteRMI.close(_FatherUserSession.getOId(), _OId,_nvLastContentAccess,_nvLastContentModif,b_compute_ck, p_units);
        }
        l_svSessionOId = VaultServices.seqToString(_FatherUserSession.getOId());
        VaultTrace.println("User session OId: <" + l_svSessionOId + ">");

        // The NFS step is chosen by the write protocol even after a read, but the check inside
        // also requires write mode.
        String l_WriteProtocol = _FatherUserSession.getWriteProtocol();
        if (l_WriteProtocol.equals("NFS"))
        {
           VaultTrace.println("  INFO: File Write Protocol: <NFS>");
           // After a write, reopen the file on the server by name to flush it to disk

           if ( (null != _svLocationPathOnServer) && (false == _moderead))
	   {
              // This runs only when a path is still cached in write mode, for example after write
              // or writeBlock over NFS looked it up. copyToLocalFile and copyFromLocalFile clear
              // the cached path, so it is absent after them.
              File l_OutFile = BrowserServices.get().getFile(_svLocationPathOnServer);
              try
              {
                l_OutputStream = new RandomAccessFile(l_OutFile, "rw");
                if ( null  != l_OutputStream )
                {
                  // Syncing the file descriptor of this freshly opened handle asks the operating
                  // system to flush the file's data to storage.
                  l_OutputStream.getFD().sync();
                  // Fermer l'output stream
                  l_OutputStream.close();
                  l_OutputStream = null;
                }
              }
              catch (FileNotFoundException lfnf)
              {
                System.err.println("  ===========================================================");
                System.err.println("  ERROR: VaultDocument.close failed!");
                System.err.println("  ERROR: FileNotFoundException: <" + lfnf.getMessage() + ">");
                System.err.println("  -----------------------------------------------------------");
                lfnf.printStackTrace(System.err);
                System.err.println("  ===========================================================");
                String l_ErrorMessage = lfnf.toString() + ":" + lfnf.getMessage();
                ENOVIVaultError l_ewe = null;
                l_ewe = new ENOVIVaultError(l_ErrorMessage, ENOVIVaultError.VAULT_E_OPENEFILEFAILED);
    	        throw l_ewe;
              }
              catch (IOException lioe)
              {
                System.err.println("  ===========================================================");
                System.err.println("  ERROR: VaultDocument.close failed!");
                System.err.println("  ERROR: IOException: <VAULT_E_IOERROR>: <" + lioe.getMessage() + ">");
                System.err.println("  -----------------------------------------------------------");
                lioe.printStackTrace(System.err);
                System.err.println("  ===========================================================");
                ENOVIVaultError l_ewe = null;
                l_ewe = new ENOVIVaultError(lioe.getMessage(), ENOVIVaultError.VAULT_E_IOERROR);

                throw l_ewe;

               }

            }
        }
        else VaultTrace.println("  INFO: File Write Protocol: <CORBA>");

      }
      catch (ENOVIVaultError l_Ewe)
      {
        System.err.println("  ===========================================================");
        System.err.println("  ERROR: ENOVIVaultDocument.close failed!");
        System.err.println("  ERROR: FileNotFoundException: <" + l_Ewe.getMessage() + ">");
        System.err.println("  -----------------------------------------------------------");
        l_Ewe.printStackTrace(System.err);
        System.err.println("  ===========================================================");
        throw l_Ewe;
      }
      finally
      {
        // The reset runs even when the server close fails, returning the object to read mode with
        // cleared state so it can be opened again.
        _svLocationPathOnServer = null;
        _moderead            = true;
        _IsOpenRead          = false;
	_Size                   = 0;
	_CurPos                 = 0;
	_nvLastContentAccess   = 0;
	_nvLastContentModif    = 0;

        if (  null != l_OutputStream )
        {
           try
           {
             l_OutputStream.close();
           }
           catch (IOException eioe)
           {
             System.err.println("  ERROR: ENOVIVaultDocument.close close file failed!!!");
             System.err.println("  ERROR: IOException: <" + eioe.getMessage() + ">");
           }
           l_OutputStream = null;
        }
        // The recorded file is deleted on any close that finds _fullname set, including a close
        // after a failed copy. Clearing the field means a second close deletes nothing.
        if(_fullname != null) 
        {
            File fullname;
            fullname = BrowserServices.get().getFile(_fullname);
            fullname.delete();
            _fullname  = null;
        }
	      VaultTrace.endMethod("VaultDocument::close()");
      }

    }


    /**
    ***************************************************************************
    * Checks whether the VS Document is cached. 
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public boolean isCached() throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::isCached");
      boolean result=false;

      try
      {
        VaultTrace.println("  INFO: Vault Alias Name: <" + _FatherUserSession._VaultAliasName + ">");
	// A document counts as cached when reads and writes go to different vaults. The result is
	// false only when the read and write vault names, hosts and listener ports all match.
	if (_FatherUserSession._ReadVaultName.equals(_FatherUserSession._WriteVaultName) && 
	        _FatherUserSession._ReadVaultHostName.equals(_FatherUserSession._WriteVaultHostName) && 
	        _FatherUserSession._ReadVaultListenerPort == _FatherUserSession._WriteVaultListenerPort) {
	    result = false;
        } else {
	    result = true;
        }
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::isCached");
      }

      return result;


    }

    /**
    ***************************************************************************
    * Refreshes the cached VS Document. 
    *
    * @see ENOVIVaultError ENOVIVaultError
    ***************************************************************************
    */
    public void refresh() throws ENOVIVaultError 
    {
      VaultTrace.beginMethod("VaultDocument::refresh");

      try
      {
      // For a cached document, an open and close round trip is made with no data read. Afterwards
      // this object is closed and in read mode, and any open in progress before the call has been
      // replaced.
      if (true == isCached()) {
	    openRead();
	    close();
      }

      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::refresh");
      }
    }


    /**
     * Resolves the read block size from session properties, stores it in the shared BLOCK_SIZE
     * field and returns it; copyToLocalFile calls it to size its buffer. The order is the alias
     * and protocol key, then the protocol key, then VaultClient_BlockSize, then 524,288 bytes.
     */
    public int getBlockSize() throws ENOVIVaultError
    {
      VaultTrace.beginMethod("VaultDocument::getBlockSize()");

      int l_nvReadBufferSize = 0;
      String   l_svReadProtocol = null;

      try
      {
        l_svReadProtocol = _FatherUserSession.getReadProtocol();
       	String aliasName = _FatherUserSession.getVaultAliasName();
	// With alias V1 and HTTP, the keys tried are VaultClient_V1_ReadHTTPBlockSize,
	// VaultClient_HTTPBlockSize and VaultClient_BlockSize. A non-numeric value throws
	// NumberFormatException.
	if (l_svReadProtocol.equals("CORBA")) {
	   String l_keyc = "VaultClient_"+aliasName+"_ReadCORBABlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_CORBABlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        } else if (l_svReadProtocol.equals("NFS")) {
	   String l_keyc = "VaultClient_"+aliasName+"_ReadNFSBlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_NFSBlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        } else if (l_svReadProtocol.equals("HTTP")) {
	   String l_keyc = "VaultClient_"+aliasName+"_ReadHTTPBlockSize";
	   String l_valueblock = _FatherUserSession._FatherSession.getProperty(l_keyc);
	   if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	   } else {
	     l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_HTTPBlockSize");
	     if (null != l_valueblock) {
		BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	     } else {
	        l_valueblock = _FatherUserSession._FatherSession.getProperty("VaultClient_BlockSize");
	        if (null != l_valueblock) {
		        BLOCK_SIZE = Integer.parseInt(l_valueblock); 
	        } else {
       	           BLOCK_SIZE = 512 * 1024; // 512 k
	        }
	     }
	   }
        }
        // For a protocol other than the three named, no branch runs and the returned value is
        // whatever BLOCK_SIZE held, possibly set by an earlier write or copyFromLocalFile call.
        l_nvReadBufferSize = BLOCK_SIZE;
      }
      finally
      {
        VaultTrace.endMethod("VaultDocument::getBlockSize()");
      }

      return l_nvReadBufferSize;
    }

}
