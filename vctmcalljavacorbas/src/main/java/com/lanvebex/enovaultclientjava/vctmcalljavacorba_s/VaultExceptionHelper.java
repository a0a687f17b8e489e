/*
 * Marshals VaultException: write puts the repository id, the entry count and then each
 * VaultORBError in turn, and read skips the id and rebuilds the array in the same order. type()
 * describes the exception as one member, error_stack, a sequence of VaultORBError, and is built
 * once under a lock.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Helper for IDL exception "VaultException"

public class VaultExceptionHelper
{
	private static org.omg.CORBA.TypeCode _type;

	public static void insert(org.omg.CORBA.Any a, VaultException that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static VaultException extract(org.omg.CORBA.Any a)
	{
		// extract goes through read, so the Any's stream must begin with the repository id, which
		// insert puts there through write.
		return read(a.create_input_stream());
	}

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (null == _type)
		{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_type = orb.create_exception_tc(id(), "VaultException", new org.omg.CORBA.StructMember[] {
				new org.omg.CORBA.StructMember("error_stack", orb.create_sequence_tc(0, VaultORBErrorHelper.type()), null) });
		}
		return _type;
	}

	public static String id()
	{
		return "IDL:VaultException:1.0";
	}

	/** The repository id comes first, as for every user exception on the wire. */
	public static VaultException read(org.omg.CORBA.portable.InputStream in)
	{
		in.read_string();
		VaultORBError[] stack = new VaultORBError[in.read_ulong()];
		for (int i = 0; i < stack.length; i++)
			stack[i] = VaultORBErrorHelper.read(in);
		return new VaultException(stack);
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, VaultException value)
	{
		out.write_string(id());
		// error_stack must not be null here, because its length is written before any entry.
		out.write_ulong(value.error_stack.length);
		for (int i = 0; i < value.error_stack.length; i++)
			VaultORBErrorHelper.write(out, value.error_stack[i]);
	}
}
