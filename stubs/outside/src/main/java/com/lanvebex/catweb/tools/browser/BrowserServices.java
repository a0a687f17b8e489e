// Stand-in for the maker's browser services (outside code that can't be had): file access and
// system information for code that may run in a browser. Here it always runs as an application,
// so every call goes straight to the JVM.
package com.lanvebex.catweb.tools.browser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class BrowserServices {
    private static final BrowserServices s_Instance = new BrowserServices();

    public static BrowserServices get() {
        return s_Instance;
    }

    public static String getOSName() {
        return System.getProperty("os.name");
    }

    public File getFile(String p_Path) {
        return new File(p_Path);
    }

    public FileInputStream newFileInputStream(File p_File) throws FileNotFoundException {
        return new FileInputStream(p_File);
    }

    public FileOutputStream newFileOutputStream(File p_File) throws FileNotFoundException {
        return new FileOutputStream(p_File);
    }

    /** The JVM's live system properties: what the caller puts in becomes a system property. */
    public Properties getSystemProperties() {
        return System.getProperties();
    }

    public String getSystemProperty(String p_Key) {
        return System.getProperty(p_Key);
    }

    /** The DNS domain of this host (its full name less the first label), or "" if it has none. */
    public String getLocalDomainName() {
        try {
            String l_Name = InetAddress.getLocalHost().getCanonicalHostName();
            int l_Dot = l_Name.indexOf('.');
            return (l_Dot < 0 || Character.isDigit(l_Name.charAt(0))) ? "" : l_Name.substring(l_Dot + 1);
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
