package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VaultURLTest
{
    /**
     * Sixteen bytes, half of them at or above 0x80, so both the hex form and the byte sign are
     * exercised.
     */
    private static final byte[] OID = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
            0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77 };

    @Test
    public void urlRoundTrip() throws Exception
    {
        byte[] l_URL = VaultURL.toURL("Vault_Été", OID);
        // The URL comes back as UTF-8 bytes, with the OId in the hex form that seqToString gives.
        assertEquals("vault://Vault_Été/" + VaultServices.seqToString(OID), new String(l_URL, StandardCharsets.UTF_8));

        VaultURL l_VaultURL = new VaultURL();
        l_VaultURL.fromURL(l_URL);
        assertEquals("Vault_Été", l_VaultURL._Alias);
        assertArrayEquals(OID, l_VaultURL.getOId());

        // The static form takes null holders for a valid URL without error.
        VaultURL.fromURL(l_URL, null, null, null);
        try
        {
            // A URL with another scheme is rejected with code VAULT_E_ERROR.
            VaultURL.fromURL("http://host/doc".getBytes(StandardCharsets.UTF_8), null, null, null);
            fail("accepted a URL that is not a vault URL");
        }
        catch (ENOVIVaultError e)
        {
            assertEquals(ENOVIVaultError.VAULT_E_ERROR, e.getCode());
        }
    }

    /** a length in p_Width little-endian bytes, then the bytes */
    private static void field(ByteArrayOutputStream p_Out, int p_Width, String p_Value)
    {
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so strings built from bytes with
        // the same charset come back byte for byte.
        byte[] l_Bytes = p_Value.getBytes(StandardCharsets.ISO_8859_1);
        // ByteArrayOutputStream.write keeps the low eight bits, so the length goes out low byte
        // first: 400 with width 2 gives 0x90 then 0x01, and a width too small for the length drops
        // its high bytes.
        for (int i = 0; i < p_Width; i++) p_Out.write(l_Bytes.length >> (8 * i));
        p_Out.write(l_Bytes, 0, l_Bytes.length);
    }

    @Test
    public void oldBinaryUrlGivesAliasAndOId() throws Exception
    {
        // DocId sequence: type byte, hint (1-byte length), storage name (1), DocId (2)
        ByteArrayOutputStream l_DocIdSeq = new ByteArrayOutputStream();
        // The leading type byte is written as is, with no length before it.
        l_DocIdSeq.write(1);
        field(l_DocIdSeq, 1, "HintPart");
        field(l_DocIdSeq, 1, "StgPart");
        // The alias the old URL must yield sits in this innermost field.
        field(l_DocIdSeq, 2, "OldAlias");
        // hint: "DocId" (1-byte length), the DocId sequence (2), storage name (4)
        ByteArrayOutputStream l_Hint = new ByteArrayOutputStream();
        field(l_Hint, 1, "DocId");
        field(l_Hint, 2, new String(l_DocIdSeq.toByteArray(), StandardCharsets.ISO_8859_1));
        field(l_Hint, 4, "Archive");
        // name: OId (1-byte length), class name (4), RN (1), hint (4)
        ByteArrayOutputStream l_Old = new ByteArrayOutputStream();
        // The raw OId bytes go in the name's first field and are expected back as _OId and, in
        // hex, as _OIdHexa.
        field(l_Old, 1, new String(OID, StandardCharsets.ISO_8859_1));
        field(l_Old, 4, "CATPart");
        field(l_Old, 1, "RN01");
        field(l_Old, 4, new String(l_Hint.toByteArray(), StandardCharsets.ISO_8859_1));

        // fromURL hands a URL without "vault://" on to fromOldURL
        VaultURL l_VaultURL = new VaultURL();
        l_VaultURL.fromURL(l_Old.toByteArray());
        assertArrayEquals(OID, l_VaultURL._OId);
        assertEquals(VaultServices.seqToString(OID), l_VaultURL._OIdHexa);
        assertEquals("OldAlias", l_VaultURL._Alias);
    }

    @Test
    public void lengthsOfAByteOrMoreAreRead() throws Exception
    {
        // DocLink sequence: type byte, ADD (2-byte length), STRING (2)
        ByteArrayOutputStream l_Link = new ByteArrayOutputStream();
        l_Link.write(1);
        // 200 is written as 0xC8 0x00 and 400 as 0x90 0x01, so both length bytes count, and each
        // low byte has its top bit set, which a signed read would turn negative.
        field(l_Link, 2, "a".repeat(200));
        field(l_Link, 2, "b".repeat(400));
        ByteHolder l_ADD = new ByteHolder(), l_STRING = new ByteHolder();
        assertTrue(VaultURL.CATSplitDocLinkSequence(l_Link.toByteArray(), l_ADD, l_STRING));
        assertEquals(200, l_ADD.value.length);
        assertEquals(400, l_STRING.value.length);

        // name: OId (1), class name (4), RN (1), external part (4)
        ByteArrayOutputStream l_Name = new ByteArrayOutputStream();
        field(l_Name, 1, "OId");
        // 200 in a four-byte length checks the same unsigned read for this width.
        field(l_Name, 4, "c".repeat(200));
        field(l_Name, 1, "RN");
        // 70000 is written as 0x70 0x11 0x01 0x00, so the third length byte counts too.
        field(l_Name, 4, "d".repeat(70000));
        ByteHolder l_OId = new ByteHolder(), l_Class = new ByteHolder(), l_RN = new ByteHolder(), l_Ext = new ByteHolder();
        assertTrue(VaultURL.CATSplitName_B(l_Name.toByteArray(), l_OId, l_Class, l_RN, l_Ext));
        assertEquals(200, l_Class.value.length);
        assertEquals(70000, l_Ext.value.length);
    }
}
