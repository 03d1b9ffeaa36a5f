// Stand-in for the ORB's SSL layer's plug-in interface (that layer can't be had): what
// the layer asks of an SSL plug-in.
package com.veltania.FSSL.impl;

import com.veltania.FSSL.Certificate;
import com.veltania.FSSL.ManagerPackage.BadCertificate;
import com.veltania.FSSL.ManagerPackage.BadCipher;
import com.veltania.FSSL.ManagerPackage.BadKey;
import com.veltania.FSSL.TrustDecider;

import java.net.Socket;

public interface FSSLimpl
{
    String cipherToString(int cipher);

    ContextData createAnonContextData(int id, int[] accepted_ciphers)
        throws BadCipher;

    Certificate createCertificate(byte[] der);

    ContextData createContextData(int id, Certificate[] certs, byte[] encrypted_key,
                                  byte[] pass, TrustDecider decider, int[] accepted_ciphers)
        throws BadCertificate, BadKey, BadCipher;

    Certificate[] getPeerCertificateChain(Socket s);

    int getPeerCipher(Socket s);
}
