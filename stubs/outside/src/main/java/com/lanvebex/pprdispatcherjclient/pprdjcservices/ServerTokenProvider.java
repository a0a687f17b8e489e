// Stand-in for the maker's dispatcher client interface (outside code that can't be had): the
// library's caller implements it to hand over the token of its server session.
package com.lanvebex.pprdispatcherjclient.pprdjcservices;

public interface ServerTokenProvider {
    ServerToken getServerToken();
}
