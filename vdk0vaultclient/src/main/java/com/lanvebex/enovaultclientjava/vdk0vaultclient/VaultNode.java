package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.xmlparser.xmlutils.SAXReader;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class defines a vault node. Each node can be an attribute, an
 * instance or a sequence.
 */
public class VaultNode implements IVaultNode
{
    public static byte[] NULLBYTE = new byte[0];

    // XML tag names
    public static final String tagINSTANCE = "Instance";
    public static final String tagATTRIBUTE = "Attr";
    public static final String tagSEQUENCE = "Sequence";

    // constants for XML messages
    public static final String attNAME = "Name";
    public static final String attVALUE = "Val";

    public static final String attValCONTEXT = "context";
    public static final String attValVERSION = "version";
    public static final String attValOID = "oid";
    public static final String attValINTERFACE = "interface";
    public static final String attValCLASS = "class";
    public static final String attValMETHOD = "method";
    public static final String attValPARAMETERS = "parameters";

    public static final String attValMESSAGE = "message";
    public static final String attValHRESULT = "HRESULT";

    public static final String attValTRUE = "true";
    public static final String attValFALSE = "false";

    public static final String INPUT = "InComming";
    public static final String OUTPUT = "OutGoing";
    public static final String RETURN = "Return";
    // constants: end

    public static final String VERSION = "05.07.02";

    public String _version = VERSION;

    // Node types: 1 = instance, 2 = attribute, 3 = sequence.
    // An attribute is a node without any children; it is stored in the
    // children list of its parent.
    protected short _type;
    /**
     * A null father marks the root of the tree.
     */
    protected VaultNode _father;
    protected String _name;
    protected Vector _attrs;
    /**
     * Meaningful only for attributes (type 2); every getter and setter ignores it on other node
     * types.
     */
    protected String _value;

    // ---------------------------
    // Constructor
    // ---------------------------

    /**
     * Instanciates a new vault node.
     * @param type The type of the node (1 = instance, 2 = attribute, 3 = sequence)
     * @param name The name of the node
     */

    public VaultNode(short type, String name)
    {
        // The type is not checked. Values outside 1 to 3 create a node that serializes to nothing.
        _name = name;
        _type = type;
        _attrs = null;
        _value = null;
        _father = null;
    }

    // ---------------------------
    // Accessors
    // ---------------------------

    /**
     * Gets the type of the node.
     *
     * @return The type of the node
     */

    public short getType()
    {
        return _type;
    }

    /**
     * Returns the name of a node
     *
     * @return The name of the node
     */

    public String getName()
    {
        return _name;
    }

    /**
     * Creates a new vault node and append it to the list of the children of this
     * node
     *
     * @param type  :Type of node to create
     * @param name  :Name of node to create
     * @return VaultNode returns: The created vault node, or null if this node
     * is an attribute
     */

    public VaultNode create(short type, String name)
    {
        VaultNode newAttr = null;

        // Attributes cannot have children: for type 2 nothing is added and null is returned.
        if (_type != 2)
        {
            // _attrs stays null until the first child is created, so in this class a non-null list
            // is never empty.
            if (null == _attrs) _attrs = new Vector();
            newAttr = new VaultNode(type, name);
            newAttr._father = this;
            // A child inherits its parent's version, so the UTF-8 rule in toStringFromTree follows
            // whatever version the root carries, including a version taken from a parsed message.
            newAttr._version = _version;
            _attrs.addElement(newAttr);
        }

        return newAttr;
    }

    /**
     * Gets the int value of a vault node.
     *
     * @return The node Int value
     */

    public int getIntValue()
    {
        if (_type == 2)
        {
            // Non-numeric text throws NumberFormatException. That includes the empty string stored
            // by setStringValue(null) or setByteValue(null). A non-attribute node or an unset
            // value gives Integer.MIN_VALUE.
            if (_value != null) return Integer.parseInt(_value);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Gets the long value of a vault node.
     *
     * @return The node Long value
     */

    public long getLongValue()
    {
        if (_type == 2)
        {
            // Same rules as getIntValue, with Long.MIN_VALUE as the no-value result.
            if (_value != null) return Long.parseLong(_value);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Gets the byte value of a vault node.
     *
     * @return The node byte value
     */

    public byte[] getByteValue()
    {
        if (_type == 2)
        {
            // The empty string that setByteValue(null) stores, and the literal text "null", both
            // read back as null.
            if (_value != null && false == _value.equals(""))
                if (false == _value.equals("null")) return VaultServices
                        .stringToSeq(_value);
        }
        return null;
    }

    /**
     * Gets the string value of a vault node.
     *
     * @return The node String value
     */

    public String getStringValue()
    {
        if (_type == 2) return _value;
        return null;
    }

    /**
     * Gets the Boolean value of an attribute.
     *
     * @return The Boolean value of the node
     */

    public boolean getBooleanValue()
    {
        if (_type == 2 && _value != null)
        {
            // Only the exact lowercase "true" is true. Anything else, including "TRUE" or an unset
            // value, is false.
            if (_value.equals(VaultNode.attValTRUE)) return true;
        }
        return false;
    }

    /**
     * Gets the next sibling of a vault node
     *
     * @return The next sibling of this node
     */

    public IVaultNode getNextSibling()
    {
        VaultNode sibling = null;
        if (_father != null)
        {
            Enumeration e;
            // Set once this node has been seen, so the element that follows it is returned. The
            // last child and the root both get null.
            int occurrence = 0;
            e = _father.getChildNodes();
            while (e.hasMoreElements())
            {
                sibling = (VaultNode) e.nextElement();
                if (occurrence == 1) return sibling;
                if (sibling == this) occurrence = 1;
            }
        }
        return null;
    }

    /**
     * Gets the first child of a vault node
     *
     * @return The first child of this node
     */

    public IVaultNode getFirstChild()
    {
        // Safe to index 0 because a non-null _attrs always holds at least one child.
        if (_attrs != null) return ((VaultNode) _attrs.elementAt(0));
        return null;
    }

    /**
     * Gets the children of the vault node
     *
     * @return an enumeration of the vectors that contains the children nodes. If
     * there are no children, null is returned.
     */

    public Enumeration getChildNodes()
    {
        if (_attrs != null) return _attrs.elements();
        return null;
    }

    /**
     * Sets the int value of a vault node.
     *
     * @param value The Int value of the node
     */

    public void setIntValue(int value)
    {
        if (_type == 2) _value = Integer.toString(value);
    }

    /**
     * Sets the long value of a vault node.
     *
     * @param value The Long value of the node
     */

    public void setLongValue(long value)
    {
        if (_type == 2) _value = Long.toString(value);
    }

    /**
     * Sets the byte value of a vault node.
     *
     * @param value The byte value of the node
     */

    public void setByteValue(byte[] value)
    {
        if (_type == 2)
        {
            // A null array is stored as "" so that getByteValue returns null for it again.
            if (null != value) _value = VaultServices.seqToString(value);
            else _value = "";
        }
    }

    /**
     * Sets the string value of a vault node.
     *
     * @param value The String value of the node
     */

    public void setStringValue(String value)
    {
        if (_type == 2)
        {
            if (null != value) _value = value;
            else _value = "";
        }
    }

    /**
     * Sets the Boolean value of an attribute.
     *
     * @param value The Boolean value of the node
     */

    public void setBooleanValue(boolean value)
    {
        if (_type == 2)
        {
            if (value)
                _value = VaultNode.attValTRUE;
            else
                _value = VaultNode.attValFALSE;
        }
    }

    /**
     * Get the XML representation of the object, calling
     * VaultNode.toStringFromTree(VaultNode) on the root of the tree
     * @return the new String containing the XML representation of the object.
     */
    public String toString()
    {
        VaultTrace.beginMethod("VaultNode::toString()");
        VaultNode local = null;
        try
        {
            local = this;
            // Always serializes the whole tree, even when called on a deep child such as the node
            // returned by initInput.
            while (local._father != null)
                local = local._father;
            return toStringFromTree(local);
        }
        finally
        {
            VaultTrace.endMethod("VaultNode::toString()");
        }
    }

    /**
     * Returns a new version of a string with all the special XML characters
     * encoded. Basically everything is passed on as-is, except the following:
     * < is replaced with &lt; > is replaced with &gt; & is replaced with &amp; "
     * is replaced with &quot; ' is replaced with &apos;
     * @param sInput The input string
     * @return Encoded output string
     */
    public static String encodeString(String sInput)
    {
        String sOutput = null;
        StringBuffer buffer = null;
        String sCurrentChar = null;
        int length = 0;

        sOutput = sInput;

        if (null != sOutput)
        {
            buffer = new StringBuffer();
            length = sOutput.length();
            // Each character is replaced on its own, so an existing "&amp;" becomes "&amp;amp;".
            // For example, a<b&"c' becomes a&lt;b&amp;&quot;c&apos;. Null input returns null.
            for (int i = 0; i < length; ++i)
            {
                sCurrentChar = sOutput.charAt(i) + "";
                if (sCurrentChar.equals("&"))
                    buffer.append("&amp;");
                else if (sCurrentChar.equals("<"))
                    buffer.append("&lt;");
                else if (sCurrentChar.equals(">"))
                    buffer.append("&gt;");
                else if (sCurrentChar.equals("\""))
                    buffer.append("&quot;");
                else if (sCurrentChar.equals("'"))
                    buffer.append("&apos;");
                else
                    buffer.append(sCurrentChar);
            }
            sOutput = buffer.toString();
        }
        return sOutput;
    }

    /**
     * Create the XML representation of a VaultNode tree, recursively.
     * @param pNode The VaultNode structure of the object.
     * @return the new String containing the XML representation of the object.
     * If the object is null the result is an empty string.
     */
    public static String toStringFromTree(VaultNode pNode)
    {
        StringBuffer stream = new StringBuffer("");
        Enumeration enum_;
        VaultNode node;

        // A null node yields an empty string rather than an exception.
        if (pNode == null)
        {
            return new String("");
        }

        // Only a node without a father gets the XML declaration. Serializing a subtree directly
        // therefore omits it; toString() avoids this by climbing to the root first.
        if (pNode._father == null)
        {
            stream = stream.append("<?xml version=\"" + "1.0" + "\" ?>");
        }

        switch (pNode.getType())
        {
            case 1:
                stream = stream.append("<")
                        .append(tagINSTANCE)
                        .append(" " + attNAME
                                + "=" + "\"" + pNode._name + "\">");
                if (pNode._attrs != null)
                {
                    enum_ = pNode._attrs.elements();
                    while (enum_.hasMoreElements())
                    {
                        node = (VaultNode) enum_.nextElement();
                        stream = stream.append(toStringFromTree(node));
                    }
                }
                stream = stream.append("</" + tagINSTANCE + ">");
                break;

            case 2:
            {
                byte[] bValue = null;
                String sValue = null;
                // these attributes are sent as UTF-8 byte sequences when they have a value
                if (null != pNode._version && null != pNode._value
                        && pNode._version.compareTo(VaultNode.VERSION) >= 0
                        && (true == pNode._name.equals("Name")
                        || true == pNode._name.equals("Description")
                        || true == pNode._name.equals("OriginalName")
                        || true == pNode._name.equals("OriginalPath")
                        || true == pNode._name.equals("OriginalHost")
                ))
                {
                    try
                    {
                        bValue = pNode._value.getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // UTF-8 is always supported by the Java platform. If this path were taken,
                        // sValue would stay null and the output would read Val="null", which
                        // getByteValue treats as no value.
                        VaultTrace.println(e.getMessage());
                    }
                    if (null != bValue)
                    {
                        sValue = VaultServices.seqToString(bValue);
                    }
                }
                else
                {
                    // Every other attribute value is escaped. A null value, of any attribute,
                    // becomes the text "null" in the output.
                    sValue = VaultNode.encodeString(pNode._value);
                }
                stream = stream.append("<")
                        .append(tagATTRIBUTE)
                        .append(" " + attNAME + "=" + "\"" + pNode._name + "\" ")
                        .append(attVALUE + "=" + "\"" + sValue + "\"/>");

                break;
            }

            case 3:
                stream = stream.append("<")
                        .append(tagSEQUENCE)
                        .append(" " + attNAME
                                + "=" + "\"" + pNode._name + "\">");
                if (pNode._attrs != null)
                {
                    enum_ = pNode._attrs.elements();
                    while (enum_.hasMoreElements())
                    {
                        node = (VaultNode) enum_.nextElement();
                        stream = stream.append(toStringFromTree(node));
                    }
                }
                stream = stream.append("</" + tagSEQUENCE + ">");
                break;

            // Types other than 1, 2 and 3 produce no output at all, not even the declaration that
            // was already appended.
            default:
                break;
        }
        return new String(stream);
    }

    /**
     * Print through the vault trace the XML representation of a VaultNode tree
     * recursively.
     * @param stream An output stream; nothing is printed if it is null
     * @param iIndent indentation
     */
    public void dump(PrintStream stream, int iIndent)
    {
        VaultTrace.beginMethod("");
        Enumeration enum_;
        VaultNode node;
        String sIndent = "";
        int i = 0;
        char sTab[];

        try
        {
            // The stream is only tested for null and passed down to the children; the text itself
            // goes to VaultTrace.
            if (stream == null) return;

            if (_father == null)
            {
                VaultTrace.println("<?xml version=\"" + "1.0" + "\" ?>");
            }

            // A non-positive indent falls back to 4 spaces, and each level of children is indented
            // 4 more than its parent.
            if (iIndent < 1)
            {
                iIndent = 4;
            }

            sTab = new char[iIndent];

            for (i = 0; i < sTab.length; i++)
                sTab[i] = ' ';

            sIndent = new String(sTab);

            node = null;
            int indent = iIndent + 4;

            switch (this.getType())
            {
                case 1:
                    VaultTrace.print(sIndent + "<");
                    VaultTrace.print(tagINSTANCE);
                    VaultTrace.println(" " + attNAME + "=" + "\""
                            + _name + "\">");
                    if (_attrs != null)
                    {
                        enum_ = _attrs.elements();
                        while (enum_.hasMoreElements())
                        {
                            node = (VaultNode) enum_.nextElement();
                            node.dump(stream, indent);
                        }
                    }
                    VaultTrace.println(sIndent + "</" + tagINSTANCE + ">");
                    break;

                case 2:
                    VaultTrace.print(sIndent + "<");
                    VaultTrace.print(tagATTRIBUTE);
                    VaultTrace.println(" " + attNAME + "=" + "\"" + _name
                            + "\" " + attVALUE + "=" + "\"" + VaultNode.encodeString(_value) + "\"/>");
                    break;

                case 3:
                    VaultTrace.print(sIndent + "<");
                    VaultTrace.print(tagSEQUENCE);
                    VaultTrace.println(" " + attNAME + "="
                            + "\"" + _name + "\">");
                    if (_attrs != null)
                    {
                        enum_ = _attrs.elements();
                        while (enum_.hasMoreElements())
                        {
                            node = (VaultNode) enum_.nextElement();
                            node.dump(stream, indent);
                        }
                    }
                    VaultTrace.println(sIndent + "</" + tagSEQUENCE + ">");
                    break;

                default:
                    break;
            }
        }
        finally
        {
            VaultTrace.endMethod("");
        }
    }

    /**
     * Initialize a VaultNode holding return parameters.
     * @return the new "parameters" instance node.
     */
    public static VaultNode initReturn()
    {
        // The root "parameters" instance carries no version child until endReturn is called.
        return new VaultNode((short) 1, attValPARAMETERS);
    }

    /**
     * Terminate initialization of a return VaultNode<BR>
     * Note: this function fills the version information.<BR>
     * @param pNode The node to modify
     *
     */
    public static void endReturn(VaultNode pNode)
    {
        VaultNode pNode2 = null;

        if (null != pNode)
        {
            // create appends, so the version attribute comes after whatever the caller has already
            // added. A null node is ignored.
            pNode2 = pNode.create((short) 2, attValVERSION);
            pNode2.setStringValue(VERSION);
        }
        return;
    }

    /**
     * Initialize a VaultNode describing an outgoing call.
     * @param id context to send
     * @param cid oid of the target
     * @param inter Name of the interface
     * @param meth Name of method
     * @return the "parameters" child node of the new VaultNode, to be filled by
     * the caller.
     */
    public static VaultNode initInput(byte[] id, byte[] cid, String inter,
                                      String meth)
    {
        VaultTrace.beginMethod("VaultNode::initInput");
        VaultNode pNode = null;
        VaultNode pNode2 = null;
        VaultNode pNode3 = null;

        try
        {
            // Child order is version, context, oid, interface, method, parameters. A null id or
            // cid is stored as "", and a null interface or method name is also stored as "".
            pNode = new VaultNode((short) 1, OUTPUT);
            pNode2 = pNode.create((short) 2, attValVERSION);
            pNode2.setStringValue(VERSION);
            pNode2 = pNode.create((short) 2, attValCONTEXT);
            pNode2.setByteValue(id);
            pNode2 = pNode.create((short) 2, attValOID);
            pNode2.setByteValue(cid);
            pNode2 = pNode.create((short) 2, attValINTERFACE);
            pNode2.setStringValue(inter);
            pNode2 = pNode.create((short) 2, attValMETHOD);
            pNode2.setStringValue(meth);
            pNode3 = pNode.create((short) 1, attValPARAMETERS);

            // The inner "parameters" node is returned, not the OutGoing root. Its caller fills the
            // arguments here, and toString() reaches the root through the father links.
            return pNode3;
        }
        finally
        {
            VaultTrace.endMethod("VaultNode::initInput");
        }
    }

    /**
     * Parse a String in XML format to build the corresponding VaultNode tree.
     * @param szData The xml object in the string format
     * @return A reference of the root of the new VaultNode tree
     * @exception <I>ENOVIVaultError</I>throws ENOVIVaultError (VAULT_E_ERROR)
     */
    public static VaultNode fromString(String szData)
            throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VaultNode::fromString(String)");
        VaultNode xmlnode = null;
        SAXReader parser = null;
        InputSource source = null;
        VaultHandler handler = null;
        char contentbuf[] = null;

        try
        {
            // A null szData throws NullPointerException here. The generic catch below reports it
            // as VAULT_E_ERROR, like every other parse failure.
            contentbuf = szData.toCharArray();
            CharArrayReader reader = new CharArrayReader(contentbuf);
            source = new InputSource(reader);
            parser = new SAXReader();
            handler = new VaultHandler();

            parser.setDocumentHandler(handler); //Callbacks
            parser.setErrorHandler(handler); //Errors
            parser.parse(source);

            if (null != handler && null != handler._obj)
            {
                // Only the root receives the parsed version. Nodes created under it afterwards
                // inherit it through create().
                handler._obj._version = handler._version;
            }
            xmlnode = handler._obj;

            handler = null;
            source = null;
            parser = null;

            return xmlnode;
        }

        catch (SAXException e)
        {
            // Each failure is printed to stderr and then rethrown as ENOVIVaultError with
            // VAULT_E_ERROR, carrying only the original message.
            System.err.println("  ERROR: SAXException: <" + e.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + e.getMessage() + ">!!!",
                    ENOVIVaultError.VAULT_E_ERROR);
        }
        catch (IOException e)
        {
            System.err.println("  ERROR: IOException: <" + e.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + e.getMessage() + ">!!!",
                    ENOVIVaultError.VAULT_E_ERROR);
        }
        catch (Exception e)
        {
            System.err.println("  ERROR: Exception: <" + e.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + e.getMessage() + ">!!!",
                    ENOVIVaultError.VAULT_E_ERROR);
        }
        finally
        {
            VaultTrace.endMethod("VaultNode::fromString(String)");
        }
    }
}
