/*
 * IDL struct for one vault error: a message and an int code; the no-argument constructor leaves
 * them null and zero.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL struct "VaultORBError"

public final class VaultORBError implements org.omg.CORBA.portable.IDLEntity
{
	public String full_message;
	public int error_code;

	public VaultORBError() {}

	public VaultORBError(String full_message, int error_code)
	{
		this.full_message = full_message;
		this.error_code = error_code;
	}
}
