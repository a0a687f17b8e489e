/*
 * Builds 32-character hexadecimal identifiers from a per-process prefix and a per-instance
 * counter. The static initializer runs once and fills the shared 24-byte prefix from the local
 * IPv4 address, a random number and the start time in seconds. Each constructor call takes the
 * next value of a global counter under a lock. toString joins the prefix with that counter. getOId
 * wraps these steps into one call and traces the result.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class VAULTUUID
{
	/**
	 * Lock for the constructor, so that reading _US and incrementing it happen as one step across
	 * threads.
	 */
	private static Object _Mutex = new Object();
	/**
	 * Shared by all instances and written only by the static initializer: bytes 0-7 hold the
	 * address, 8-15 the random number and 16-23 the seconds, each as zero-padded ASCII hex.
	 */
	private static byte [] _CommonPart        = new byte[24] ;
	private static byte [] _SArray            ;
	private static byte [] _PIDArray          ;
	private static byte [] _NetworkAddressArray     ;
	/**
	 * Next counter value to hand out; it starts at 0 and rises by one for each instance.
	 */
	private static int     _US ;
	/**
	 * The eight ASCII hex digits of the counter value this instance received.
	 */
	protected byte []      _CurrentUS ;

	static
	{
		byte [] network_address = null;
            try
            {
                network_address = InetAddress.getLocalHost().getAddress() ;
            }
            catch(UnknownHostException uhe)
            {
                System.err.println("Fatal error: computer must have a ip adress to generate uuid ");
                System.exit(1);
            }
        //we will concat the 4 first bytes of the local IP address
        //in a long variable
        long mac_int = 0;
        long tmp_long = 0;
        tmp_long = network_address[0] & 0xFF;
        tmp_long <<= 24;
        mac_int += tmp_long;
        tmp_long = network_address[1] & 0xFF;
        tmp_long <<=16;
        mac_int += tmp_long;
        tmp_long = network_address[2] & 0xFF;
        tmp_long <<=8;
        mac_int += tmp_long;
        mac_int += network_address[3] & 0xFF;

        byte [] temp_array = new byte[8];
        // The buffer is prefilled with '0' and the hex digits are copied right-aligned, so a short
        // value such as "a0a0101" becomes "0a0a0101".
        byte zero_byte ="0".getBytes()[0];
        for(int i = 0;i<temp_array.length;i++) temp_array[i] = zero_byte;
        byte [] temp_array2 = Long.toString(mac_int,16).getBytes();
        System.arraycopy(temp_array2 ,0 , temp_array , temp_array.length - temp_array2.length ,temp_array2.length);

        System.arraycopy(temp_array ,0 , _CommonPart ,0 ,temp_array.length);
        int idx = temp_array.length;

        //we concat a random number written in hexadecimal, left-padded with zeros
        temp_array = Long.toString(((long)(Math.random()*100000)),16).getBytes();
        if( temp_array.length<8) 
         {
          byte [] Tmp_Hash =  new byte[8];
          temp_array2 = new byte[8 -  temp_array.length];
          byte zero2= "0".getBytes()[0];
          int i=0;
          for(;i<temp_array2.length;i++) temp_array2[i] = zero2;
          System.arraycopy(temp_array2 ,0 , Tmp_Hash  ,0 ,temp_array2.length);
          System.arraycopy(temp_array ,0 , Tmp_Hash  ,i ,temp_array.length);
          temp_array = Tmp_Hash;
         }
        System.arraycopy(temp_array ,0 , _CommonPart ,idx ,temp_array.length);
        idx += temp_array.length; 
    
        // convert number of seconds since 1970 into a hexadecimal string
        temp_array = Long.toString(System.currentTimeMillis() / 1000,16).getBytes();
        if( temp_array.length<8) 
         {
          byte [] Tmp_Hash =  new byte[8];
          temp_array2 = new byte[8 -  temp_array.length];
          byte zero2= "0".getBytes()[0];
          int i=0;
          for(;i<temp_array2.length;i++) temp_array2[i] = zero2;
          System.arraycopy(temp_array2 ,0 , Tmp_Hash  ,0 ,temp_array2.length);
          System.arraycopy(temp_array ,0 , Tmp_Hash  ,i ,temp_array.length);
          temp_array = Tmp_Hash;
         }
        System.arraycopy(temp_array ,0 , _CommonPart ,idx ,temp_array.length);
		_US = 0;
	}


	public VAULTUUID()
	{
		synchronized(_Mutex)
		{
		  // The counter is padded to eight digits in the same way; for example, 26 becomes
		  // "0000001a".
		  byte [] temp_array2 = Integer.toString(_US, 16).getBytes();
		  if( temp_array2.length<8)
         	   {
                 byte [] Tmp_Hash =  new byte[8];
                 byte [] temp_array = new byte[8 -  temp_array2.length];
                 byte zero2= "0".getBytes()[0];
                 int i=0;
                 for(;i<temp_array.length;i++) temp_array[i] = zero2;
                 System.arraycopy(temp_array ,0 , Tmp_Hash  ,0 ,temp_array.length);
                 System.arraycopy(temp_array2 ,0 , Tmp_Hash  ,i ,temp_array2.length);
                 temp_array2 = Tmp_Hash;
                }

			_CurrentUS = temp_array2;
			_US++ ;
		}
	}

	public boolean equals(Object object)
	{
		if( !(object instanceof VAULTUUID) ) return false;
		VAULTUUID uuid = (VAULTUUID)object ;

		return _CurrentUS.equals(uuid._CurrentUS) ;
	}

	public String toString()
	{
	  // The first 24 bytes come from the shared prefix and the last 8 from this instance's
	  // counter, giving 32 characters in total.
	  byte [] tempStringArray = new byte[32];
	  System.arraycopy(_CommonPart,0,tempStringArray,0,24);
	  System.arraycopy(_CurrentUS ,0 ,tempStringArray,24, 8);
      return new String(tempStringArray);
	}

	/**
	 * Generates a new UUID and returns it as a byte array.
	 */
	public static byte[] getOId()
	{
	   byte[] oid_stream = null;
	   VaultTrace.beginMethod("VAULTUUID::getOId()");
       try
       {
          // Each call creates a fresh instance, so each call uses up one counter value.
          VAULTUUID my_vaultuuid = new VAULTUUID();
          String my_vaultuuid_string = my_vaultuuid.toString();
          oid_stream = VaultServices.stringToSeq(my_vaultuuid_string);
          VaultTrace.println("  Generated OID: <" + my_vaultuuid_string + ">");
       }
       finally
       {
          VaultTrace.endMethod("VAULTUUID::getOId()");
       }
	   return(oid_stream);
	} // End of method getOId()
}
