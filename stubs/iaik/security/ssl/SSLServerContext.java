// Stand-in for the SSL toolkit's server context (that toolkit can't be had): a client
// context that also holds the server's credentials and asks for the client's.
package iaik.security.ssl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.spec.DHParameterSpec;

public class SSLServerContext extends SSLClientContext
{
    X509Certificate[] serverChain_;
    PrivateKey serverKey_;
    boolean requestClientCertificate_;

    // JSSE picks the Diffie-Hellman group itself.
    public void setDHParameter(DHParameterSpec spec)
    {
    }

    // JSSE makes no temporary RSA keys.
    public void setRSATempKeyPair(KeyPair pair)
    {
    }

    // One set of credentials is kept: the last one added.
    public void addServerCredentials(X509Certificate[] chain, PrivateKey key)
    {
        serverChain_ = chain;
        serverKey_ = key;
    }

    public void setRequestClientCertificate(boolean request)
    {
        requestClientCertificate_ = request;
    }
}
