package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler used by VaultNode.fromString: rebuilds the VaultNode tree from the XML that
 * VaultNode.toStringFromTree writes (Instance = 1, Attr = 2, Sequence = 3, each with its Name,
 * an Attr with its Val).
 */
public class VaultHandler implements DocumentHandler, ErrorHandler
{
    /** Root of the tree built, null until the first element is read */
    public VaultNode _obj = null;
    /** Protocol version, read from the root's "version" attribute */
    public String _version = VaultNode.VERSION;

    /** Node whose element is open */
    protected VaultNode _Current = null;

    public VaultHandler()
    {
    }

    public void setDocumentLocator(Locator p_Locator)
    {
    }

    public void startDocument() throws SAXException
    {
        _obj = null;
        _Current = null;
    }

    public void startElement(String p_Tag, AttributeList p_Atts) throws SAXException
    {
        VaultTrace.beginMethod("VaultHandler::startElement");
        try
        {
            short l_Type = 0;
            if (VaultNode.tagINSTANCE.equals(p_Tag)) l_Type = 1;
            else if (VaultNode.tagATTRIBUTE.equals(p_Tag)) l_Type = 2;
            else if (VaultNode.tagSEQUENCE.equals(p_Tag)) l_Type = 3;

            VaultNode l_Node = null;
            if (0 != l_Type)
            {
                String l_Name = p_Atts.getValue(VaultNode.attNAME);
                if (null == _obj) l_Node = _obj = new VaultNode(l_Type, l_Name);
                else l_Node = _Current.create(l_Type, l_Name);
            }
            // an unknown tag, or an element inside an Attr, is not a vault message
            if (null == l_Node)
            {
                throw new SAXException("unexpected element <" + p_Tag + ">");
            }
            if (2 == l_Type)
            {
                l_Node.setStringValue(p_Atts.getValue(VaultNode.attVALUE));
            }
            _Current = l_Node;
        }
        finally
        {
            VaultTrace.endMethod("VaultHandler::startElement");
        }
    }

    public void endElement(String p_Tag) throws SAXException
    {
        _Current = _Current._father;
    }

    /**
     * The version may come first (initInput) or last (endReturn), so the UTF-8 hex values are
     * decoded once the whole tree is read.
     */
    public void endDocument() throws SAXException
    {
        VaultTrace.beginMethod("VaultHandler::endDocument");
        try
        {
            if (null == _obj) return;
            Enumeration l_Enum = _obj.getChildNodes();
            while (null != l_Enum && l_Enum.hasMoreElements())
            {
                VaultNode l_Child = (VaultNode) l_Enum.nextElement();
                if (2 == l_Child._type && VaultNode.attValVERSION.equals(l_Child._name))
                {
                    _version = l_Child._value;
                    break;
                }
            }
            decode(_obj);
        }
        finally
        {
            VaultTrace.endMethod("VaultHandler::endDocument");
        }
    }

    /** Reverses what toStringFromTree does to an attribute for the version read. */
    protected void decode(VaultNode p_Node)
    {
        p_Node._version = _version;
        if (2 == p_Node._type
                && null != _version
                && _version.compareTo(VaultNode.VERSION) >= 0
                && (p_Node._name.equals("Name")
                || p_Node._name.equals("Description")
                || p_Node._name.equals("OriginalName")
                || p_Node._name.equals("OriginalPath")
                || p_Node._name.equals("OriginalHost")))
        {
            byte[] l_Bytes = VaultServices.stringToSeq(p_Node._value);
            p_Node._value = (null == l_Bytes) ? "" : new String(l_Bytes, StandardCharsets.UTF_8);
        }
        Enumeration l_Enum = p_Node.getChildNodes();
        while (null != l_Enum && l_Enum.hasMoreElements())
        {
            decode((VaultNode) l_Enum.nextElement());
        }
    }

    public void characters(char[] p_Ch, int p_Start, int p_Length) throws SAXException
    {
    }

    public void ignorableWhitespace(char[] p_Ch, int p_Start, int p_Length) throws SAXException
    {
    }

    public void processingInstruction(String p_Target, String p_Data) throws SAXException
    {
    }

    public void warning(SAXParseException p_Ex) throws SAXException
    {
        VaultTrace.println("  WARNING: SAXParseException: <" + p_Ex.getMessage() + ">");
    }

    public void error(SAXParseException p_Ex) throws SAXException
    {
        throw p_Ex;
    }

    public void fatalError(SAXParseException p_Ex) throws SAXException
    {
        throw p_Ex;
    }
}
