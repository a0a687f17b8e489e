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
 * Node of the XML tree exchanged with the vault. Type 1 is an Instance, 2 is an Attr holding a
 * string value, and 3 is a Sequence. Only types 1 and 3 hold children, and only type 2 holds a
 * value.
 */
public class VaultNode implements IVaultNode {

public static byte[] NULLBYTE = new byte[0] ; 

    // -------------------------------------------
    // Constantes Tag/Attribut
    // -------------------------------------------
    /** Tags used in XML */
    public final static String  tagINSTANCE    = "Instance";
    public final static String  tagATTRIBUTE   = "Attr";
    public final static String  tagSEQUENCE    = "Sequence";
    /** Attribute used in XML*/
    public final static String  attNAME        = "Name";
    public final static String  attVALUE        = "Val";
    /** special tags used in XML*/
    public final static String  attValCONTEXT    = "context";
    public final static String  attValVERSION        = "version";
    /** Main method tags used in XML*/
    public final static String  attValOID        = "oid";
    public final static String  attValINTERFACE        = "interface";
    public final static String  attValCLASS        = "class";
    public final static String  attValMETHOD        = "method";
    public final static String  attValPARAMETERS        = "parameters";
    public final static String  attValMESSAGE        = "message";
    public final static String  attValHRESULT        = "HRESULT";
    /** attribute values used in XML*/
    public final static String  attValTRUE        = "true";
    public final static String  attValFALSE        = "false";

    /** Input structure */
    public final static String    INPUT        = "InComming";
    /** Output stucure */
    public final static String    OUTPUT        = "OutGoing";
    /** Return structure */
    public final static String    RETURN        = "Return";


    /** Protocole version  */
    public static final String VERSION = "05.07.02";
    public String _version = VERSION ;

    // -------------------------------------------
    // Variables
    // -------------------------------------------
    /** Type de la node */
    protected short _type;
    /** Father of the node */
    protected VaultNode _father;
    /** Name of the node */
    protected String _name;
    /** Sub-nodes of the node */
    protected Vector _attrs;
    /** Value of the node */
    protected String _value;

    // ===========================================
    /**
     * Constructor
     * @param type The type of node (1 = instance, 2 = attribute value, 3 = sequence)
     * @param name The name of the node
     */
    public VaultNode(short type, String name)
    {
        _name = name;
        _type = type;
        _attrs = null;
        _value = null;
        _father = null;
    }

    public short getType()
    {
        return _type;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Returns null and allocates nothing when this node is an attribute value (type 2). The child
     * is appended, so document order follows the order of calls.
     */
    public VaultNode create(short type, String name)
    {
        VaultNode nd = null;
        // attribute value nodes cannot hold sub-nodes
        if (_type != 2)
        {
            if (null == _attrs)
            {
                _attrs = new Vector();
            }
            nd = new VaultNode(type, name);
            nd._father = this;
            // A child copies its parent's version when it is created, and toStringFromTree checks
            // each node's own _version. Changing a parent's _version later does not reach children
            // that already exist.
            nd._version = this._version ;
            _attrs.addElement(nd);
        }
        return nd;
    }
    
    /**
     * Integer.MIN_VALUE means the node is not a value or has no value. An empty or non-numeric
     * string still makes parseInt throw NumberFormatException, and setStringValue(null) stores "".
     */
    public int getIntValue()
    {
        if (_type == 2 && null != _value)
        {
            int v = Integer.parseInt(_value);
            return v;
        }
        return Integer.MIN_VALUE;
    }
    
    public long getLongValue()
    {
        if (_type == 2 && null != _value)
        {
            long v = Long.parseLong(_value);
            return v;
        }
        return Long.MIN_VALUE;
    }

    /**
     * Both "" and "null" count as no bytes. setByteValue(null) stores "", so a null array reads
     * back as null.
     */
    public byte[] getByteValue()
    {
        if((_type == 2)
                && (null != _value)
                && (false == _value.equals(""))
                && (false == _value.equals("null"))
                )
        {
            return VaultServices.stringToSeq(_value);
        }
        return null;
    }

    /**
     * Returns null for non-value nodes, but returns the stored string, possibly "", for value
     * nodes.
     */
    public String getStringValue()
    {
        if (_type == 2)
        {
            return _value;
        }
        return null;
    }

    /**
     * Only the exact string "true" gives true. "TRUE", "1" and a missing value all give false.
     */
    public boolean getBooleanValue()
    {
        if (_type == 2 && null != _value)
        {
            if (_value.equals("true"))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get the next sibling node after this node
     * @return The VaultNode
     */
    public IVaultNode getNextSibling()
    {
        // Does a linear scan of the father's children, matched by identity. It returns null for
        // the root and for the last child.
        VaultNode ret = null;
        boolean found = false;
        if (null != _father)
        {
            Enumeration e = _father.getChildNodes();
            while (e.hasMoreElements())
            {
                VaultNode vn = (VaultNode)e.nextElement();
                if (true == found)
                {
                    ret = vn;
                    break;
                }
                if (vn == this)
                {
                    found = true;
                }
            }
        }
        return ret;
    }

    /**
     * Get the first sub-nodes
     * @return The first VaultNode
     */
    public IVaultNode getFirstChild()
    {
        // _attrs is only created inside create, which adds an element right away, so a non-null
        // _attrs is never empty and elementAt(0) cannot fail here.
        if (null != _attrs)
        {
            VaultNode nd = (VaultNode)_attrs.elementAt(0);
            return nd;
        }
        return null;
    }

    /**
     * Get an enumeration of all sub-nodes
     * @return The enumeration of all sub-nodes or null
     */
    public Enumeration getChildNodes()
    {
        // Returns null rather than an empty enumeration for a node with no children, so callers
        // must check for it.
        if (null != _attrs)
        {
            return _attrs.elements();
        }
        return null;
    }

    /**
     * Set int value in a VaultNode
     * @param value the value to to set in the VaultNode
     */
    public void setIntValue(int value)
    {
        // Setters silently do nothing on instance and sequence nodes.
        if (_type == 2)
        {
            _value = Integer.toString(value);
        }
    }
     /**
     * Set long value in a VaultNode
     * @param value the value to to set in the VaultNode
     */
    public void setLongValue(long value)
    {
        if (_type == 2)
        {
            _value = Long.toString(value);
        }
    }
    
    /**
     * Set byte value in a VaultNode
     * @param value the value to to set in the VaultNode
     */
    public void setByteValue(byte[] value)
    {
        if (_type == 2)
        {
            if (null != value)
            {
                _value = VaultServices.seqToString(value);
            }
            else
            {
                _value = "";
            }
        }
    }

    /**
     * Set String value in a VaultNode
     * @param value the value to to set in the VaultNode
     */
    public void setStringValue(String value)
    {
        if (_type == 2)
        {
            if (null != value)
            {
                _value = value;
            }
            else
            {
                _value = "";
            }
        }
    }

      /**
     * Set boolean value in a VaultNode
     * @param value the value to to set in the VaultNode
     */
    public void setBooleanValue(boolean value)
    {
        if (_type == 2)
        {
            if (value)
            {
                _value = "true";
            }
            else
            {
                _value = "false";
            }
        }
    }

    /**
     * Serialize VaultNode to String, get xml representation
     * @return The String representation
     */
    public String toString()
    {
        VaultTrace.beginMethod("VaultNode::toString()");
        try
        {
            // Serializes the whole tree from its root, not just this subtree. Calling it on the
            // parameters node returned by initInput still yields the full OutGoing document.
            VaultNode nd = this;
            while (nd._father !=  null)
            {
                nd = nd._father;
            }
            return toStringFromTree(nd);
        }
        finally
        {
            VaultTrace.endMethod("VaultNode::toString()");
        }
    }


/** 
    Encode a string to be stored in xml 
    @param strToEncode string to be stored in xml 
    @return stored string in xml
*/

    static public String encodeString( String strToEncode )
    {
        String strRet = null ;

        if( null != strToEncode )
        {
            StringBuffer buf = new StringBuffer();
            for( int i = 0, len = strToEncode.length(); i < len; ++i )
            {
                char ch = strToEncode.charAt( i );

                if( ch == '&' )
                {
                    buf = buf.append( "&amp;" );
                }
                else if( ch == '<' )
                {
                    buf = buf.append( "&lt;" );
                }
                else if( ch == '>' )
                {
                    buf = buf.append( "&gt;" );
                }
                else if( ch == '\"' )
                {
                    buf = buf.append( "&quot;" );
                }
                else if( ch == '\'' )
                {
                    buf = buf.append( "&apos;" );
                }
                else
                {
                    buf = buf.append( ch );
                }
            }

            strRet = new String(buf) ;
        }
        
        return strRet ;
    }


    /**
     * Serialize VaultNode tree to String
     * @param nd The root node to serialize
     * @return The String representation
     */
    static public String toStringFromTree(VaultNode nd)
    {

        StringBuffer strRet = new StringBuffer("");
        if (nd == null)
        {
            return new String("");
        }
        // Only the parentless node writes the prolog. Recursive calls are made on children, which
        // all have a father, so the prolog appears exactly once.
        if (nd._father == null)
        {
            strRet = strRet.append("<?xml version=\"1.0\" ?>");
        }
        switch ( nd.getType() )
        {
            case 1:
            {
                StringBuffer buff = strRet;
                buff = buff.append( "<" ).append( tagINSTANCE ).append( " Name" + "=\"" + nd._name + "\">" );
                if (nd._attrs !=  null)
                {
                    Enumeration e = nd._attrs.elements();
                    while (e.hasMoreElements())
                    {
                        VaultNode item = (VaultNode)e.nextElement();
                        buff = buff.append( toStringFromTree(item) );
                    }
                }
                buff = buff.append( "</" ).append( tagINSTANCE ).append( ">" );
                strRet = buff;
                break;
            }
            case 2:
            {
                StringBuffer buff = strRet;
                byte[] byteNd = null ;

                String modValue = null ;

                // Names and Description/Original* values are sent as UTF-8 bytes through
                // VaultServices.seqToString instead of XML escaping, but only when the node's
                // _version is at least VERSION. The check is a plain String compareTo, so it
                // depends on the fixed-width "NN.NN.NN" format: "05.07.01" sorts below "05.07.02",
                // and "05.10.00" sorts above it.
                if( (null != nd._version)
                    &&(nd._version.compareTo(VERSION) >= 0 )   && 
                       ( (true == nd._name.equals(VaultNode.attNAME))
                       || (true == nd._name.equals("Description"))
                       || (true == nd._name.equals("OriginalName"))
                       || (true == nd._name.equals("OriginalPath"))
                       || (true == nd._name.equals("OriginalHost")) )
                    )
                {
                    try
                    {
                        byteNd = nd._value.getBytes( "UTF-8" );
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        VaultTrace.println( e.getMessage() );
                    }

                    if( null != byteNd )
                    {
                        modValue = VaultServices.seqToString(byteNd);
                    }
                }
                else
                {
                    modValue = encodeString( nd._value );
                }

                buff = buff.append( "<" ).append( tagATTRIBUTE ).append( " " );
                buff = buff.append( VaultNode.attNAME + "=\"" + nd._name + "\" ").append( VaultNode.attVALUE  + "=\"" + modValue + "\"/>");
                strRet = buff;
                break;
            }
            case 3:
            {
                StringBuffer buff = strRet;
                buff = buff.append( "<" ).append( tagSEQUENCE ).append( " " + VaultNode.attNAME + "=\"" + nd._name + "\">" );
                if (nd._attrs !=  null)
                {
                    Enumeration e = nd._attrs.elements();
                    while (e.hasMoreElements())
                    {
                        VaultNode item = (VaultNode)e.nextElement();
                        buff = buff.append( toStringFromTree(item) );
                    }
                }
                buff = buff.append( "</" ).append( tagSEQUENCE ).append( ">" );
                strRet = buff;
                break;
            }
        }// end switch type

        return new String(strRet);
    }

    public void dump(PrintStream strm, int indent)
    {
        VaultTrace.beginMethod("");
        try
        {
            // Tests
            if (strm == null)
            {
                return;
            }
            // Prologue
            if (_father == null)
            {
                VaultTrace.println("<?xml version=\"1.0\" ?>");
            }

            // Indentation
            if (indent<1) indent = 4;
            char[] cdump = new char[indent];
            for (int x = 0; x < cdump.length; x++)
            {
                cdump[x] = ' ';
            }
            String sdump = new String(cdump);

            // Switch on type
            indent += 4;
            switch (getType())
            {
                case 1:
                {
                    VaultTrace.print(sdump + "<");
                    VaultTrace.print( tagINSTANCE );
                    VaultTrace.println(" " + VaultNode.attNAME + "=\"" + _name  + "\">");
                    if (_attrs != null)
                    {
                        Enumeration e = _attrs.elements();
                        while (e.hasMoreElements())
                        {
                            VaultNode item = (VaultNode)e.nextElement();
                            item.dump(strm, indent);
                        }
                    }
                    VaultTrace.println(sdump + "</" + tagINSTANCE  + ">");
                    break;
                }
                case 2:
                {
                    VaultTrace.print(sdump + "<");
                    VaultTrace.print( tagATTRIBUTE );
                    VaultTrace.println( " " + VaultNode.attNAME + "=\"" + _name + "\" " + VaultNode.attVALUE   + "=\"" + encodeString(_value) + "\"/>");
                    break;
                }
                case 3:
                {
                    VaultTrace.print(sdump + "<");
                    VaultTrace.print( tagSEQUENCE ) ;
                    VaultTrace.print( " " + VaultNode.attNAME + "=\"" + _name + "\">");
                    if (_attrs !=  null)
                    {
                        Enumeration e = _attrs.elements();
                        while (e.hasMoreElements())
                        {
                            VaultNode item = (VaultNode)e.nextElement();
                            item.dump(strm, indent);
                        }
                    }
                    VaultTrace.println(sdump + "</" + tagSEQUENCE + ">");
                    break;
                }
            }
        }
        finally
        {
            VaultTrace.endMethod("");
        }
    } // end dump

    public static VaultNode initReturn()
    {
        VaultNode rootNode                      = null;
        rootNode = new VaultNode( (short) 1, VaultNode.attValPARAMETERS );
        return rootNode;
    }

    /**
     * Appends version as the last child, so it should be called after all return values have been
     * added under the node from initReturn.
     */
    public static void endReturn(VaultNode o)
    {
        if(null != o)
        {
            VaultNode n = o.create( (short) 2, VaultNode.attValVERSION ) ;    // "version"
            n.setStringValue(VaultNode.VERSION) ;
        }
    }

    public static VaultNode initInput( byte[] contextOid, byte[] oid, String client, String method)
    {
        VaultTrace.beginMethod("VaultNode::initInput");
        try 
        { 
            VaultNode rootNode                      = null;
            VaultNode parameterNode         = null;
            // The header attributes are created in a fixed order: version, context, oid,
            // interface, method, then parameters.
            rootNode = new VaultNode( (short) 1, VaultNode.OUTPUT );
            VaultNode n = rootNode.create( (short) 2, VaultNode.attValVERSION ) ; // "version"
            n.setStringValue(VaultNode.VERSION) ;
            n = rootNode.create( (short) 2, VaultNode.attValCONTEXT );// "context"
            n.setByteValue(contextOid);
            n = rootNode.create( (short) 2, VaultNode.attValOID );
            n.setByteValue(oid);
            n = rootNode.create( (short) 2, VaultNode.attValINTERFACE  );
            n.setStringValue(client);
            n = rootNode.create( (short) 2, VaultNode.attValMETHOD );
            n.setStringValue(method);
            parameterNode = rootNode.create( (short) 1, VaultNode.attValPARAMETERS );
            // Returns the nested parameters node rather than the root. Callers add arguments there
            // and reach the root through _father or toString.
            return parameterNode;
        }
        finally
        { 
            VaultTrace.endMethod("VaultNode::initInput"); 
        }
    }

    public static VaultNode fromString(String xml) throws ENOVIVaultError
    {
        VaultTrace.beginMethod("VaultNode::fromString(String)");
        try
        {
        VaultNode root = null;

        char[] crs = null;
        CharArrayReader carr = null;
        InputSource ips = null;
        SAXReader saxParser = null;
        VaultHandler vh = null;
        try
        {
            // Retrieve xml
            crs = xml.toCharArray();

            // Init SAX
            carr = new CharArrayReader(crs);
            ips = new InputSource(carr);
            saxParser = new SAXReader();

            // Parser init
            vh = new VaultHandler();
            saxParser.setDocumentHandler(vh);
            saxParser.setErrorHandler(vh);

            // Parse
            saxParser.parse(ips);

            if( (null != vh) && (null != vh._obj) )
            {
                // Only the root gets the version read by the handler. Nodes already attached under
                // it keep whatever _version they were built with.
                vh._obj._version = vh._version ;
            }
            // Can be null when the handler built no object, without any exception.
            root = vh._obj;
        }
        catch (SAXException e)
        {
            System.err.println("  ERROR: SAXException: <" + e.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + e.getMessage() + ">!!!", ENOVIVaultError.VAULT_E_ERROR);
        }
        catch (IOException ioe)
        {
            System.err.println("  ERROR: IOException: <" + ioe.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + ioe.getMessage() + ">!!!", ENOVIVaultError.VAULT_E_ERROR);
        }
        catch (Exception e)
        {
            System.err.println("  ERROR: Exception: <" + e.getMessage() + ">");
            throw new ENOVIVaultError("ERROR: <" + e.getMessage() + ">!!!", ENOVIVaultError.VAULT_E_ERROR);
        }
        return root;
        }
        finally
        {
            VaultTrace.endMethod("VaultNode::fromString(String)");
        }
        
    } // end fromString
    

} // end VaultNode class
