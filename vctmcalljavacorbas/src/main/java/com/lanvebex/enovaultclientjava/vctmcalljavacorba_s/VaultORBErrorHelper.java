/*
 * Marshals VaultORBError as a string followed by a long, and builds its struct TypeCode once under
 * a lock.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Helper for IDL struct "VaultORBError"

public class VaultORBErrorHelper
{
	private static org.omg.CORBA.TypeCode _type;

	public static synchronized org.omg.CORBA.TypeCode type()
	{
		if (null == _type)
		{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_type = orb.create_struct_tc("IDL:VaultORBError:1.0", "VaultORBError", new org.omg.CORBA.StructMember[] {
				new org.omg.CORBA.StructMember("full_message", orb.create_string_tc(0), null),
				new org.omg.CORBA.StructMember("error_code", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null) });
		}
		return _type;
	}

	public static VaultORBError read(org.omg.CORBA.portable.InputStream in)
	{
		VaultORBError value = new VaultORBError();
		// The field order must match write and the TypeCode: message first, then code.
		value.full_message = in.read_string();
		value.error_code = in.read_long();
		return value;
	}

	public static void write(org.omg.CORBA.portable.OutputStream out, VaultORBError value)
	{
		out.write_string(value.full_message);
		out.write_long(value.error_code);
	}
}
