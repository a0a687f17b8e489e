package com.lanvebex.enovaultclientjava.vaultserverstub;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultORBError;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultNode;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the request processing of the vault server and the transaction master, which can't
 * be had. A request is the XML tree the client builds with VaultNode.initInput (version, context,
 * oid, interface, method, parameters), read back with VaultNode.fromString; the answer is a
 * VaultNode tree (VaultNode.initReturn/endReturn) in the shape the client reads, with the content
 * bytes in the blob. A failure goes back as a VaultException whose one error carries the message
 * and the ENOVIVaultError code.
 */
public class VaultRequestHandler
{
  protected VaultServerStub m_Server;
  protected VaultStore      m_Store;

  public VaultRequestHandler(VaultServerStub p_Server, VaultStore p_Store)
  {
    m_Server = p_Server;
    m_Store  = p_Store;
  }

  /** One request of IVSCommunication (sendBuffer, sendCommitBuffer, sendHPBuffer, sendLPBuffer). */
  public VaultOutBuffer handle(String p_Request, byte[] p_Blob) throws VaultException
  {
    VaultTrace.beginMethod("VaultRequestHandler::handle");
    try
    {
      VaultNode l_Root = VaultNode.fromString(p_Request);
      String l_Interface = string(l_Root, "interface");
      String l_Method = string(l_Root, "method");
      VaultTrace.println("  request: <" + l_Interface + "/" + l_Method + ">");
      VaultOutBuffer l_Out = new VaultOutBuffer(null, VaultNode.NULLBYTE);
      VaultNode l_Return = VaultNode.initReturn();
      if ("IVSUserSessionFactory".equals(l_Interface) || "IVSAdmin".equals(l_Interface) || "TRACE".equals(l_Interface))
        server(l_Interface + "/" + l_Method, l_Root, l_Return);
      else if ("IVSUserSession".equals(l_Interface))
        userSession(l_Method, l_Root, l_Return, l_Out);
      else if ("IVSDocument".equals(l_Interface))
        document(l_Method, l_Root, p_Blob, l_Return, l_Out);
      else
        throw unknown(l_Interface, l_Method);
      VaultNode.endReturn(l_Return);
      l_Out.outHeaderAndParamAndRC = VaultNode.toStringFromTree(l_Return);
      return l_Out;
    }
    catch (ENOVIVaultError e)
    {
      throw toException(e);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace(VaultTrace._ps);
      throw toException(new ENOVIVaultError(e.toString(), ENOVIVaultError.VAULT_E_ERROR));
    }
    finally
    {
      VaultTrace.endMethod("VaultRequestHandler::handle");
    }
  }

  /**
   * The one request the transaction master serves through its sendBuffer:
   * IVSUserSessionFactory/getIVSUserSession (alias, client session OId, context OId).
   */
  public VaultOutBuffer handleTransactionMaster(String p_Request) throws VaultException
  {
    VaultTrace.beginMethod("VaultRequestHandler::handleTransactionMaster");
    try
    {
      VaultNode l_Root = VaultNode.fromString(p_Request);
      String l_Interface = string(l_Root, "interface");
      String l_Method = string(l_Root, "method");
      if (!"IVSUserSessionFactory".equals(l_Interface) || !"getIVSUserSession".equals(l_Method))
        throw unknown(l_Interface, l_Method);
      VaultNode l_Params = child(l_Root, "parameters");
      byte[] l_OId = (null != child(l_Params, "oid")) ? bytes(l_Params, "oid") : bytes(l_Root, "oid");
      byte[] l_UsOId = m_Store.transactionMasterUserSession(string(l_Params, "VaultAliasName"), l_OId, bytes(l_Params, "CATCtxtOId"));
      VaultNode l_Return = VaultNode.initReturn();
      l_Return.create((short) 1, "UserSession").create((short) 2, "oid").setByteValue(l_UsOId);
      VaultNode.endReturn(l_Return);
      return new VaultOutBuffer(VaultNode.toStringFromTree(l_Return), VaultNode.NULLBYTE);
    }
    catch (ENOVIVaultError e)
    {
      throw toException(e);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace(VaultTrace._ps);
      throw toException(new ENOVIVaultError(e.toString(), ENOVIVaultError.VAULT_E_ERROR));
    }
    finally
    {
      VaultTrace.endMethod("VaultRequestHandler::handleTransactionMaster");
    }
  }

  /** IVCTMCall.getUserSession(alias, client session OId). */
  public byte[] transactionMasterUserSession(String p_Alias, byte[] p_OId) throws VaultException
  {
    VaultTrace.beginMethod("VaultRequestHandler::transactionMasterUserSession");
    try
    {
      return m_Store.transactionMasterUserSession(p_Alias, p_OId, null);
    }
    catch (ENOVIVaultError e)
    {
      throw toException(e);
    }
    finally
    {
      VaultTrace.endMethod("VaultRequestHandler::transactionMasterUserSession");
    }
  }

  // ------------------------------------------------------------------------------------------
  // IVSUserSessionFactory, IVSAdmin, TRACE
  // ------------------------------------------------------------------------------------------

  protected void server(String p_Request, VaultNode p_Root, VaultNode p_Return) throws ENOVIVaultError
  {
    VaultNode l_Params = child(p_Root, "parameters");
    switch (p_Request)
    {
      case "IVSUserSessionFactory/createIVSUserSession":
        p_Return.create((short) 2, "oid").setByteValue(
          m_Store.createUserSession(bytes(p_Root, "oid"), string(l_Params, "VaultAliasName")));
        break;
      case "IVSUserSessionFactory/getIVSUserSession":
        m_Store.getUserSession(bytes(p_Root, "oid"));
        break;
      case "IVSUserSessionFactory/removeIVSUserSession":
        m_Store.removeUserSession(m_Store.getUserSession(bytes(p_Root, "context")));
        break;
      case "IVSAdmin/shutdown":
        m_Store.removeAllUserSessions();
        break;
      case "IVSAdmin/reloadProperties":
        m_Server.reloadProperties();
        break;
      case "TRACE/ON":
        VaultTrace.setTraceLevel(1);
        break;
      case "TRACE/OFF":
        VaultTrace.setTraceLevel(0);
        break;
      default:
        throw unknown(p_Request, "");
    }
  }

  // ------------------------------------------------------------------------------------------
  // IVSUserSession: context is the user session OId
  // ------------------------------------------------------------------------------------------

  protected void userSession(String p_Method, VaultNode p_Root, VaultNode p_Return, VaultOutBuffer p_Out) throws ENOVIVaultError
  {
    VaultStore.UserSession l_Us = m_Store.getUserSession(bytes(p_Root, "context"));
    VaultNode l_Params = child(p_Root, "parameters");
    switch (p_Method)
    {
      case "getWriteSupportedProtocols":
        protocols("VaultServer_WriteProtocol", p_Return);
        break;
      case "getReadSupportedProtocols":
        protocols("VaultServer_ReadProtocol", p_Return);
        break;
      case "close":
        m_Store.close(l_Us);
        break;
      case "undo":
      case "abort":
        m_Store.abort(l_Us);
        break;
      case "prepare":
        m_Store.prepare(l_Us);
        break;
      case "unPrepare":
        // the user session exists (l_Us); prepare held nothing back
        break;
      case "commit":
        m_Store.commit(l_Us);
        break;
      case "getCurrentTimestamp":
        p_Return.create((short) 2, "CurrentTimestamp").setStringValue(new Timestamp(System.currentTimeMillis()).toString());
        break;
      case "createDocument":
      case "createDocumentByOId":
      {
        Properties l_Attrs = new Properties();
        for (String l_Name : new String[] {"Name", "Description", "MimeType", "OriginalName", "OriginalPath", "OriginalHost"})
        {
          if (null != string(l_Params, l_Name)) l_Attrs.setProperty(l_Name, string(l_Params, l_Name));
        }
        VaultStore.Doc l_Doc = m_Store.createDocument(l_Us, bytes(l_Params, "oid"), l_Attrs);
        document(l_Us, l_Doc, p_Return.create((short) 1, "Document"));
        break;
      }
      case "removeDocument":
        m_Store.removeDocument(l_Us, bytes(l_Params, "oid"));
        break;
      case "getDocuments":
      {
        VaultNode l_Sequence = null;
        for (byte[] l_OId : oids(l_Params))
          document(l_Us, m_Store.getDocument(l_Us, l_OId), (l_Sequence = sequence(p_Return, l_Sequence, "Documents")).create((short) 1, "Document"));
        break;
      }
      case "getDocumentOIds":
      {
        VaultNode l_Sequence = null;
        for (byte[] l_OId : m_Store.getDocumentOIds(l_Us))
          (l_Sequence = sequence(p_Return, l_Sequence, "oid")).create((short) 2, "oid").setByteValue(l_OId);
        break;
      }
      case "getDocument":
        document(l_Us, m_Store.getDocument(l_Us, bytes(l_Params, "oid")), p_Return.create((short) 1, "Document"));
        break;
      case "getDocOpenRead":
        openRead(l_Us, bytes(p_Root, "oid"), l_Params, p_Return, p_Out);
        break;
      case "getMandAttrs":
      {
        VaultNode l_Sequence = null;
        for (byte[] l_OId : oids(l_Params))
          mandAttrs(l_Us, m_Store.getDocument(l_Us, l_OId), (l_Sequence = sequence(p_Return, l_Sequence, "MandAttrs")).create((short) 1, "MandAttr"));
        break;
      }
      case "getDocsCacheInfo":
      {
        // 3: the document's content is in the store; 1: the document has none yet
        VaultNode l_Sequence = null;
        for (byte[] l_OId : oids(l_Params))
        {
          VaultStore.Doc l_Doc = m_Store.getDocument(l_Us, l_OId);
          VaultNode l_Info = (l_Sequence = sequence(p_Return, l_Sequence, "DocsCacheInfo")).create((short) 1, "DocCacheInfo");
          l_Info.create((short) 2, "OId").setByteValue(l_OId);
          l_Info.create((short) 2, "Status").setIntValue(l_Doc.m_Content.isFile() ? 3 : 1);
        }
        break;
      }
      default:
        throw unknown("IVSUserSession", p_Method);
    }
  }

  /**
   * getDocOpenRead: with offset/length/Size, a block of the content (getDocContent); without,
   * where the content is and its size and times (openRead).
   */
  protected void openRead(VaultStore.UserSession p_Us, byte[] p_OId, VaultNode p_Params, VaultNode p_Return, VaultOutBuffer p_Out) throws ENOVIVaultError
  {
    VaultStore.Doc l_Doc = m_Store.getDocument(p_Us, p_OId);
    VaultNode l_Info = p_Return.create((short) 1, "Document");
    l_Info.create((short) 2, "CreationTimestamp").setStringValue(m_Store.getAttribute(p_Us, l_Doc, "CreationTimestamp"));
    long l_Size = l_Doc.m_Content.length();
    if (null != child(p_Params, "offset"))
    {
      int l_Offset = integer(p_Params, "offset");
      int l_Length = (int) Math.max(0, Math.min(integer(p_Params, "length"), l_Size - l_Offset));
      p_Out.outBlob = m_Store.readBlock(p_Us, p_OId, l_Offset, l_Length);
      l_Info.create((short) 2, "DataRemaining").setBooleanValue(l_Offset + l_Length < l_Size);
    }
    else
    {
      l_Info.create((short) 2, "LocationPath").setStringValue(m_Store.getAttribute(p_Us, l_Doc, "LocationPath"));
    }
    l_Info.create((short) 2, "Size").setLongValue(l_Size);
    l_Info.create((short) 2, "LastContentAccess").setStringValue(m_Store.getAttribute(p_Us, l_Doc, "LastContentAccess"));
    l_Info.create((short) 2, "LastContentModif").setStringValue(m_Store.getAttribute(p_Us, l_Doc, "LastContentModif"));
  }

  /**
   * The Sequence of a list answer, made with its first element: a VaultNode has no empty
   * Sequence (the client reads no elements as no children), so an empty list is no Sequence.
   */
  protected static VaultNode sequence(VaultNode p_Return, VaultNode p_Sequence, String p_Name)
  {
    return (null != p_Sequence) ? p_Sequence : p_Return.create((short) 3, p_Name);
  }

  /** The server's protocols of one kind: the count, then each in index order. */
  protected void protocols(String p_Key, VaultNode p_Return) throws ENOVIVaultError
  {
    String l_Count = m_Server.getSetting(p_Key);
    int l_Nb = (null == l_Count) ? 0 : Integer.parseInt(l_Count);
    p_Return.create((short) 2, p_Key).setIntValue(l_Nb);
    for (int i = 0; i < l_Nb; i++)
      p_Return.create((short) 2, p_Key + "_" + i).setStringValue(m_Server.getSetting(p_Key + "_" + i));
  }

  // ------------------------------------------------------------------------------------------
  // IVSDocument: context is the user session OId, oid the document OId
  // ------------------------------------------------------------------------------------------

  protected void document(String p_Method, VaultNode p_Root, byte[] p_Blob, VaultNode p_Return, VaultOutBuffer p_Out) throws ENOVIVaultError
  {
    VaultStore.UserSession l_Us = m_Store.getUserSession(bytes(p_Root, "context"));
    byte[] l_OId = bytes(p_Root, "oid");
    VaultNode l_Params = child(p_Root, "parameters");
    switch (p_Method)
    {
      case "getMandAttr":
        mandAttrs(l_Us, m_Store.getDocument(l_Us, l_OId), p_Return.create((short) 1, "MandAttr"));
        return;
      case "lock":
        m_Store.lock(l_Us, l_OId, integer(l_Params, "LockType"));
        return;
      case "unlock":
        m_Store.unlock(l_Us, l_OId);
        return;
      case "openRead":
        m_Store.getDocument(l_Us, l_OId);
        return;
      case "openWrite":
        m_Store.openWrite(l_Us, l_OId, false);
        return;
      case "openReadWrite":
        m_Store.openWrite(l_Us, l_OId, !bool(l_Params, "FullDocWritePlanned"));
        return;
      case "readBlock":
        p_Out.outBlob = m_Store.readBlock(l_Us, l_OId, integer(l_Params, "offset"), integer(l_Params, "length"));
        return;
      case "writeBlock":
        if (null == p_Blob || p_Blob.length != integer(l_Params, "length"))
          throw new ENOVIVaultError("writeBlock: the data is not of the length given", ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
        m_Store.writeBlock(l_Us, l_OId, integer(l_Params, "offset"), p_Blob);
        return;
      case "close":
        m_Store.close(l_Us, l_OId, longValue(l_Params, "LastContentAccess"), longValue(l_Params, "LastContentModif"));
        return;
      case "copyDocValueFromDoc":
        m_Store.copyContent(l_Us, l_OId, bytes(l_Params, "oid"));
        return;
    }
    if (p_Method.startsWith("get"))
    {
      String l_Name = p_Method.substring(3);
      String l_Value = m_Store.getAttribute(l_Us, m_Store.getDocument(l_Us, l_OId), l_Name);
      if (null != l_Value)
      {
        p_Return.create((short) 2, l_Name).setStringValue(l_Value);
        return;
      }
    }
    else if (p_Method.startsWith("set") && VaultStore.isSettable(p_Method.substring(3)))
    {
      m_Store.setAttribute(l_Us, l_OId, p_Method.substring(3), string(l_Params, p_Method.substring(3)));
      return;
    }
    throw unknown("IVSDocument", p_Method);
  }

  /** What createDocument, getDocument and getDocuments answer for a document. */
  protected void document(VaultStore.UserSession p_Us, VaultStore.Doc p_Doc, VaultNode p_Node) throws ENOVIVaultError
  {
    p_Node.create((short) 2, "oid").setStringValue(p_Doc.m_Key);
    p_Node.create((short) 2, "CreationTimestamp").setStringValue(m_Store.getAttribute(p_Us, p_Doc, "CreationTimestamp"));
  }

  /** The mandatory attributes of a document (getMandAttr, getMandAttrs). */
  protected void mandAttrs(VaultStore.UserSession p_Us, VaultStore.Doc p_Doc, VaultNode p_Node) throws ENOVIVaultError
  {
    for (String l_Name : new String[] {"OId", "EXTOId", "CreationTimestamp", "LastModTimestamp", "Name", "Description",
                                       "MimeType", "LocationPath", "Size", "OriginalName", "OriginalPath", "OriginalHost",
                                       "AttDocVersOId", "Status"})
      p_Node.create((short) 2, l_Name).setStringValue(m_Store.getAttribute(p_Us, p_Doc, l_Name));
  }

  // ------------------------------------------------------------------------------------------
  // Reading a request
  // ------------------------------------------------------------------------------------------

  protected static VaultNode child(VaultNode p_Node, String p_Name)
  {
    Enumeration<?> l_Enum = (null == p_Node) ? null : p_Node.getChildNodes();
    while (null != l_Enum && l_Enum.hasMoreElements())
    {
      VaultNode l_Child = (VaultNode) l_Enum.nextElement();
      if (p_Name.equals(l_Child.getName())) return l_Child;
    }
    return null;
  }

  protected static String string(VaultNode p_Node, String p_Name)
  {
    VaultNode l_Child = child(p_Node, p_Name);
    return (null == l_Child) ? null : l_Child.getStringValue();
  }

  protected static byte[] bytes(VaultNode p_Node, String p_Name)
  {
    VaultNode l_Child = child(p_Node, p_Name);
    return (null == l_Child) ? null : l_Child.getByteValue();
  }

  protected static boolean bool(VaultNode p_Node, String p_Name)
  {
    VaultNode l_Child = child(p_Node, p_Name);
    return null != l_Child && l_Child.getBooleanValue();
  }

  protected static int integer(VaultNode p_Node, String p_Name) throws ENOVIVaultError
  {
    return (int) longValue(p_Node, p_Name);
  }

  protected static long longValue(VaultNode p_Node, String p_Name) throws ENOVIVaultError
  {
    VaultNode l_Child = child(p_Node, p_Name);
    try
    {
      return Long.parseLong(l_Child.getStringValue());
    }
    catch (RuntimeException e)
    {
      throw new ENOVIVaultError("parameter <" + p_Name + "> missing or not a number", ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
    }
  }

  /** The document OIds of the Sequence "oid" of the parameters. */
  protected static Vector<byte[]> oids(VaultNode p_Params)
  {
    Vector<byte[]> l_OIds = new Vector<byte[]>();
    Enumeration<?> l_Enum = (null == child(p_Params, "oid")) ? null : child(p_Params, "oid").getChildNodes();
    while (null != l_Enum && l_Enum.hasMoreElements()) l_OIds.addElement(((VaultNode) l_Enum.nextElement()).getByteValue());
    return l_OIds;
  }

  protected static ENOVIVaultError unknown(String p_Interface, String p_Method)
  {
    return new ENOVIVaultError("not served: <" + p_Interface + (p_Method.isEmpty() ? "" : "/" + p_Method) + ">",
                               ENOVIVaultError.VAULT_E_UNKNOWN_METHODE);
  }

  /** The error as the client reads it: the last entry of the error stack. */
  public static VaultException toException(ENOVIVaultError p_Error)
  {
    VaultTrace.println("  ERROR: <" + p_Error.getMessage() + "> code <" + p_Error.getCode() + ">");
    return new VaultException(new VaultORBError[] {new VaultORBError(String.valueOf(p_Error.getMessage()), p_Error.getCode())});
  }
}
