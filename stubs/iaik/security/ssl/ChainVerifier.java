// Stand-in for the SSL toolkit's chain verifier (that toolkit can't be had): asked about
// the peer's certificate chain during the handshake, and about a missing one after it.
package iaik.security.ssl;

import java.security.Principal;
import java.security.cert.X509Certificate;

public abstract class ChainVerifier
{
    // Whether a peer without a certificate chain is trusted.
    protected boolean nullTrusted;

    public abstract boolean verifyChain(X509Certificate[] chain, SSLTransport transport);

    // The issuers to name when asking for a client certificate; JSSE takes those from
    // certificates, so the stand-in never asks for them.
    public abstract Principal[] getTrustedPrincipalsArray();
}
