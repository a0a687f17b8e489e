package com.lanvebex.enovaultclientjava.clienttests;

import com.lanvebex.enovaultclientjava.jnivault.OID;
import com.lanvebex.enovaultclientjava.vaultserverstub.VaultServerStub;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerTokenProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The vault server stand-in of the tests, one for the test JVM: started in this process on
 * 127.0.0.1 and free ports, on a store in a new folder whose path has a space. The stand-in's
 * settings are its shipped VaultServer.properties, the client's the shipped VaultClient.properties,
 * each written to that folder with the test's ports and found there through
 * VaultServer_/VaultClient_PropertiesFilePath (the client reads its settings once per JVM).
 */
public final class StandIn
{
  public static final String HOST = "127.0.0.1";
  public static final String TM   = "VaultTM1";

  private static File s_Dir;
  private static int s_Port;
  private static int s_HttpPort;
  private static VaultServerStub s_Server;

  private StandIn()
  {
  }

  public static synchronized VaultServerStub start() throws Exception
  {
    if (null != s_Server) return s_Server;
    s_Dir = Files.createTempDirectory("vault stand-in ").toFile();
    s_Port = freePort();
    s_HttpPort = freePort();

    Properties l_Server = shipped("VaultServer.properties");
    l_Server.setProperty("VaultServer_DaemonPort", String.valueOf(s_Port));
    l_Server.setProperty("VaultServer_HTTPPort", String.valueOf(s_HttpPort));
    l_Server.setProperty("VaultServer_StoreDir", new File(s_Dir, "vault store").getPath());
    write(l_Server, "VaultServer.properties");

    Properties l_Client = shipped("VaultClient.properties");
    for (String l_Key : l_Client.stringPropertyNames())
    {
      if (l_Key.endsWith("VaultServerPort")) l_Client.setProperty(l_Key, String.valueOf(s_Port));
      if (l_Key.endsWith("HTTPServerPort")) l_Client.setProperty(l_Key, String.valueOf(s_HttpPort));
    }
    write(l_Client, "VaultClient.properties");

    s_Server = new VaultServerStub(null);
    s_Server.start();
    return s_Server;
  }

  /** Stops the stand-in and starts it again on the same ports and store. */
  public static synchronized VaultServerStub restart() throws Exception
  {
    s_Server.stop();
    s_Server = new VaultServerStub(null);
    s_Server.start();
    return s_Server;
  }

  public static VaultServerStub server()
  {
    return s_Server;
  }

  public static int port()
  {
    return s_Port;
  }

  public static int httpPort()
  {
    return s_HttpPort;
  }

  /** The folder of the settings files (and of the store). */
  public static File dir()
  {
    return s_Dir;
  }

  /** The stand-in's settings file, which IVSAdmin/reloadProperties reads again. */
  public static File serverSettings()
  {
    return new File(s_Dir, "VaultServer.properties");
  }

  private static Properties shipped(String p_Name) throws Exception
  {
    Properties l_Props = new Properties();
    try (InputStream l_In = StandIn.class.getClassLoader().getResourceAsStream(p_Name))
    {
      l_Props.load(l_In);
    }
    return l_Props;
  }

  private static void write(Properties p_Props, String p_Name) throws Exception
  {
    try (OutputStream l_Out = new FileOutputStream(new File(s_Dir, p_Name)))
    {
      p_Props.store(l_Out, null);
    }
    String l_Mode = p_Name.startsWith("VaultServer") ? "VaultServer" : "VaultClient";
    System.setProperty(l_Mode + "_PropertiesFilePath", s_Dir.getPath());
    System.setProperty(l_Mode + "_PropertiesFileName", p_Name);
  }

  private static int freePort() throws Exception
  {
    try (ServerSocket l_Socket = new ServerSocket(0))
    {
      return l_Socket.getLocalPort();
    }
  }

  /** The transaction master's vault session on the stand-in. */
  public static ENOVIVaultSession master() throws ENOVIVaultError
  {
    return ENOVIVaultSessionFactory.getVaultSession(TM, HOST, s_Port, true);
  }

  /** A new OId (a user session, a context, a document). */
  public static byte[] oid()
  {
    byte[] l_OId = new byte[16];
    OID.getOID(l_OId);
    return l_OId;
  }

  /** A dispatcher token naming the stand-in's transaction master, a vault session and a context. */
  public static ServerTokenProvider provider(byte[] p_SessionOId, byte[] p_CtxOId)
  {
    ServerToken l_Token = new ServerToken(TM, HOST, s_Port, p_SessionOId, p_CtxOId);
    return () -> l_Token;
  }

  /** Content for the jobs that need some: written over the protocol in use. */
  public static void write(ENOVIVaultDocument p_Document, byte[] p_Data) throws ENOVIVaultError
  {
    p_Document.openWrite(0, false);
    p_Document.write(p_Data);
    p_Document.close();
  }

  /** The code of the ENOVIVaultError the call ends in; fails when it ends otherwise. */
  public static int errorCode(Call p_Call) throws Exception
  {
    try
    {
      p_Call.run();
    }
    catch (ENOVIVaultError e)
    {
      return e.getCode();
    }
    throw new AssertionError("no ENOVIVaultError");
  }

  public interface Call
  {
    void run() throws Exception;
  }
}
