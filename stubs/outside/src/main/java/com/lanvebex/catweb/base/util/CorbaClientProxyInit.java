// Stand-in for the maker's CORBA client proxy set-up (outside code that can't be had), which the
// client runs just before each ORB.init. Here the client runs as an application that reaches its
// servers directly, so there is no proxy to set up. (The ORB's own start-up needs are met by the
// vendor ORB stand-in.)
package com.lanvebex.catweb.base.util;

public class CorbaClientProxyInit {
    public void initCorbaClientProxy() {
    }
}
