/*
 * Declares six static native methods that take file names or paths, all backed by the JNIVAULTCPP
 * library that the static block loads once at class initialization. Each method is synchronized on
 * the class, so calls never overlap, even across different methods.
 */
package com.lanvebex.enovaultclientjava.jnivault;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;

public class FILEServices {
    /**
     * Static initialization. Load the "JNIVAULTCPP" library.
     */
    static{
        System.err.println("JNIVAULT FILEServices begin");
        String libraryName = "JNIVAULTCPP";
        try
        {
            LoadLibrary.loadLibrary(libraryName);
            System.err.println("Library " + libraryName + " successfully loaded");
        }
        catch( UnsatisfiedLinkError e) {
            // The error is caught and printed, so the class still initializes even when the
            // library cannot be loaded.
            System.err.println("ERROR: <" + e.getMessage() + ">");
        }
        System.err.println("All done.");
    }//static

   /**
    * Calling any of these natives without a linked implementation throws UnsatisfiedLinkError.
    */
   public static synchronized native int chmod( String filename , int mode);
   public static synchronized native long getFreeDiskSpace(String path);
   public static synchronized native int utime( String filename , long atime , long mtime );
   public static synchronized native long getLastModifTime(String fileName);
   public static synchronized native long getLastAccessTime(String fileName);
   public static synchronized native long getCKSum(String name);
}
