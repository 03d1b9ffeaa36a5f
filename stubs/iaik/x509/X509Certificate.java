// Stand-in for the SSL toolkit's X.509 certificate (that toolkit can't be had): the DER
// is parsed by the JDK, which answers for it.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

public class X509Certificate extends java.security.cert.X509Certificate
{
    private final java.security.cert.X509Certificate cert_;

    public X509Certificate(byte[] der) throws CertificateException
    {
        cert_ = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(der));
    }

    public void checkValidity()
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert_.checkValidity();
    }

    public void checkValidity(Date date)
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert_.checkValidity(date);
    }

    public int getVersion() { return cert_.getVersion(); }
    public BigInteger getSerialNumber() { return cert_.getSerialNumber(); }
    /**
     * In this stub the issuer and subject principals come from the JDK parser, so a cast to the
     * toolkit's own Name class fails here. In the real toolkit both DNs are Name objects.
     */
    public Principal getIssuerDN() { return cert_.getIssuerDN(); }
    public Principal getSubjectDN() { return cert_.getSubjectDN(); }
    public Date getNotBefore() { return cert_.getNotBefore(); }
    public Date getNotAfter() { return cert_.getNotAfter(); }
    public byte[] getTBSCertificate() throws CertificateEncodingException { return cert_.getTBSCertificate(); }
    public byte[] getSignature() { return cert_.getSignature(); }
    public String getSigAlgName() { return cert_.getSigAlgName(); }
    public String getSigAlgOID() { return cert_.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert_.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return cert_.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return cert_.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return cert_.getKeyUsage(); }
    public int getBasicConstraints() { return cert_.getBasicConstraints(); }
    public boolean hasUnsupportedCriticalExtension() { return cert_.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return cert_.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return cert_.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return cert_.getExtensionValue(oid); }
    public byte[] getEncoded() throws CertificateEncodingException { return cert_.getEncoded(); }
    public PublicKey getPublicKey() { return cert_.getPublicKey(); }
    public String toString() { return cert_.toString(); }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert_.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert_.verify(key, sigProvider);
    }
}
