package com.lanvebex.enovaultclientjava.vaultserverstub;

import IE.Iona.OrbixWeb._CORBA;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s._tie_IVCTMCall;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultProperties;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vault server and the transaction master, which can't be had: one program that
 * serves, on one host and daemon port, a vault server object (IVSCommunication) under "0:" + name
 * for each vault server name of its settings, all on one store, the transaction master (IVCTMCall)
 * under "IVCTM:" + its name, and the store's content files over plain HTTP GET.
 *
 * Settings: VaultServer.properties, read with VaultProperties in "server" mode (found through
 * VaultServer_PropertiesFilePath / VaultServer_PropertiesFileName, else on the class path), where
 * system properties and the program's key=value arguments override the file:
 *   VaultServer_Name, VaultServer_Name_<n>            the vault server names served (count, names)
 *   VaultServer_TransactionMasterName                 the transaction master's name
 *   VaultServer_HostName, VaultServer_DaemonPort      where it listens (127.0.0.1, 1570)
 *   VaultServer_HTTPPort                              the HTTP port (1580)
 *   VaultServer_StoreDir                              the store folder; a relative one is taken
 *                                                     from the settings file's folder
 *   VaultServer_WriteProtocol, VaultServer_WriteProtocol_<n>, VaultServer_ReadProtocol,
 *   VaultServer_ReadProtocol_<n>                      the protocols it supports (count, names)
 * IVSAdmin/reloadProperties reads the settings again; the protocols follow, the rest is read at
 * start.
 */
public class VaultServerStub
{
  protected Properties      m_Overrides;
  protected VaultProperties m_Properties;
  protected VaultStore      m_Store;
  protected HttpServer      m_Http;
  protected ExecutorService m_HttpThreads;
  protected CountDownLatch  m_Stopped = new CountDownLatch(1);

  /** p_Overrides: settings that win over the file's (the program's arguments, a test's ports). */
  public VaultServerStub(Properties p_Overrides) throws ENOVIVaultError
  {
    m_Overrides  = (null == p_Overrides) ? new Properties() : p_Overrides;
    m_Properties = new VaultProperties(null, null, "server");
    applyOverrides();
  }

  public String getSetting(String p_Key)
  {
    return m_Properties.getProperty(p_Key);
  }

  protected String getSetting(String p_Key, String p_Default)
  {
    String l_Value = getSetting(p_Key);
    return (null == l_Value) ? p_Default : l_Value;
  }

  /** IVSAdmin/reloadProperties: the settings file is read again. */
  public synchronized void reloadProperties() throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultServerStub::reloadProperties");
    try
    {
      m_Properties.reload(null, null, "server");
      applyOverrides();
    }
    finally
    {
      VaultTrace.endMethod("VaultServerStub::reloadProperties");
    }
  }

  protected void applyOverrides()
  {
    for (Enumeration<?> l_Keys = m_Overrides.propertyNames(); l_Keys.hasMoreElements();)
    {
      String l_Key = (String) l_Keys.nextElement();
      m_Properties.setProperty(l_Key, m_Overrides.getProperty(l_Key));
    }
  }

  /** The store folder of the settings. */
  public File getStoreDir()
  {
    File l_Dir = new File(getSetting("VaultServer_StoreDir", "vault store"));
    String l_Base = getSetting("VaultServer_PropertiesFilePath");
    return (l_Dir.isAbsolute() || null == l_Base) ? l_Dir : new File(l_Base, l_Dir.getPath()).toPath().normalize().toFile();
  }

  public VaultStore getStore()
  {
    return m_Store;
  }

  /** Opens the store and makes the servers findable. */
  public synchronized void start() throws ENOVIVaultError, IOException
  {
    VaultTrace.beginMethod("VaultServerStub::start");
    try
    {
      String l_Host = getSetting("VaultServer_HostName", "127.0.0.1");
      int l_Port = Integer.parseInt(getSetting("VaultServer_DaemonPort", "1570"));
      m_Store = new VaultStore(getStoreDir());
      VaultRequestHandler l_Handler = new VaultRequestHandler(this, m_Store);

      _CORBA.Orbix.listen(l_Host, l_Port);
      int l_Nb = Integer.parseInt(getSetting("VaultServer_Name", "0"));
      for (int i = 0; i < l_Nb; i++)
      {
        String l_Name = getSetting("VaultServer_Name_" + i);
        _CORBA.Orbix.connect(new VaultServerServant(l_Handler), "0:" + l_Name);
        VaultTrace.println("  vault server <" + l_Name + "> on " + l_Host + ":" + l_Port);
      }
      String l_TmName = getSetting("VaultServer_TransactionMasterName");
      if (null != l_TmName)
      {
        new _tie_IVCTMCall(new TransactionMasterStub(l_Handler), "IVCTM:" + l_TmName);
        VaultTrace.println("  transaction master <" + l_TmName + "> on " + l_Host + ":" + l_Port);
      }

      String l_HttpPort = getSetting("VaultServer_HTTPPort");
      if (null != l_HttpPort)
      {
        m_Http = HttpServer.create(new InetSocketAddress(l_Host, Integer.parseInt(l_HttpPort)), 0);
        m_Http.createContext("/", this::serveFile);
        m_HttpThreads = Executors.newCachedThreadPool();
        m_Http.setExecutor(m_HttpThreads);
        m_Http.start();
      }
    }
    finally
    {
      VaultTrace.endMethod("VaultServerStub::start");
    }
  }

  /** Ends the servers; the user sessions end with them, the store stays. */
  public synchronized void stop()
  {
    VaultTrace.beginMethod("VaultServerStub::stop");
    try
    {
      _CORBA.Orbix.shutdown();
      if (null != m_Http)
      {
        m_Http.stop(0);
        m_HttpThreads.shutdownNow();
        m_Http = null;
      }
      m_Stopped.countDown();
    }
    finally
    {
      VaultTrace.endMethod("VaultServerStub::stop");
    }
  }

  /** HTTP GET of a content file of the store: the URL path is the file's path. */
  protected void serveFile(HttpExchange p_Exchange) throws IOException
  {
    try
    {
      File l_File = new File(p_Exchange.getRequestURI().getPath());
      if (!"GET".equals(p_Exchange.getRequestMethod()) || !m_Store.holds(l_File))
      {
        p_Exchange.sendResponseHeaders(404, -1);
        return;
      }
      long l_Length = l_File.length();
      p_Exchange.sendResponseHeaders(200, (0 == l_Length) ? -1 : l_Length);
      try (OutputStream l_Out = p_Exchange.getResponseBody())
      {
        Files.copy(l_File.toPath(), l_Out);
      }
    }
    finally
    {
      p_Exchange.close();
    }
  }

  /** Arguments: key=value settings, e.g. VaultServer_DaemonPort=1570. */
  public static void main(String[] args) throws Exception
  {
    Properties l_Overrides = new Properties();
    for (String l_Arg : args)
    {
      int l_Eq = l_Arg.indexOf('=');
      if (l_Eq <= 0)
      {
        System.err.println("usage: VaultServerStub [VaultServer_<setting>=<value> ...]");
        System.exit(2);
      }
      l_Overrides.setProperty(l_Arg.substring(0, l_Eq), l_Arg.substring(l_Eq + 1));
    }
    VaultServerStub l_Server = new VaultServerStub(l_Overrides);
    Runtime.getRuntime().addShutdownHook(new Thread(l_Server::stop));
    l_Server.start();
    System.out.println("vault server stand-in ready on " + l_Server.getSetting("VaultServer_HostName") + ":"
                       + l_Server.getSetting("VaultServer_DaemonPort") + ", store <" + l_Server.getStoreDir() + ">");
    l_Server.m_Stopped.await();
  }
}
