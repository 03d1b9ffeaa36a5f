/*
 * Checks a peer's certificate chain during the IAIK handshake: every certificate must be within
 * its validity dates, the last must be self-signed, each one must be signed by the next, and then
 * the TrustDecider makes the final call on the wrapped chain.
 */
package com.veltania.FSSL.IAIK;

import com.veltania.FSSL.TrustDecider;

import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.SSLTransport;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

class OBFSSLTrustCallback 
    extends ChainVerifier
{
    TrustDecider decider_;

    public OBFSSLTrustCallback(TrustDecider decider, boolean nullTrusted) {
        decider_ = decider;
        super.nullTrusted = nullTrusted;
    }

    private boolean dateCheck(X509Certificate certificate) {
        Date before = certificate.getNotBefore();
        Date after = certificate.getNotAfter();
        Date rightNow = Calendar.getInstance().getTime();
        return !rightNow.before(before) && !rightNow.after(after);
    }

    public Principal[] getTrustedPrincipalsArray() {
        return new Principal[0];
    }

    public boolean verifyChain(X509Certificate[] chain, SSLTransport transp) {
        // A missing chain is accepted or refused according to the nullTrusted flag set in the
        // constructor.
        if(chain == null)
            return super.nullTrusted;

        Certificate[] cert =
            new Certificate[chain.length];

        for(int i = 0; i < chain.length; i++) {
            if (! dateCheck(chain[i])) {
                return false;
            }
            cert[i] = new com.veltania.FSSL.IAIK.Certificate(chain[i]);
        }
        //check root cert 
        int root = cert.length - 1;
        if(!cert[root].is_signed_by(cert[root]))
            return false;

        // Index 0 is the peer's own certificate; for a chain of three, cert[1] is checked against
        // cert[2], then cert[0] against cert[1].
        for(int i = root; i > 0; i--) {
            if(!cert[i-1].is_signed_by(cert[i]))
                return false;
        }

        return decider_.is_trusted(cert);
    }
}
