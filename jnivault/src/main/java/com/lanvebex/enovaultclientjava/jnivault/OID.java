/*
 * Wraps one native call, getOID, whose JNIVAULTCPP library the static block loads when the class
 * is first initialized.
 */
package com.lanvebex.enovaultclientjava.jnivault;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;

public class OID {
    /**
     * Static initialization. Load the "JNIVAULTCPP" library.
     */
    static{
        System.err.println("JNIVAULT getOID begin");
        String libraryName = "JNIVAULTCPP";
        try
        {
            LoadLibrary.loadLibrary(libraryName);
            System.err.println("Library " + libraryName + " successfully loaded");
        }
        catch( UnsatisfiedLinkError e) {
            // A load failure is only logged here.
            System.err.println("ERROR: <" + e.getMessage() + ">");
        }
        System.err.println("All done.");
    }//static

    /**
     * Returns void and takes an array the caller supplies, so the caller owns the buffer the
     * native code works on.
     */
    public static synchronized native void getOID(byte[] oid);
}
