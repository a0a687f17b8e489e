/*
 * Client-side CORBA stub that calls four remote buffer operations on an IVSCommunication object
 * through the Dynamic Invocation Interface. Each method builds a Request named after the operation
 * and declares VaultException as a possible user exception. It then marshals a ticket string and
 * an octet sequence as in-arguments, binds a holder to the return value, invokes synchronously,
 * and inspects the request's environment for a reported exception. The four methods differ only in
 * the operation name sent, and _ids supplies the repository id that ObjectImpl reports for this
 * stub.
 */
package com.lanvebex.enovaultclientjava.vaultjavacorba_c;

import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.ListOfoctetHelper;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultExceptionHelper;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBuffer;
import com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultOutBufferHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.ObjectImpl;

public class _IVSCommunicationStub
        extends ObjectImpl
        implements IVSCommunication
{
    public VaultOutBuffer sendBuffer( String uValidationTicket, byte[] aListDataItem)
        throws VaultException
    {
        org.omg.CORBA.Request _request = this._request("sendBuffer");
        // Declaring the exception's type code lets the ORB match a VaultException reply, which the
        // check after invoke relies on to tell it apart from other user exceptions.
        _request.exceptions().add(VaultExceptionHelper.type());
        _request.add_in_arg().insert_string(uValidationTicket);
        // Arguments are marshalled in the order they are added, so the ticket must precede the
        // byte list to match the remote signature.
        ListOfoctetHelper.insert(_request.add_in_arg(), aListDataItem);

        org.omg.CORBA.Any _result = _request.return_value();
        VaultOutBufferHolder ret = new VaultOutBufferHolder();
        // The holder is inserted before invoke so the reply value is unmarshalled into ret, which
        // means ret.value holds the result only after invoke returns.
        _result.insert_Streamable(ret);
        _request.invoke();
        // The dynamic request records exceptions in its environment instead of throwing them from
        // invoke, so they are checked here by hand.
        if (_request.env()!= null && _request.env().exception() != null)
        {
            Exception _ex = _request.env().exception();
            if (_ex instanceof UnknownUserException)
            {
                UnknownUserException _userEx = (UnknownUserException) _ex;
                // A user exception whose type code equals VaultException's is extracted and
                // rethrown as the declared checked exception, and any other user exception type is
                // turned into MARSHAL with the original's text.
                if (_userEx.except.type().equal(VaultExceptionHelper.type()))
                    throw VaultExceptionHelper.extract(_userEx.except);
                else
                    throw new MARSHAL(_ex.toString());
            }
        }
        return ret.value;

    }

    public VaultOutBuffer sendCommitBuffer( String uValidationTicket, byte[] aListDataItem)
        throws VaultException
    {
        // Same request, invoke and exception flow as sendBuffer, differing only in the operation
        // name "sendCommitBuffer".
        org.omg.CORBA.Request _request = this._request("sendCommitBuffer");
        _request.exceptions().add(VaultExceptionHelper.type());
        _request.add_in_arg().insert_string(uValidationTicket);
        ListOfoctetHelper.insert(_request.add_in_arg(), aListDataItem);

        org.omg.CORBA.Any _result = _request.return_value();
        VaultOutBufferHolder ret = new VaultOutBufferHolder();
        _result.insert_Streamable(ret);
        _request.invoke();
        if (_request.env()!= null && _request.env().exception() != null)
        {
            Exception _ex = _request.env().exception();
            if (_ex instanceof UnknownUserException)
            {
                UnknownUserException _userEx = (UnknownUserException) _ex;
                if (_userEx.except.type().equal(VaultExceptionHelper.type()))
                    throw VaultExceptionHelper.extract(_userEx.except);
                else
                    throw new MARSHAL(_ex.toString());
            }
        }
        return ret.value;

    }

    public VaultOutBuffer sendHPBuffer(String uValidationTicket, byte[] aListDataItem)
        throws VaultException
    {
        // Same flow as sendBuffer, sent under the operation name "sendHPBuffer".
        org.omg.CORBA.Request _request = this._request("sendHPBuffer");
        _request.exceptions().add(VaultExceptionHelper.type());
        _request.add_in_arg().insert_string(uValidationTicket);
        ListOfoctetHelper.insert(_request.add_in_arg(), aListDataItem);

        org.omg.CORBA.Any _result = _request.return_value();
        VaultOutBufferHolder ret = new VaultOutBufferHolder();
        _result.insert_Streamable(ret);
        _request.invoke();
        if (_request.env()!= null && _request.env().exception() != null)
        {
            Exception _ex = _request.env().exception();
            if (_ex instanceof UnknownUserException)
            {
                UnknownUserException _userEx = (UnknownUserException) _ex;
                if (_userEx.except.type().equal(VaultExceptionHelper.type()))
                    throw VaultExceptionHelper.extract(_userEx.except);
                else
                    throw new MARSHAL(_ex.toString());
            }
        }
        return ret.value;
    }

    public VaultOutBuffer sendLPBuffer( String uValidationTicket, byte[] aListDataItem)
        throws VaultException
    {
        // Same flow as sendBuffer, sent under the operation name "sendLPBuffer".
        org.omg.CORBA.Request _request = this._request("sendLPBuffer");
        _request.exceptions().add(VaultExceptionHelper.type());
        _request.add_in_arg().insert_string(uValidationTicket);
        ListOfoctetHelper.insert(_request.add_in_arg(), aListDataItem);

        org.omg.CORBA.Any _result = _request.return_value();
        VaultOutBufferHolder ret = new VaultOutBufferHolder();
        _result.insert_Streamable(ret);
        _request.invoke();
        if (_request.env()!= null && _request.env().exception() != null)
        {
            Exception _ex = _request.env().exception();
            if (_ex instanceof UnknownUserException)
            {
                UnknownUserException _userEx = (UnknownUserException) _ex;
                if (_userEx.except.type().equal(VaultExceptionHelper.type()))
                    throw VaultExceptionHelper.extract(_userEx.except);
                else
                    throw new MARSHAL(_ex.toString());
            }
        }
        return ret.value;
    }

    /**
     * Single repository id returned by _ids for this stub's interface type.
     */
    public static final String[] _interfaces = {"IDL:IVSCommunication:1.0"
    };

    public String[] _ids()
    {
        return _interfaces;
    }

    public Object _deref()
    {
        // Always returns null rather than a dereferenced object.
        return null;
    }

}
