/*
 * Client proxy for IVCTMCall that uses the dynamic invocation interface. Each method builds a
 * Request by operation name and registers VaultException as the user exception it may raise. It
 * then adds the string and octet-sequence inputs, binds a holder to the return Any, and invokes
 * synchronously. After the call the holder carries the decoded result, or the method rethrows the
 * reported exception.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL interface "IVCTMCall"

public class _IVCTMCallStub extends org.omg.CORBA.portable.ObjectImpl
	implements com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.IVCTMCall
{
	public byte[] getUserSession(String aField, byte[] aData)
		throws com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException
	{
		org.omg.CORBA.Request _request;
		_request = _request("getUserSession");
		_request.exceptions().add(com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultExceptionHelper.type());
		_request.add_in_arg().insert_string(aField);
		ListOfoctetHelper.insert(_request.add_in_arg(),aData);

		// Placing the holder into the return Any before invoke gives the request the result type
		// to unmarshal into, so _returnValue.value is read directly once invoke returns.
		org.omg.CORBA.Any _result = _request.return_value();
		ListOfoctetHolder _returnValue =  new ListOfoctetHolder();
		_result.insert_Streamable(_returnValue);
		_request.invoke();

	    if (_request.env() != null && _request.env().exception() != null) {
	        java.lang.Exception _ex = _request.env().exception();
	        // A user exception arrives wrapped as UnknownUserException; its Any is compared by
	        // TypeCode to VaultException, a match is extracted and thrown as that type, and any
	        // other user exception becomes MARSHAL.
	        if (_ex instanceof org.omg.CORBA.UnknownUserException) {
	            org.omg.CORBA.UnknownUserException ex = (org.omg.CORBA.UnknownUserException) _ex;

				if (ex.except.type().equal(VaultExceptionHelper.type())) {
					throw VaultExceptionHelper.extract(ex.except);
				}
				else {
				    throw new org.omg.CORBA.MARSHAL(_ex.toString());
				}
			}
	    }
		return _returnValue.value;
	}

	public VaultOutBuffer sendBuffer(String aField, byte[] aData)
		throws com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException
	{
		org.omg.CORBA.Request _request;
		_request = _request("sendBuffer");
		_request.exceptions().add(com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultExceptionHelper.type());
		_request.add_in_arg().insert_string(aField);
		ListOfoctetHelper.insert(_request.add_in_arg(),aData);

		org.omg.CORBA.Any _result = _request.return_value();
		VaultOutBufferHolder _returnValue =  new VaultOutBufferHolder();
		_result.insert_Streamable(_returnValue);
		_request.invoke();

	    if (_request.env() != null && _request.env().exception() != null) {
	        java.lang.Exception _ex = _request.env().exception();
	        if (_ex instanceof org.omg.CORBA.UnknownUserException) {
	            org.omg.CORBA.UnknownUserException ex = (org.omg.CORBA.UnknownUserException) _ex;

				if (ex.except.type().equal(VaultExceptionHelper.type())) {
					throw VaultExceptionHelper.extract(ex.except);
				}
				else {
				    throw new org.omg.CORBA.MARSHAL(_ex.toString());
				}
			}
	    }
		return _returnValue.value;
	}

	/**
	 * Repository ID of the interface, also returned by the server skeleton's _ids.
	 */
	public static final java.lang.String[] _interfaces = {
	    "IDL:IVCTMCall:1.0"
	};

	public String[] _ids() { return _interfaces; }

	public java.lang.Object _deref () 
	{
		return null;
	}
}
