/*
 * Marshals the VaultOutBuffer struct for CORBA. read and write move its string field first and
 * then its octet sequence, in that fixed order on the stream. type builds the matching struct
 * TypeCode once. VaultOutBufferHolder sends its _read, _write and _type through these methods.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Helper for IDL struct "VaultOutBuffer"

public class VaultOutBufferHelper
{
	/**
	 * Cached TypeCode. It stays null until the first type() call, which builds it under the class
	 * lock so that concurrent callers share one instance.
	 */
	private static org.omg.CORBA.TypeCode _type;

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (null == _type)
		{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			// The members are listed in the same order that read and write use. A string_tc bound
			// of 0 means an unbounded string.
			_type = orb.create_struct_tc("IDL:VaultOutBuffer:1.0", "VaultOutBuffer", new org.omg.CORBA.StructMember[] {
				new org.omg.CORBA.StructMember("outHeaderAndParamAndRC", orb.create_string_tc(0), null),
				new org.omg.CORBA.StructMember("outBlob", ListOfoctetHelper.type(), null) });
		}
		return _type;
	}

	public static VaultOutBuffer read(org.omg.CORBA.portable.InputStream in)
	{
		VaultOutBuffer value = new VaultOutBuffer();
		value.outHeaderAndParamAndRC = in.read_string();
		value.outBlob = ListOfoctetHelper.read(in);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, VaultOutBuffer value)
	{
		out.write_string(value.outHeaderAndParamAndRC);
		ListOfoctetHelper.write(out, value.outBlob);
	}
}
