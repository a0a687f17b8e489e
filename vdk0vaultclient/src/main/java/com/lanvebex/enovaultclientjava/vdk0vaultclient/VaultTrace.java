package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The client's trace. Level 0 (the default) prints nothing; any higher level prints to
 * System.err. ENOVIVaultSessionFactory sets level 1 when the property VaultClient_Trace is "ON".
 * _ps is the trace as a stream, for stack traces; it drops everything while the trace is off.
 */
public class VaultTrace
{
  protected static int  _TraceLevel      = 0;

  /**
   * Set by the vault server, which handles its trace level itself; the client then leaves the
   * level alone.
   */
  public static boolean _IsInVaultServer = false;

  public static PrintStream _ps = new PrintStream(new OutputStream()
  {
    public void write(int b)
    {
      if (_TraceLevel > 0) System.err.write(b);
    }
  }, true);

  public static void setTraceLevel(int iTraceLevel)
  {
    _TraceLevel = iTraceLevel;
  }

  public static void beginMethod(String iMethodName)
  {
    println("BEGIN " + iMethodName);
  }

  public static void endMethod(String iMethodName)
  {
    println("END   " + iMethodName);
  }

  public static void print(String iText)
  {
    if (_TraceLevel > 0) _ps.print(iText);
  }

  public static void println(String iText)
  {
    if (_TraceLevel > 0) _ps.println(iText);
  }
}
