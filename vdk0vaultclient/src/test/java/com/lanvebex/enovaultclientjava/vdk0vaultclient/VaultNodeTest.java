/*
 * Writes trees of VaultNode to their XML text and parses them back, checking that types, names,
 * values and child order survive. Some attributes are carried differently in the current version
 * than for an older peer, and bad XML must fail with a vault error. assertSameTree walks both
 * trees in step to compare them. The round-trip tests also require the rewritten text to equal the
 * first, so writing and reading must agree on one fixed form.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.junit.Test;

public class VaultNodeTest
{
    /**
     * Mixes non-ASCII letters with every character XML must escape, testing both the hex encoding
     * and the escaping.
     */
    private static final String NAME = "Ærø & <Ünïcode> \"日本\" 'doc'";
    private static final String DESCR = "Beschreibung: größer > kleiner < €";

    /** Same type, name, value and children, in the same order, all the way down. */
    private static void assertSameTree(VaultNode p_Expected, VaultNode p_Actual)
    {
        assertEquals(p_Expected.getType(), p_Actual.getType());
        assertEquals(p_Expected.getName(), p_Actual.getName());
        assertEquals(p_Expected.getName(), p_Expected.getStringValue(), p_Actual.getStringValue());
        Enumeration l_Exp = p_Expected.getChildNodes();
        Enumeration l_Act = p_Actual.getChildNodes();
        // Both nodes must be leaves or both have children; after this check, l_Act is non-null
        // inside the loop whenever l_Exp is.
        assertEquals(p_Expected.getName(), null == l_Exp, null == l_Act);
        while (null != l_Exp && l_Exp.hasMoreElements())
        {
            assertTrue(p_Expected.getName() + " lost children", l_Act.hasMoreElements());
            assertSameTree((VaultNode) l_Exp.nextElement(), (VaultNode) l_Act.nextElement());
        }
        // Once the expected children run out, any left in the actual tree are extras.
        if (null != l_Act) assertFalse(p_Expected.getName() + " gained children", l_Act.hasMoreElements());
    }

    @Test
    public void requestTreeWrittenAndReadBackIsEqual() throws Exception
    {
        // Bytes at or above 0x80 are negative in Java, so these check that signed bytes survive
        // the text form.
        byte[] l_Ctx = { 1, 2, 3, (byte) 0xfe };
        byte[] l_OId = { 0x10, 0x20, (byte) 0x80, 0x7f };
        VaultNode l_Params = VaultNode.initInput(l_Ctx, l_OId, "IVSUserSession", "createDocument");
        l_Params.create((short) 2, "Name").setStringValue(NAME);
        l_Params.create((short) 2, "Description").setStringValue(DESCR);
        l_Params.create((short) 2, "MimeType").setStringValue("a<b & c>\"d\" 'e'");
        l_Params.create((short) 2, "OriginalName").setStringValue("fichier é.txt");
        l_Params.create((short) 2, "OriginalPath").setStringValue("C:\\Dokumente\\ß");
        l_Params.create((short) 2, "OriginalHost").setStringValue("");
        l_Params.create((short) 2, "Size").setIntValue(-42);
        l_Params.create((short) 2, "NoRefresh").setBooleanValue(true);
        VaultNode l_Seq = l_Params.create((short) 3, "oids");
        VaultNode l_Inst = l_Seq.create((short) 1, "doc");
        l_Inst.create((short) 2, "oid").setByteValue(l_OId);
        l_Inst.create((short) 2, "Name").setStringValue("Ωmega");
        VaultNode l_Inner = l_Inst.create((short) 3, "inner");
        // Text that already looks like an entity must be escaped again and come back unchanged,
        // not decoded.
        l_Inner.create((short) 2, "item").setStringValue("&amp;");
        l_Inner.create((short) 1, "empty");
        // Long.MAX_VALUE checks that a long is not cut down to an int along the way.
        l_Seq.create((short) 2, "last").setLongValue(Long.MAX_VALUE);
        // initInput returns the parameter node; the tree is written from its parent, the root.
        VaultNode l_Root = l_Params._father;

        String l_Xml = VaultNode.toStringFromTree(l_Root);
        // the five named attributes travel as UTF-8 hex, the others escaped
        assertFalse(l_Xml.contains("Ærø"));
        assertTrue(l_Xml.contains("Val=\"" + VaultServices.seqToString(NAME.getBytes(StandardCharsets.UTF_8)) + "\""));
        assertTrue(l_Xml.contains("Val=\"a&lt;b &amp; c&gt;&quot;d&quot; &apos;e&apos;\""));

        VaultNode l_Read = VaultNode.fromString(l_Xml);
        assertSameTree(l_Root, l_Read);
        // The reader takes the version from the text; a tree built now carries VaultNode.VERSION.
        assertEquals(VaultNode.VERSION, l_Read._version);
        // Writing the parsed tree again must give identical text, so no value or order is lost or
        // changed.
        assertEquals(l_Xml, VaultNode.toStringFromTree(l_Read));
    }

    @Test
    public void olderVersionGivenLastIsReadAsPlainText() throws Exception
    {
        // an older peer's reply: names are escaped text, and the version only comes last
        VaultNode l_Old = VaultNode.initReturn();
        // Setting an older _version before writing makes toString use escaped plain text for the
        // names that would otherwise go as hex.
        l_Old._version = "05.07.01";
        l_Old.create((short) 2, "Description").setStringValue(DESCR);
        l_Old.create((short) 2, "version").setStringValue("05.07.01");
        String l_Xml = l_Old.toString();
        // Non-ASCII characters stay as they are; only the markup characters become entities.
        assertTrue(l_Xml.contains("Beschreibung: größer &gt; kleiner &lt; €"));

        VaultNode l_Read = VaultNode.fromString(l_Xml);
        assertSameTree(l_Old, l_Read);
        // The version is taken from the trailing version attribute, and Description, which comes
        // before it, was still read back as plain text.
        assertEquals("05.07.01", l_Read._version);
        assertEquals(l_Xml, l_Read.toString());
    }

    @Test
    public void attributeNeverGivenAValueIsWritten()
    {
        // a UTF-8 named attribute is written as any other: Val="null"
        VaultNode l_Params = VaultNode.initReturn();
        // No setter is called, so the value stays unset.
        l_Params.create((short) 2, "Name");
        l_Params.create((short) 2, "MimeType");
        String l_Xml = l_Params.toString();
        assertTrue(l_Xml.contains("<Attr Name=\"Name\" Val=\"null\"/>"));
        assertTrue(l_Xml.contains("<Attr Name=\"MimeType\" Val=\"null\"/>"));
    }

    @Test
    public void malformedXmlIsVaultError()
    {
        try
        {
            // The Attr element is never closed; the parse failure must surface as an
            // ENOVIVaultError with code VAULT_E_ERROR rather than as a parser exception.
            VaultNode.fromString("<?xml version=\"1.0\" ?><Instance Name=\"r\"><Attr Name=\"a\" Val=\"x\"></Instance>");
            fail("parsed malformed XML");
        }
        catch (ENOVIVaultError e)
        {
            assertEquals(ENOVIVaultError.VAULT_E_ERROR, e.getCode());
        }
    }
}
