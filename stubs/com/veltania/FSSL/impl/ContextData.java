// Stand-in for the ORB's SSL layer's plug-in interface (that layer can't be had): the
// SSL settings of one context, through which connections are accepted and made.
package com.veltania.FSSL.impl;

import java.net.Socket;

public interface ContextData
{
    Socket accept(Socket s);

    Socket connect(Socket s);

    void destroy();

    boolean destroyed();

    int id();
}
