// Stand-in for the library loader of the maker's portal library (outside code that can't be had).
// It loads the named library the way Java does, from java.library.path.
package com.lanvebex.catweb.portalnative.plnloadlib;

public class LoadLibrary {
    public static void loadLibrary(String p_LibraryName) {
        System.loadLibrary(p_LibraryName);
    }
}
