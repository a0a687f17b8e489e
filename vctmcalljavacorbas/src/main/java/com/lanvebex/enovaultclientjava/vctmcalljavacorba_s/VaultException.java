/*
 * CORBA user exception that carries a stack of VaultORBError entries; both constructors pass
 * VaultExceptionHelper's repository id to the superclass.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL exception "VaultException"

public final class VaultException extends org.omg.CORBA.UserException
{
	public VaultORBError[] error_stack;

	public VaultException()
	{
		super(VaultExceptionHelper.id());
	}

	public VaultException(VaultORBError[] error_stack)
	{
		super(VaultExceptionHelper.id());
		this.error_stack = error_stack;
	}
}
