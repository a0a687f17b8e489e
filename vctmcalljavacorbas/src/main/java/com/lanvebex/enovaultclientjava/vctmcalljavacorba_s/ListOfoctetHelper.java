/*
 * Marshals the IDL sequence<octet> typedef as a Java byte array: write puts the length as an
 * unsigned long and then the octets, and read reverses that into a new array of exactly that
 * length. type() builds the alias TypeCode once, under a lock, and reuses it.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Helper for IDL typedef "ListOfoctet" (sequence<octet>)

public class ListOfoctetHelper
{
	private static org.omg.CORBA.TypeCode _type;

	public static void insert(org.omg.CORBA.Any a, byte[] that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		// Reading the written bytes back leaves the Any holding the value together with its
		// TypeCode.
		a.read_value(out.create_input_stream(), type());
	}

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (null == _type)
		{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_type = orb.create_alias_tc("IDL:ListOfoctet:1.0", "ListOfoctet",
				orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)));
		}
		return _type;
	}

	public static byte[] read(org.omg.CORBA.portable.InputStream in)
	{
		byte[] value = new byte[in.read_ulong()];
		in.read_octet_array(value, 0, value.length);
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, byte[] value)
	{
		out.write_ulong(value.length);
		out.write_octet_array(value, 0, value.length);
	}
}
