/*
 * Dispatches IVCTMCall requests on the server through the dynamic skeleton interface. The ORB
 * calls invoke with each incoming request, and _invoke matches the operation name. It then builds
 * a typed argument list so the request can unmarshal the string and octet-sequence inputs, and
 * calls the abstract method a subclass implements. Last, it writes either the return value or a
 * VaultException back into the request. Both operations take the same two inputs and differ only
 * in the holder used for the result.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

import org.omg.CORBA.ServerRequest;

// Generated from IDL interface "IVCTMCall"

public abstract class _IVCTMCallSkeleton
	extends org.omg.CORBA.DynamicImplementation
{
	protected _IVCTMCallSkeleton() {}

	/**
	 * The repository IDs come from the stub's shared _interfaces array, so client and server
	 * report the same interface identity.
	 */
	public String[] _ids() { return _IVCTMCallStub._interfaces; }

	public void invoke(ServerRequest _request)
	{
		_invoke(_request,this);
	}

	// Invoke -- static function which invokes methods of impl on request
	public static void _invoke(ServerRequest _request, _IVCTMCallSkeleton _impl) {

		String _opName = _request.op_name();
		_impl._orb().create_any();
		org.omg.CORBA.Any _result = null;

		// Each branch declares its two IN parameters before calling params, because the request
		// fills the Any values in place; after params returns, _argFieldTag and _argData.value
		// hold the caller's data.
		if (_opName.equals("getUserSession")) {  

			_result = _impl._orb().create_any();
			org.omg.CORBA.NVList arglist = _impl._orb().create_list(2);
			org.omg.CORBA.Any _argFieldTag = _impl._orb().create_any();
		 	_argFieldTag.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
			arglist.add_value( null, _argFieldTag, org.omg.CORBA.ARG_IN.value);
			org.omg.CORBA.Any _argData__ = _impl._orb().create_any();
			ListOfoctetHolder _argData = new ListOfoctetHolder();
			_argData__.insert_Streamable(_argData);
			arglist.add_value(null, _argData__, org.omg.CORBA.ARG_IN.value);


			_request.params(arglist);
			try {
				ListOfoctetHolder tmp = new ListOfoctetHolder();
				_result.insert_Streamable(tmp);
				_request.result(_result);
				tmp.value = _impl.getUserSession(_argFieldTag.extract_string(), _argData.value);
				_result.insert_Streamable(tmp);
				_request.result(_result);
			} catch (com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException _e) {
				VaultExceptionHelper.insert(_result,_e);
				_request.except(_result);
			}
			return;
		} 
		else if (_opName.equals("sendBuffer")) {  

			_result = _impl._orb().create_any();
			org.omg.CORBA.NVList arglist = _impl._orb().create_list(2);
			org.omg.CORBA.Any _argFieldTag = _impl._orb().create_any();
		 	_argFieldTag.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
			arglist.add_value( null, _argFieldTag, org.omg.CORBA.ARG_IN.value);
			org.omg.CORBA.Any _argData__ = _impl._orb().create_any();
			ListOfoctetHolder _argData = new ListOfoctetHolder();
			_argData__.insert_Streamable(_argData);
			arglist.add_value(null, _argData__, org.omg.CORBA.ARG_IN.value);


			_request.params(arglist);
			try {
				VaultOutBufferHolder tmp = new VaultOutBufferHolder();
				_result.insert_Streamable(tmp);
				_request.result(_result);
				tmp.value = _impl.sendBuffer(_argFieldTag.extract_string(), _argData.value);
				_result.insert_Streamable(tmp);
				_request.result(_result);
			} catch (com.lanvebex.enovaultclientjava.vctmcalljavacorba_s.VaultException _e) {
				VaultExceptionHelper.insert(_result,_e);
				_request.except(_result);
			}
			return;
		} 
		else {
			// Any operation name other than the two above fails with BAD_OPERATION and completion
			// status COMPLETED_MAYBE.
			throw new org.omg.CORBA.BAD_OPERATION(0,org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
	}

	public abstract byte[] getUserSession(String aField, byte[] aData)
		throws VaultException;

	public abstract VaultOutBuffer sendBuffer(String aField, byte[] aData)
		throws VaultException;

}
