/*
 * Wraps a java.sql.Timestamp for the vault client, adding comparisons, a GMT conversion and a
 * process-wide switch for sub-second precision. The static flag is read only by the two
 * constructors, which valueOf also uses, so toggling it affects timestamps built afterwards and
 * leaves existing ones unchanged.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.sql.Timestamp;
import java.util.TimeZone;

public class VaultTimestamp 
{
	//
	// --- Attributes ---------------------------------------------------------
	//
	protected static boolean _bvIsMilliSecPrec = true;
	
	protected Timestamp _dvTimestamp = null;
	
	
	//
	// --- Functions ----------------------------------------------------------
	//
	
	public VaultTimestamp(long inTime)
	{
        VaultTrace.beginMethod ("VaultTimestamp::VaultTimestamp(long)");
        try{
			this._dvTimestamp = null;

			this._dvTimestamp = new Timestamp(inTime);
			// Timestamp(long) keeps the milliseconds in its nanos field, so clearing it truncates
			// to whole seconds: 1500 gives getTime() 1000.
			if (false==_bvIsMilliSecPrec) this._dvTimestamp.setNanos(0);
        }
        finally{
            VaultTrace.endMethod ("VaultTimestamp::VaultTimestamp(long)");
        }
	}
	
	public VaultTimestamp(Timestamp inTimestamp)
	{
        VaultTrace.beginMethod ("VaultTimestamp::VaultTimestamp(Timestamp)");
			// Keeps the caller's object; with precision off, a copy of it whose fraction is cleared,
			// so the caller's Timestamp keeps its own.
			this._dvTimestamp = (false==_bvIsMilliSecPrec) ? (Timestamp)inTimestamp.clone() : inTimestamp;
			if (false==_bvIsMilliSecPrec) this._dvTimestamp.setNanos(0);
        VaultTrace.endMethod ("VaultTimestamp::VaultTimestamp(Timestamp)");
	}
	
	public boolean after(VaultTimestamp inTimestamp)
	{
		return this._dvTimestamp.after(inTimestamp._dvTimestamp);
	}
	
	public boolean before(VaultTimestamp inTimestamp)
	{
		return this._dvTimestamp.before(inTimestamp._dvTimestamp);
	}
	
	public boolean equals(Object inTimestamp)
	{
		// Compares through Timestamp, so nanoseconds count; false for null or any other type.
		return (inTimestamp instanceof VaultTimestamp) && this._dvTimestamp.equals(((VaultTimestamp)inTimestamp)._dvTimestamp);
	}
	
	public int hashCode()
	{
		return this._dvTimestamp.hashCode();
	}
	
	public long getTime()
	{
		return this._dvTimestamp.getTime();
	}

	/**
	 * The offset includes daylight saving at this time: at +1 h, 3 600 000 gives 0.
	 */
	public long getGMTTime()
	{
		// offset of the local time zone from GMT at this time, in milliseconds
		int GMTZoneOffset = TimeZone.getDefault().getOffset(this._dvTimestamp.getTime());
		return this._dvTimestamp.getTime() - GMTZoneOffset;
	}

	public int getNanos()
	{
		return  this._dvTimestamp.getNanos();
	}
	
	/**
	 * Writes straight to the wrapped Timestamp regardless of the precision flag.
	 */
	public void setNanos(int inNanos)
	{
		this._dvTimestamp.setNanos(inNanos);
	}
	
	/**
	 * Returns the wrapped object itself, so changes through it show in this instance and, with
	 * precision on, in the Timestamp passed to the constructor.
	 */
	public Timestamp toTimestamp()
	{
		return this._dvTimestamp;
	}
	
	public String toString()
	{
		return this._dvTimestamp.toString();
	}
	
	public static VaultTimestamp valueOf(String s)
	{
		// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
		// IllegalArgumentException otherwise.
		return new VaultTimestamp(Timestamp.valueOf(s));
	}
	
	public static void enableMilliSecPrec()
	{
		_bvIsMilliSecPrec = true;
		VaultTrace.println ("  Millisecond precision enabled.");
		return;
	}
	
	public static void disableMilliSecPrec()
	{
		_bvIsMilliSecPrec = false;
		VaultTrace.println ("  Millisecond precision disabled.");
		return;
	}
	
	public static boolean isMilliSecPrec()
	{
		return _bvIsMilliSecPrec;
	}
	
//============================================================================
//                        End of VaultTimestamp.java
//============================================================================
}
