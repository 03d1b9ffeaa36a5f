/*
 * Connects the IAIK library to the FSSL interfaces. The constructor registers IAIK as a JCA
 * provider, the factory methods build this package's ContextData and Certificate objects, and the
 * peer queries read the certificate chain and the active suite from a socket. Both peer queries
 * cast to SSLSocket, so they work only on sockets returned by ContextData.accept or connect.
 */
package com.veltania.FSSL.IAIK;

import com.veltania.FSSL.ManagerPackage.BadCertificate;
import com.veltania.FSSL.ManagerPackage.BadCipher;
import com.veltania.FSSL.ManagerPackage.BadKey;
import com.veltania.FSSL.TrustDecider;

import iaik.security.provider.IAIK;
import iaik.security.ssl.SSLSocket;

import java.net.Socket;
import java.security.Security;
import java.security.cert.X509Certificate;

public class FSSLimpl
    implements com.veltania.FSSL.impl.FSSLimpl
{
    public FSSLimpl()
    { 
        // Registering the provider lets ContextData find "IAIK" when it generates RSA keys; JCA
        // ignores a second registration under the same name.
        Security.addProvider(new IAIK()); 
    }

    public String cipherToString(int cipher)
    {
        return CipherUtil.cipherToString(cipher);
    }

    public com.veltania.FSSL.impl.ContextData createAnonContextData(int id, int[] accepted_ciphers)
        throws BadCipher
    {
        return new ContextData(id, accepted_ciphers);
    }

    public com.veltania.FSSL.Certificate createCertificate(byte[] der)
    {
        return new com.veltania.FSSL.IAIK.Certificate(der);
    }

    public com.veltania.FSSL.impl.ContextData createContextData(int id, com.veltania.FSSL.Certificate[] certs,byte[] encrypted_key,
                                            byte[] pass, TrustDecider decider, int[] accepted_ciphers) 
        throws BadCertificate, BadKey, BadCipher
    {
        return new ContextData(id, certs, encrypted_key, pass, decider,
                               accepted_ciphers);
    }

    public com.veltania.FSSL.Certificate[] getPeerCertificateChain(Socket s)
    {
        X509Certificate[] iaik_x509 = ((SSLSocket) s).getPeerCertificateChain();
        
        // A missing peer chain is passed on as null, not as an empty array.
        if(iaik_x509 != null)
        {
            com.veltania.FSSL.Certificate[] cert = new com.veltania.FSSL.Certificate[iaik_x509.length];
            
            for(int i = 0; i < iaik_x509.length; i++)
            {
                cert[i] = new com.veltania.FSSL.IAIK.Certificate(iaik_x509[i]);
            }
            return cert;
        }
        return null;
    }

    public int getPeerCipher(Socket s) 
    {
        return CipherUtil.cipherSuiteToCipher(((SSLSocket) s).getActiveCipherSuite());
    }
}
