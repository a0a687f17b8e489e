package com.lanvebex.enovaultclientjava.vdk0vaultclient;

/**
 * The read and write vault servers of an alias: server name (the bind marker), host and daemon
 * port of each. init reads them from the client properties:
 *   VaultClient_<alias>_ReadVaultServerName,  VaultClient_<alias>_WriteVaultServerName,
 *   VaultClient_<alias>_ReadVaultServerHost,  VaultClient_<alias>_WriteVaultServerHost,
 *   VaultClient_<alias>_ReadVaultServerPort,  VaultClient_<alias>_WriteVaultServerPort.
 * An alias is known when both server names are set. A missing host is "localhost", a missing
 * port the default daemon port 1570.
 */
public class VaultLocator
{
  public static final int DEFAULT_DAEMON_PORT = 1570;

  protected String _AliasName = null;
  protected String _ReadName  = null;
  protected String _ReadHost  = null;
  protected int    _ReadPort  = DEFAULT_DAEMON_PORT;
  protected String _WriteName = null;
  protected String _WriteHost = null;
  protected int    _WritePort = DEFAULT_DAEMON_PORT;

  public VaultLocator()
  {
  }

  public VaultLocator(String iAliasName, String iReadName, String iReadHost, int iReadPort,
                      String iWriteName, String iWriteHost, int iWritePort)
  {
    _AliasName = iAliasName;
    _ReadName  = iReadName;
    _ReadHost  = iReadHost;
    _ReadPort  = iReadPort;
    _WriteName = iWriteName;
    _WriteHost = iWriteHost;
    _WritePort = iWritePort;
  }

  /**
   * Reads the servers of iAliasName from iProperties. Returns false, leaving the names null, when
   * the alias is unknown (no properties, or a server name missing).
   */
  public boolean init(String iAliasName, VaultProperties iProperties)
  {
    VaultTrace.beginMethod("VaultLocator::init(String, VaultProperties)");
    try
    {
      _AliasName = iAliasName;
      if (null == iAliasName || null == iProperties) return false;

      String l_Prefix = "VaultClient_" + iAliasName + "_";
      String l_ReadName  = iProperties.getProperty(l_Prefix + "ReadVaultServerName");
      String l_WriteName = iProperties.getProperty(l_Prefix + "WriteVaultServerName");
      if (null == l_ReadName || null == l_WriteName)
      {
        VaultTrace.println("  WARNING: unknown vault alias: <" + iAliasName + ">");
        return false;
      }
      _ReadName  = l_ReadName;
      _WriteName = l_WriteName;
      _ReadHost  = getHost(iProperties, l_Prefix + "ReadVaultServerHost");
      _WriteHost = getHost(iProperties, l_Prefix + "WriteVaultServerHost");
      _ReadPort  = getPort(iProperties, l_Prefix + "ReadVaultServerPort");
      _WritePort = getPort(iProperties, l_Prefix + "WriteVaultServerPort");
      VaultTrace.println("  Read : <" + _ReadName + "> <" + _ReadHost + "> <" + _ReadPort + ">");
      VaultTrace.println("  Write: <" + _WriteName + "> <" + _WriteHost + "> <" + _WritePort + ">");
      return true;
    }
    finally
    {
      VaultTrace.endMethod("VaultLocator::init(String, VaultProperties)");
    }
  }

  private static String getHost(VaultProperties iProperties, String iKey)
  {
    String l_Host = iProperties.getProperty(iKey);
    return (null == l_Host) ? "localhost" : l_Host;
  }

  private static int getPort(VaultProperties iProperties, String iKey)
  {
    String l_Port = iProperties.getProperty(iKey);
    return (null == l_Port) ? DEFAULT_DAEMON_PORT : Integer.parseInt(l_Port);
  }

  public String getReadName()  { return _ReadName; }
  public String getReadHost()  { return _ReadHost; }
  public int    getReadPort()  { return _ReadPort; }
  public String getWriteName() { return _WriteName; }
  public String getWriteHost() { return _WriteHost; }
  public int    getWritePort() { return _WritePort; }
}
