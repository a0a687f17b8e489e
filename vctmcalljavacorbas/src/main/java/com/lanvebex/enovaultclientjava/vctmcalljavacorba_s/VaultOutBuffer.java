/*
 * Result struct of the IVSCommunication send operations: one string field and one byte array, set
 * through the constructor or directly.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

// Generated from IDL struct "VaultOutBuffer"

public final class VaultOutBuffer implements org.omg.CORBA.portable.IDLEntity
{
	public String outHeaderAndParamAndRC;
	public byte[] outBlob;

	public VaultOutBuffer() {}

	public VaultOutBuffer(String outHeaderAndParamAndRC, byte[] outBlob)
	{
		this.outHeaderAndParamAndRC = outHeaderAndParamAndRC;
		this.outBlob = outBlob;
	}
}
