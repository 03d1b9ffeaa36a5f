// Stand-in for the SSL toolkit's client context (that toolkit can't be had): the suites,
// session manager, chain verifier and client credentials its sockets use.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SSLClientContext
{
    private CipherSuiteList enabled_ = new CipherSuiteList();
    DefaultSessionManager sessionManager_ = new DefaultSessionManager();
    ChainVerifier chainVerifier_;
    X509Certificate[] clientChain_;
    PrivateKey clientKey_;

    public void setEnabledCipherSuiteList(CipherSuiteList list)
    {
        enabled_ = list;
    }

    public CipherSuiteList getEnabledCipherSuiteList()
    {
        return enabled_;
    }

    public void setSessionManager(DefaultSessionManager manager)
    {
        sessionManager_ = manager;
    }

    public void setChainVerifier(ChainVerifier verifier)
    {
        chainVerifier_ = verifier;
    }

    // One set of credentials is kept: the last one added.
    public void addClientCredentials(X509Certificate[] chain, PrivateKey key)
    {
        clientChain_ = chain;
        clientKey_ = key;
    }
}
