/*
 * Lets a VaultOutBuffer travel as a CORBA out or inout parameter. The three Streamable methods
 * fill or send value through VaultOutBufferHelper, so value must hold a struct before _write is
 * called.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Holder for IDL struct "VaultOutBuffer"

public final class VaultOutBufferHolder implements org.omg.CORBA.portable.Streamable
{
	public VaultOutBuffer value;

	public VaultOutBufferHolder() {}

	public VaultOutBufferHolder(VaultOutBuffer initial) { value = initial; }

	public void _read(org.omg.CORBA.portable.InputStream in) { value = VaultOutBufferHelper.read(in); }

	public void _write(org.omg.CORBA.portable.OutputStream out) { VaultOutBufferHelper.write(out, value); }

	public org.omg.CORBA.TypeCode _type() { return VaultOutBufferHelper.type(); }
}
