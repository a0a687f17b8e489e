/*
 * Checks how VaultProperties finds and layers its values. The values come from a file named by
 * system properties or found on the class path. Values given to the test JVM win over the file's,
 * and system properties serve both as overrides and as a fallback for missing keys.
 * setStoreAndReload covers storing to an output path and reloading. System properties are cleared
 * only after each test, so every test expects the one before it to have tidied up.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VaultPropertiesTest
{
    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();

    /**
     * Clears every system property the tests set, so the next test sees the class-path properties
     * again.
     */
    @After
    public void clearSystemProperties()
    {
        System.clearProperty("VaultClient_PropertiesFilePath");
        System.clearProperty("VaultClient_PropertiesFileName");
        System.clearProperty("VaultClient_Overridden");
        System.clearProperty("VaultClient_NotInFile");
    }

    private File write(String p_Name, String p_Text) throws Exception
    {
        File l_File = new File(m_Tmp.getRoot(), p_Name);
        // The text is written as ISO-8859-1, one byte per character.
        Files.write(l_File.toPath(), p_Text.getBytes(StandardCharsets.ISO_8859_1));
        return l_File;
    }

    @Test
    public void foundByPathWithEnvironmentAndSystemOverrides() throws Exception
    {
        write("my.properties", "VaultClient_A_ReadVaultServerName=S1\n"
                + "VaultClient_Overridden=from-file\n"
                + "VAULT_TEST_ENV=from-file\n");
        System.setProperty("VaultClient_PropertiesFilePath", m_Tmp.getRoot().getPath());
        System.setProperty("VaultClient_PropertiesFileName", "my.properties");
        System.setProperty("VaultClient_Overridden", "from-system");

        // With neither an input nor an output path, the file comes from the folder and name set in
        // the system properties.
        VaultProperties l_Props = new VaultProperties(null, null, "client");

        assertEquals("S1", l_Props.getProperty("VaultClient_A_ReadVaultServerName"));
        // A system property beats the same key in the file.
        assertEquals("from-system", l_Props.getProperty("VaultClient_Overridden"));
        // set by the surefire configuration of the parent pom
        assertEquals("from-the-test-jvm", l_Props.getProperty("VAULT_TEST_ENV"));
        // a key the file lacks falls back to the system properties
        System.setProperty("VaultClient_NotInFile", "fallback");
        // The property is set after the object was built and is still found, so the fallback reads
        // system properties at lookup time.
        assertEquals("fallback", l_Props.getProperty("VaultClient_NotInFile"));
    }

    @Test
    public void foundOnTheClassPath() throws Exception
    {
        // No path or name property is set here, so the properties on the class path are used.
        VaultProperties l_Props = new VaultProperties(null, null, "client");

        assertEquals("VAULT1", l_Props.getProperty("VaultClient_DefaultAliasName"));
        assertEquals("VaultCache1", l_Props.getProperty("VaultClient_CACHED1_ReadVaultServerName"));

        // a name alone is looked up on the class path too, here one that its URL escapes
        File l_Spaced = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "Vault Client.properties");
        Files.write(l_Spaced.toPath(), "VaultClient_A=spaced\n".getBytes(StandardCharsets.ISO_8859_1));
        // It lies outside the temporary folder, so it is removed when the JVM exits.
        l_Spaced.deleteOnExit();
        System.setProperty("VaultClient_PropertiesFileName", l_Spaced.getName());
        assertEquals("spaced", new VaultProperties(null, null, "client").getProperty("VaultClient_A"));
    }

    @Test
    public void setStoreAndReload() throws Exception
    {
        File l_In = write("in.properties", "VaultClient_A=1\n");
        File l_Out = new File(m_Tmp.getRoot(), "out.properties");

        // Values are read from the first path; store writes to the second.
        VaultProperties l_Props = new VaultProperties(l_In.getPath(), l_Out.getPath(), "client");
        l_Props.setProperty("VaultClient_B", "2");
        l_Props.store();

        // Reading the stored file back finds the loaded A as well as the set B, so store writes
        // loaded values along with set ones.
        l_Props.reload(l_Out.getPath(), l_Out.getPath(), "client");
        assertEquals("1", l_Props.getProperty("VaultClient_A"));
        assertEquals("2", l_Props.getProperty("VaultClient_B"));

        // a reload forgets what was set and not stored
        l_Props.setProperty("VaultClient_C", "3");
        // Reloading from the input path drops B, which was never in it, and C, which was set but
        // not stored.
        l_Props.reload(l_In.getPath(), l_Out.getPath(), "client");
        assertNull(l_Props.getProperty("VaultClient_C"));
        assertNull(l_Props.getProperty("VaultClient_B"));
    }
}
