/*
 * Client-side proxy for document operations on a vault server. Each operation builds an XML
 * request with VaultNode.initInput from the session OId, the document OId, the interface name
 * "IVSDocument" and an operation name as root. It adds typed child nodes as parameters, serializes
 * the tree with toString and sends it through the shared VaultClientComImpl.sendBuffer. Replies
 * are parsed with VaultNode.fromString and read from their first child, while document content
 * travels beside the XML: writeBlock passes bytes as the second sendBuffer argument and readBlock
 * takes them from the reply's outBlob. The class itself holds no open or lock state, so any call
 * order the server expects is not checked here.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;

import java.sql.Timestamp;
import java.util.Enumeration;

/**
 * Every operation takes the session OId and document OId on each call instead of storing them, so
 * one instance can serve many sessions and documents through the same communication object.
 */
public class VSDocumentRMI
{
  /**
   * Shared transport for all requests; it is set once by the constructor and never replaced, so
   * every method depends on it being non-null.
   */
  protected VaultClientComImpl _VaultClientComImpl;

  //-----
  public VSDocumentRMI(VaultClientComImpl aVaultClientComImpl)
  {
    _VaultClientComImpl = aVaultClientComImpl;
  }

  /**
   * Asks the server for the fixed attribute set of one document and packs it into an
   * ENOVIDocMandAttHolder; returns null when the reply's first child is not of type 1.
   */
  public ENOVIDocMandAttHolder getMandAttr(byte[] aSessionOId, byte[] aDocOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::getMandAttr(byte[], byte[])");
    
    //Out
    ENOVIDocMandAttHolder DocMandAttHolder = null;
    // Each local starts empty (null, or -1 for the two ints) and keeps that value when the reply
    // has no node of the matching name, so a missing Size or Status reaches the holder as -1.
    byte[]     eOId              = null;
    byte[]     EXTOId            = null;
    Timestamp  CreationTimestamp = null;
    Timestamp  LastModTimestamp  = null;
    String     Name              = null;
    String     Description       = null;
    String     MimeType          = null;
    String     LocationPath      = null;
    int        Size              = -1;   
    String     OriginalName      = null;
    String     OriginalPath      = null;
    String     OriginalHost      = null;
    byte[]     AttDocVersOId     = null;
    int        Status            = -1;

    // The root node name selects the server operation; here it is the literal method name.
    String rootNodeName = "getMandAttr";

    //Output DataStructure
    IVaultNode outDataStructure;
    IVaultNode childNode;   
    // Only ENOVIVaultError is caught, logged and rethrown; other runtime exceptions pass straight
    // through, but the finally block still closes the trace.
    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId,aDocOId,"IVSDocument",rootNodeName);
      String inXMLMessage = myIn.toString();
      //Server Call
      VaultOutBuffer vaultOutBuffer = _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
      String returnBuffer     = vaultOutBuffer.outHeaderAndParamAndRC;
      //The answer has a root node => go to the first child
      outDataStructure = VaultNode.fromString(returnBuffer).getFirstChild();

      if(outDataStructure.getType() == 1)
      {
        //Loop through the attribute nodes
        Enumeration nodeChildren = outDataStructure.getChildNodes();
        // Children are matched by name, so their order in the reply does not matter; unknown names
        // are skipped, and a name that appears twice leaves the later value in place.
        while(nodeChildren.hasMoreElements())
        {
          childNode = (IVaultNode)nodeChildren.nextElement();
          // Only children of type 2 are read as attribute values; children of any other type are
          // ignored.
          if(childNode.getType() == 2)
          {
            String nodeName = childNode.getName();
            if(nodeName.equals("OId"))
            {
              eOId = childNode.getByteValue();
            } else 
            if(nodeName.equals("EXTOId"))
            {
              EXTOId = childNode.getByteValue();
            } else 
            if(nodeName.equals("CreationTimestamp"))
            { 
              // Timestamp.valueOf expects the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...], for
              // example "2020-01-31 12:00:00", and throws IllegalArgumentException otherwise; that
              // exception is not caught by the ENOVIVaultError handler below.
              CreationTimestamp = Timestamp.valueOf(childNode.getStringValue());
            } else 
            if(nodeName.equals("LastModTimestamp"))
            { 
              LastModTimestamp = Timestamp.valueOf(childNode.getStringValue());
            } else 
            if(nodeName.equals("Name"))
            {
              Name = childNode.getStringValue();
            } else 
            if(nodeName.equals("Description"))
            {
              Description = childNode.getStringValue();
            } else 
            if(nodeName.equals("MimeType"))
            {
              MimeType = childNode.getStringValue();
            } else 
            if(nodeName.equals("LocationPath"))
            {
              LocationPath = childNode.getStringValue();
            } else 
            if(nodeName.equals("Size"))
            {
              Size = childNode.getIntValue();     	
            } else 
            if(nodeName.equals("OriginalName"))
            {
              OriginalName = childNode.getStringValue();      	
            } else
            if(nodeName.equals("OriginalPath"))
            {
              OriginalPath = childNode.getStringValue(); 
            } else 
            if(nodeName.equals("OriginalHost"))
            {
              OriginalHost = childNode.getStringValue(); 
            } else 
            if(nodeName.equals("AttDocVersOId"))
            {
              AttDocVersOId = childNode.getByteValue(); 
            } else
            if(nodeName.equals("Status"))
            {
              Status = childNode.getIntValue();       	
            } 

          }
        }

        // The constructor takes the two timestamps after OriginalHost, not in the order they were
        // parsed, so argument positions must follow the holder's constructor rather than the loop
        // above.
        DocMandAttHolder = new ENOVIDocMandAttHolder( 
         eOId,
         EXTOId,
         Name,                  
         Description,           
         MimeType,              
         LocationPath,          
         Size,         
         OriginalName,          
         OriginalPath,          
         OriginalHost,          
         CreationTimestamp,     
         LastModTimestamp,      
         AttDocVersOId,
         Status);           
      }
      else 
      {
        // This path only writes a trace line and does not throw, so the caller sees a null return
        // rather than an exception.
        VaultTrace.println("ERROR: <error in getNamdAttr>!");
      }
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::getMandAttr failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      // The same error object is rethrown after logging, so callers still see the server's code
      // and message.
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::getMandAttr(byte[], byte[])");
    }

    return DocMandAttHolder;
  }//end getMandAttr

  //-----
  public String getAttr(byte[] aSessionOId, byte[] aDocOId,String attributName) throws ENOVIVaultError
  {
    // Convenience overload that always sends false for the refresh flag.
    return getAttr(aSessionOId, aDocOId, attributName, false);
  }
  /**
   * Reads one named attribute as a string; the operation name is built by prefixing "get", so
   * attributName "Description" calls "getDescription" on the server.
   */
  public String getAttr(byte[] aSessionOId, byte[] aDocOId,String attributName,boolean strongRefresh) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::getAttr(byte[], byte[], String)");

    String rootNodeName = "get"+attributName;
    String retValue = null;

    //Output DataStructure
    IVaultNode outDataStructure;
    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      // The caller's strongRefresh value is sent under the node name "NoRefresh", exactly as
      // given, with no inversion.
      VaultNode tmpNode = myIn.create((short) 2, "NoRefresh");
      tmpNode.setBooleanValue(strongRefresh);
      String inXMLMessage = myIn.toString();
      //Server Call
      VaultOutBuffer vaultOutBuffer = _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
      String returnBuffer     = vaultOutBuffer.outHeaderAndParamAndRC;
      //The answer has a root node => go to the first child
      outDataStructure = VaultNode.fromString(returnBuffer).getFirstChild();

      // The reply must echo the attribute name as its first child; for any other name the method
      // returns null instead of failing.
      if(outDataStructure.getName().equals(attributName))
      {
        retValue = outDataStructure.getStringValue();
      }
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::getAttr failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::getAttr(byte[], byte[], String)");
    }

    return retValue;
  }//end getAttr


  /**
   * Writes one attribute as a string; the operation is "set" plus the name, and the value travels
   * in a child node that carries the attribute name itself, so for "Name" the request is setName
   * with a Name child.
   */
  public void setAttr(byte[] aSessionOId, byte[] aDocOId,String attributName,String aValue) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::setAttr(byte[], byte[], String, String)");

    String rootNodeName = "set"+attributName;

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      VaultNode tmpNode = myIn.create((short) 2, attributName);
       
      // Values are always sent as strings, whatever type the attribute has on the server side.
      tmpNode.setStringValue(aValue);
      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::setAttr failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::setAttr(byte[], byte[], String, String)");
    }
  }//end setAttr

  //-----
  public void    lock(byte[] aSessionOId, byte[] aDocOId,int lockType) throws ENOVIVaultError
  {
    //Input Message
    VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", "lock");
    // The lock type integer is passed through unchanged; its meaning is left to the server.
    VaultNode tmpNode = myIn.create((short) 2,"LockType");
    tmpNode.setIntValue(lockType);
    String inXMLMessage = myIn.toString();
    // Unlike most methods here, lock, unlock and getLockStatus write no trace and log nothing
    // before the error reaches the caller.
    try
    {
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    }catch (ENOVIVaultError vaultError)
    { 
      throw vaultError;
    }
  }

  public void    unlock(byte[] aSessionOId, byte[] aDocOId) throws ENOVIVaultError
  {
    //Input Message
    String inXMLMessage = VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", "unlock").toString();
    try
    {
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    }catch (ENOVIVaultError vaultError)
    { 
      throw vaultError;
    }
  }

  /**
   * Returns the server's lock status as an int, or 0 when the reply's first child is not named
   * "LockStatus".
   */
  public int     getLockStatus(byte[] aSessionOId, byte[] aDocOId) throws ENOVIVaultError
  {
    //Input Message
    String inXMLMessage = VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", "getLockStatus").toString();
    VaultOutBuffer vaultOutBuffer;
    try
    {
      vaultOutBuffer = _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    }catch (ENOVIVaultError vaultError)
    { 
      throw vaultError;
    }
    // The cast to VaultNode assumes the parsed child is a VaultNode; any other IVaultNode
    // implementation would raise ClassCastException here.
    VaultNode outDataStructure = (VaultNode)VaultNode.fromString(vaultOutBuffer.outHeaderAndParamAndRC).getFirstChild();
    if(outDataStructure.getName().equals("LockStatus"))
    {
      return outDataStructure.getIntValue();
    }
    return 0;
  }

  //-----
  public void openRead(byte[] aSessionOId, byte[] aDocOId,boolean strongRefresh) throws ENOVIVaultError
  {
    // Sends only the refresh flag; no data is read by this call, and content is fetched later
    // through readBlock.
    VaultTrace.beginMethod("VSDocumentRMI::openRead(byte[], byte[])");

    String rootNodeName = "openRead";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      VaultNode tmpNode = myIn.create((short) 2, "NoRefresh");

      tmpNode.setBooleanValue(strongRefresh);
      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::openRead failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::openRead(byte[], byte[])");
    }
  }//end openRead


  /**
   * Opens the document for writing with a planned size and flag; the four server-location
   * parameters are optional and are sent only when given.
   */
  public void openWrite(byte[] aSessionOId, byte[] aDocOId,int aPlannedSize,boolean aFullDocWritePlanned,String aVaultAliasName,String aVaultServerName,String aVaultServerHostName,int aVaultServerDaemonPort) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::openWrite(byte[], byte[], int, boolean)");

    String rootNodeName = "openWrite";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      // Size and FullDocWritePlanned are always part of the request, unlike the parameters that
      // follow.
      VaultNode tmpNode = myIn.create((short) 2, "Size");
      tmpNode.setIntValue(aPlannedSize);

      tmpNode = myIn.create((short) 2, "FullDocWritePlanned");
      tmpNode.setBooleanValue(aFullDocWritePlanned);

      // A null string means "leave out": the node is not created, so the server receives no
      // VaultAliasName entry rather than an empty one.
      if(null != aVaultAliasName) 
      {
        tmpNode = myIn.create((short) 2,"VaultAliasName");
        tmpNode.setStringValue(aVaultAliasName);
      }

      if(null != aVaultServerName) 
      {
        tmpNode = myIn.create((short) 2,"VaultServer_Name");
        tmpNode.setStringValue(aVaultServerName);
      }

      if(null != aVaultServerHostName) 
      {
        tmpNode = myIn.create((short) 2,"VaultServer_HostName");
        tmpNode.setStringValue(aVaultServerHostName);
      }

      // For the port, -1 plays the role that null plays for the strings above, so the value -1
      // itself can never be sent.
      if(-1 != aVaultServerDaemonPort)
      {
        tmpNode = myIn.create((short) 2,"VaultServer_DaemonPort");
        tmpNode.setIntValue(aVaultServerDaemonPort);
      }

      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::openWrite failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::openWrite(byte[], byte[], int, boolean)");
    }
  }//end openWrite

  public void openReadWrite(byte[] aSessionOId, byte[] aDocOId,boolean aFullDocWritePlanned) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::openReadWrite(byte[], byte[], boolean)");

    String rootNodeName = "openReadWrite";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);

      // Only the full-write flag is sent here; there is no planned size, unlike openWrite.
      VaultNode tmpNode = myIn.create((short) 2, "FullDocWritePlanned");
      tmpNode.setBooleanValue(aFullDocWritePlanned);

      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::openReadWrite failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::openReadWrite(byte[], byte[], boolean)");
    }
  }//end openReadWrite

  //-----
  public int readBlock(byte[] aSessionOId, byte[] aDocOId,int aOffset,byte[] aData,int aDataOffset,int aMaxDataLength,boolean strongRefresh) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::readBlock(byte[], byte[], int, byte, int, int)");
    
    //Out
    int retLen = -1;

    String rootNodeName = "readBlock";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      
      // The request carries the document offset and the maximum length, while aDataOffset stays
      // local and only controls where the bytes land in the caller's array.
      VaultNode tmpNode = myIn.create((short) 2,"offset");
      tmpNode.setIntValue(aOffset);

      tmpNode = myIn.create((short) 2,"length");
      tmpNode.setIntValue(aMaxDataLength);

      tmpNode = myIn.create((short) 2, "NoRefresh");
      tmpNode.setBooleanValue(strongRefresh);

      String inXMLMessage = myIn.toString();
      //Server Call
      VaultOutBuffer vaultOutBuffer = _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
      
      // Data larger than the caller's buffer is rejected with -1
      byte[]  outData    = vaultOutBuffer.outBlob;    
      if(outData.length <=  aMaxDataLength)
      {
        // Example: with aMaxDataLength 4096 and a 1000-byte blob, 1000 bytes are copied to
        // aData[aDataOffset..aDataOffset+999] and 1000 is returned; aData must have room from
        // aDataOffset onward or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(outData,0,aData,aDataOffset,outData.length);
        retLen = outData.length;
      }
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::readBlock failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::readBlock(byte[], byte[], int, byte, int, int)");
    }
    // A return of 0 is possible when the server sends an empty blob, so callers must not treat
    // only -1 as the end of the data.
    return retLen;
  }//end readBlock



  /**
   * Writes aLength bytes taken from aData at aDataOffset to document position aOffset; the bytes
   * travel as the binary argument of sendBuffer, not inside the XML.
   */
  public void writeBlock(byte[] aSessionOId, byte[] aDocOId,int aOffset,byte[] aData,int aDataOffset,int aLength) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::writeBlock(byte[], byte[], int, byte, int, int)");

    String rootNodeName = "writeBlock";

    try
    {
      // We dont want to send the whole buffer, because this can be really big.
      byte[] inData;
      // When the slice is the whole array, it is sent as is without copying; for example, with
      // aData of 8192 bytes, aDataOffset 100 and aLength 500, a new 500-byte array is filled
      // instead.
      if(0 == aDataOffset && aData.length == aLength)
      {
        inData = aData;
      }
      else
      {
        inData = new byte[aLength];
        // A slice that runs past the end of aData makes arraycopy throw IndexOutOfBoundsException
        // before any request is built.
        System.arraycopy(aData,aDataOffset,inData,0,aLength);
      }

      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      
      VaultNode tmpNode = myIn.create((short) 2,"offset");
      tmpNode.setIntValue(aOffset);

      // The length node repeats the size of inData so the server can check it against the binary
      // payload.
      tmpNode = myIn.create((short) 2,"length");
      tmpNode.setIntValue(aLength);

      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,inData);
    } catch (ENOVIVaultError vaultError)
    { 
      // This handler writes to the VaultTrace stream instead of System.err, so write failures
      // appear in the trace output only.
      VaultTrace.println("  ===========================================================");
      VaultTrace.println("  ERROR: VSDocumentRMI::writeBlock failed!");
      VaultTrace.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      VaultTrace.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(VaultTrace._ps);
      VaultTrace.println("  ===========================================================");
      // A full-medium error is replaced by a new error with the same code but a localized message
      // from VaultClientLanguage; every other error is rethrown unchanged.
      if ((ENOVIVaultError.VAULT_E_MEDIUMFULL) == vaultError.getCode())
      {
        String msg = VaultClientLanguage.getMessagesString("VAULT_E_MEDIUMFULL");
        vaultError = new ENOVIVaultError(msg,ENOVIVaultError.VAULT_E_MEDIUMFULL);
      }
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::writeBlock(byte[], byte[], int, byte, int, int)");
    }
  }//end writeBlock

  public String getLocationPath(byte[] aOId, byte[] aSessionOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::getLocationPath(byte[], byte[]) NYI NYI NYI!!!");
    String retValue = "";
    VaultTrace.endMethod("VSDocumentRMI::getLocationPath(byte[], byte[])");
    return retValue;
  }

  //-----
  public void close(byte[] aSessionOId, byte[] aDocOId,long lastContentAccess,long lastContentModif,boolean strongRefresh,int size) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::close(byte[], byte[], long, long, int)");

    String rootNodeName = "close";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      // The document OId is sent twice, once in the header built by initInput and once as the
      // "oid" child node.
      VaultNode tmpNode = myIn.create((short) 2, "oid");
      tmpNode.setByteValue(aDocOId);

      tmpNode = myIn.create((short) 2, "LastContentAccess");
      tmpNode.setLongValue(lastContentAccess);

      tmpNode = myIn.create((short) 2, "LastContentModif");
      tmpNode.setLongValue(lastContentModif);

      tmpNode = myIn.create((short) 2, "NoRefresh");
      tmpNode.setBooleanValue(strongRefresh);

      tmpNode = myIn.create((short) 2, "Size");
      tmpNode.setIntValue(size);

      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::close failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::close(byte[], byte[], long, long)");
    }
  }//end close

  /**
   * Package-private: asks the server to copy content into the document in the header from the
   * source document passed under "oid".
   */
  void copyDocValueFromDoc(byte[] aSessionOId, byte[] aDocOId,byte[] aSrcDocOId) throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VSDocumentRMI::copyDocValueFromDoc(byte[], byte[], byte[])");

    String rootNodeName = "copyDocValueFromDoc";

    try
    {
      //Input Message
      VaultNode myIn =  VaultNode.initInput(aSessionOId, aDocOId, "IVSDocument", rootNodeName);
      // The node name "oid" is the same one that close uses for its own document, but here it
      // holds the source OId, so the two OId arguments must not be swapped.
      VaultNode tmpNode = myIn.create((short) 2, "oid");
      tmpNode.setByteValue(aSrcDocOId);
      String inXMLMessage = myIn.toString();
      //Server Call
      _VaultClientComImpl.sendBuffer(inXMLMessage,VaultNode.NULLBYTE);
    } catch (ENOVIVaultError vaultError)
    { 
      System.err.println("  ===========================================================");
      System.err.println("  ERROR: VSDocumentRMI::copyDocValueFromDoc failed!");
      System.err.println("  ERROR: ENOVIVaultError exception: <"+vaultError.getMessage()+">");
      System.err.println("  -----------------------------------------------------------");
      vaultError.printStackTrace(System.err);
      System.err.println("  ===========================================================");
      throw vaultError;
    } finally
    {
      VaultTrace.endMethod("VSDocumentRMI::copyDocValueFromDoc(byte[], byte[], byte[])");
    }
  }//end copyDocValueFromDoc


}//end class
