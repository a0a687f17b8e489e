package com.lanvebex.enovaultclientjava.vaultserverstub;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.ListOfoctetHolder;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultExceptionHelper;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBufferHolder;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.VaultTrace;

import org.omg.CORBA.ServerRequest;

/**
 * Stand-in for the vault server object, which can't be had: the server side of the IDL interface
 * IVSCommunication, built the way vctmcalljavacorbas' _IVCTMCallSkeleton is built (dynamic skeleton). Its four
 * operations (sendBuffer, sendCommitBuffer, sendHPBuffer, sendLPBuffer) each take the request
 * string and an octet sequence and return a VaultOutBuffer or raise VaultException; all four go to
 * the same request handler. One servant is connected for each vault server name served.
 */
public class VaultServerServant extends org.omg.CORBA.DynamicImplementation
{
  protected static final String[] _interfaces = {"IDL:IVSCommunication:1.0"};

  protected VaultRequestHandler m_Handler;

  public VaultServerServant(VaultRequestHandler p_Handler)
  {
    m_Handler = p_Handler;
  }

  public String[] _ids()
  {
    return _interfaces;
  }

  public void invoke(ServerRequest _request)
  {
    String l_OpName = _request.op_name();
    VaultTrace.beginMethod("VaultServerServant::invoke " + l_OpName);
    try
    {
      if (!l_OpName.equals("sendBuffer") && !l_OpName.equals("sendCommitBuffer")
          && !l_OpName.equals("sendHPBuffer") && !l_OpName.equals("sendLPBuffer"))
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

      org.omg.CORBA.NVList l_Args = _orb().create_list(2);
      org.omg.CORBA.Any l_Header = _orb().create_any();
      l_Header.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
      l_Args.add_value(null, l_Header, org.omg.CORBA.ARG_IN.value);
      org.omg.CORBA.Any l_Data__ = _orb().create_any();
      ListOfoctetHolder l_Data = new ListOfoctetHolder();
      l_Data__.insert_Streamable(l_Data);
      l_Args.add_value(null, l_Data__, org.omg.CORBA.ARG_IN.value);
      // params fills l_Header and l_Data from the request
      _request.params(l_Args);

      org.omg.CORBA.Any l_Result = _orb().create_any();
      try
      {
        l_Result.insert_Streamable(new VaultOutBufferHolder(m_Handler.handle(l_Header.extract_string(), l_Data.value)));
        _request.result(l_Result);
      }
      catch (VaultException e)
      {
        VaultExceptionHelper.insert(l_Result, e);
        _request.except(l_Result);
      }
    }
    finally
    {
      VaultTrace.endMethod("VaultServerServant::invoke " + l_OpName);
    }
  }
}
