/*
 * Holder for a ListOfoctet parameter passed out or in and out; reading, writing and the TypeCode
 * all go through ListOfoctetHelper.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Holder for IDL typedef "ListOfoctet"

public final class ListOfoctetHolder implements org.omg.CORBA.portable.Streamable
{
	public byte[] value;

	public ListOfoctetHolder() {}

	public ListOfoctetHolder(byte[] initial) { value = initial; }

	public void _read(org.omg.CORBA.portable.InputStream in) { value = ListOfoctetHelper.read(in); }

	public void _write(org.omg.CORBA.portable.OutputStream out) { ListOfoctetHelper.write(out, value); }

	public org.omg.CORBA.TypeCode _type() { return ListOfoctetHelper.type(); }
}
