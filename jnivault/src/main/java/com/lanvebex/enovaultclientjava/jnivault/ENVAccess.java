/*
 * Gives Java code a native getEnv lookup whose library, JNIVAULTCPP, the static block loads the
 * first time the class is initialized.
 */
package com.lanvebex.enovaultclientjava.jnivault;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;

public class ENVAccess {
    /**
     * Static initialization. Load the "JNIVAULTCPP" library.
     */
    static{
        System.err.println("JNIVAULT ENVAccess begin");
        String libraryName = "JNIVAULTCPP";
        try
        {
            LoadLibrary.loadLibrary(libraryName);
            System.err.println("Library " + libraryName + " successfully loaded");
        }
        catch( UnsatisfiedLinkError e) {
            // A failed load is only printed, not rethrown, so class initialization still
            // completes.
            System.err.println("ERROR: <" + e.getMessage() + ">");
        }
        System.err.println("All done.");
    }//static

    /**
     * Static synchronized, so all callers share the class lock and run one at a time.
     */
    public static synchronized native String getEnv( String name );
}
