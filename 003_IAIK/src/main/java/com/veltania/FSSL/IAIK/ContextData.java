package com.veltania.FSSL.IAIK;

import com.veltania.CORBA.MessageViewer;
import com.veltania.FSSL.ManagerPackage.BadCertificate;
import com.veltania.FSSL.ManagerPackage.BadCipher;
import com.veltania.FSSL.ManagerPackage.BadKey;
import com.veltania.FSSL.TrustDecider;

import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.spec.DHParameterSpec;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NO_RESOURCES;

public final class ContextData implements com.veltania.FSSL.impl.ContextData {
    private SSLServerContext ctx_;
    int id_;
   
    public ContextData(int id, int[] accepted_ciphers)
        throws BadCipher
    {
        id_ = id;
        ctx_ = new SSLServerContext();

        //cipher suites
        CipherSuiteList cipherSuites = new CipherSuiteList();
        for(int i = 0; i < accepted_ciphers.length; i++) {
            CipherSuite cipher = 
                CipherUtil.cipherToCipherSuite(accepted_ciphers[i]);

            if(cipher == null || !cipher.isAvailable() ||
                !CipherUtil.isAnonCipher(accepted_ciphers[i])) {
                MessageViewer.instance().trace(2,
                    CipherUtil.cipherToString(accepted_ciphers[i]) +
                    ": not available");
                throw new BadCipher();
            }

            cipherSuites.add(cipher);
        }
        ctx_.setEnabledCipherSuiteList(cipherSuites);

        //dh parameter
        BigInteger modulus = new BigInteger("da583c16d9852289d0e4af756f4cca92dd4be533b804fb0fed94ef9c8a4403ed57"+
                                            "4650d36999db29d776276ba2d3d412e218f4dd1e084cf6d8003e7c4774e833",16);
        BigInteger base = BigInteger.valueOf(2);
        DHParameterSpec dhSpec = new DHParameterSpec(modulus,base);
        ctx_.setDHParameter(dhSpec);

        //support for rsa ciphers if available
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA",
                                                                 "IAIK");
            gen.initialize(512);
            ctx_.setRSATempKeyPair(gen.generateKeyPair());
        } catch(NoSuchAlgorithmException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such algorithm.");
        } catch(NoSuchProviderException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such provider.");
        }

        //Create session manager
        ctx_.setSessionManager(new OBFSSLSessionManager());
    }

    public ContextData(int id, com.veltania.FSSL.Certificate[] certs, byte[] encrypted_key, byte[] pass,
                       TrustDecider decider, int[] accepted_ciphers)
        throws BadCertificate, BadKey, BadCipher
    {
        if(decider == null) {
            throw new BAD_PARAM();
        }

        id_ = id;
        boolean adh = false;//set if any anon dh cipher suite is accepted
        ctx_ = new SSLServerContext();

        //cipher suites
        CipherSuiteList cipherSuites = new CipherSuiteList();
        for(int i = 0; i < accepted_ciphers.length; i++) {
            CipherSuite cipher = 
                CipherUtil.cipherToCipherSuite(accepted_ciphers[i]);

            if(cipher == null || !cipher.isAvailable()) {
                MessageViewer.instance().trace(2,
                    CipherUtil.cipherToString(accepted_ciphers[i]) +
                    ": not available");
                throw new BadCipher();
            }

            if(CipherUtil.isAnonCipher(accepted_ciphers[i])) {
                adh = true;
            }

            cipherSuites.add(cipher);
        }
        ctx_.setEnabledCipherSuiteList(cipherSuites);

        //dh parameter
        BigInteger modulus = new BigInteger("da583c16d9852289d0e4af756f4cca92dd4be533b804fb0fed94ef9c8a4403ed57"+
                                            "4650d36999db29d776276ba2d3d412e218f4dd1e084cf6d8003e7c4774e833",16);
        BigInteger base = BigInteger.valueOf(2);
        DHParameterSpec dhSpec = new DHParameterSpec(modulus,base);
        ctx_.setDHParameter(dhSpec);

        //support for rsa ciphers if available
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA",
                                                                 "IAIK");
            gen.initialize(512);
            ctx_.setRSATempKeyPair(gen.generateKeyPair());
        } catch(NoSuchAlgorithmException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such algorithm.");
        } catch(NoSuchProviderException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such provider.");
        }

        X509Certificate[] x509 = new X509Certificate[certs.length];
        for(int i = 0; i < certs.length; i++) {
            x509[i] = ((Certificate) certs[i])._OB_getX509();
        }

        //Decrypt the private key and register the credentials.
        try {
            EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = 
                new EncryptedPrivateKeyInfo(encrypted_key);
            PrivateKey key = encryptedPrivateKeyInfo.decrypt(
                new String(pass).toCharArray());

            ctx_.addServerCredentials(x509, key);
            ((SSLClientContext) ctx_).addClientCredentials(x509, key);
        } catch(InvalidKeyException ex) {
            throw new BadKey();
        } catch(NoSuchAlgorithmException ex) {
            throw new BadKey();
        } catch(GeneralSecurityException ex) {
            throw new BadKey();
        }

        //Create the chain verifier callback
       ctx_.setChainVerifier(new OBFSSLTrustCallback(decider, adh));

        //server request client cert
        ctx_.setRequestClientCertificate(true);

        //Create session manager
        ctx_.setSessionManager(new OBFSSLSessionManager());
    }
    
    public synchronized Socket accept(Socket s) {
        if(ctx_ == null)
            throw new NO_RESOURCES();
        try {
            SSLSocket sslSocket = new SSLSocket(s, ctx_);
            sslSocket.setUseClientMode(false);

            if(MessageViewer.getTraceLevel() >= 2)
                sslSocket.setDebugStream(System.out);
            sslSocket.startHandshake();
            
            return sslSocket;
        } catch(IOException e) {
            throw new NO_PERMISSION();
        }
    }
    
    public synchronized Socket connect(Socket s) {
        if(ctx_ == null)
            throw new NO_RESOURCES();
        try {
            SSLSocket sslSocket = new SSLSocket(s, ctx_);
            if(MessageViewer.getTraceLevel() >= 2)
                sslSocket.setDebugStream(System.out);
            sslSocket.startHandshake();
            return sslSocket;
        } catch(IOException e) {
            throw new NO_PERMISSION();
        }
    }
    
    public synchronized void destroy() {
        ctx_ = null;
    }

    public synchronized boolean destroyed() {
        return ctx_ == null;
    }
    
    public int id() {
        return id_;
    }
}
