/*
 * Checks the alias names and the default alias that ENOVIVaultSessionFactory derives from the
 * client properties. The properties come first from those found on the class path, then from ones
 * written to a temporary folder that a system property points to. Both tests depend on
 * forgetProperties, so that neither the path property nor the properties VaultSession holds carry
 * over from another test.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The aliases of the client properties, as a user of the factory and the session sees them. */
public class VaultAliasTest
{
    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test, so the outcome does not depend on the order in which
     * tests or test classes run.
     */
    @Before
    @After
    public void forgetProperties()
    {
        System.clearProperty("VaultClient_PropertiesFilePath");
        System.clearProperty("VaultClient_PropertiesFileName");
        // Dropping the held properties makes the next factory call read them again, which is what
        // lets the folder set in missingDefaultAliasIsAnError take effect.
        VaultSession._Properties = null;
    }

    private static Set<Object> aliasNames() throws ENOVIVaultError
    {
        // The factory hands out an Enumeration; a set compares the names regardless of order.
        return new HashSet<Object>(Collections.list(ENOVIVaultSessionFactory.getVaultAliasNames()));
    }

    @Test
    public void aliasNamesAndDefaultAlias() throws Exception
    {
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("VAULT1", "CACHED1")), aliasNames());
        assertEquals("VAULT1", ENOVIVaultSessionFactory.getDefaultAliasName());
    }

    @Test
    public void missingDefaultAliasIsAnError() throws Exception
    {
        // Only My_Alias is expected back: a WriteVaultServerName key yields an alias, a lone
        // ReadCORBABlockSize key does not, and there is no default alias key at all.
        Files.write(new File(m_Tmp.getRoot(), "VaultClient.properties").toPath(),
                ("VaultClient_My_Alias_WriteVaultServerName=S1\n"
                        + "VaultClient_Other_ReadCORBABlockSize=10\n").getBytes(StandardCharsets.ISO_8859_1));
        // Only the folder is set, so the file must be found under the default name
        // VaultClient.properties.
        System.setProperty("VaultClient_PropertiesFilePath", m_Tmp.getRoot().getPath());

        assertEquals(Collections.singleton("My_Alias"), aliasNames());
        try
        {
            ENOVIVaultSessionFactory.getDefaultAliasName();
            fail("no default alias, yet one was returned");
        }
        catch (ENOVIVaultError e)
        {
            assertEquals(ENOVIVaultError.VAULT_E_ERROR, e.getCode());
        }
    }
}
