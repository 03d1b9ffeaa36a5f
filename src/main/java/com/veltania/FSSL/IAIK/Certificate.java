/*
 * Wraps an IAIK X.509 certificate, built from an existing certificate object or from DER bytes,
 * and exposes its issuer and subject names plus a signature check against another wrapper's public
 * key.
 */
package com.veltania.FSSL.IAIK;

import com.veltania.CORBA.MessageViewer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;

final class Certificate 
    extends com.veltania.CORBA.LocalObject
    implements com.veltania.FSSL.Certificate
{
    private iaik.x509.X509Certificate x509_;

    public Certificate(java.security.cert.X509Certificate x509) {
        // The cast needs an IAIK certificate instance; any other X509Certificate subclass throws
        // ClassCastException here.
        x509_ = (iaik.x509.X509Certificate) x509;
    }
    
    public Certificate(byte[] der) {
        try {
            x509_ = new iaik.x509.X509Certificate(der);
        } catch (CertificateException ex) {
            if(MessageViewer.getTraceLevel() >= 2) {
                ex.printStackTrace();
            }
            // A parse failure becomes a CORBA DATA_CONVERSION, so callers never see the checked
            // CertificateException.
            throw new org.omg.CORBA.DATA_CONVERSION();
        }
    }

    public iaik.x509.X509Certificate _OB_getX509() {
        return x509_;
    }


    public boolean is_signed_by(com.veltania.FSSL.Certificate cert) {
        try {
            // The argument must be this class, because its key is read through the cast; each
            // listed verification failure yields false rather than an exception.
            PublicKey key = 
                ((Certificate)cert)._OB_getX509().getPublicKey();
            x509_.verify(key);
            return true;
        } catch(CertificateException ex) {
            return false;
        } catch(NoSuchAlgorithmException ex) {
            return false;
        } catch(InvalidKeyException ex) {
            return false;
        } catch(NoSuchProviderException ex) {
            return false;
        } catch(SignatureException ex) {
            return false;
        }
    }

    public String issuer_DN() {
        return x509_.getIssuerDN().toString();
    }

    public String subject_DN() {
        return x509_.getSubjectDN().toString();
    }
}
