/*
 * Builds one IAIK SSL context from a list of accepted cipher codes and then turns plain sockets
 * into SSL sockets whose handshake has already run. One constructor makes an anonymous context
 * with no credentials. The other adds a certificate chain, a decrypted private key, a trust
 * callback and a request for the client's certificate. Both constructors enable exactly the
 * requested suites, install the fixed DH group, try to add a temporary RSA key pair and attach a
 * session manager. accept, connect, destroy and destroyed are synchronized on the shared ctx_
 * field, so after destroy() every later accept or connect throws NO_RESOURCES.
 */
package com.veltania.FSSL.IAIK;

import com.veltania.CORBA.MessageViewer;
import com.veltania.FSSL.ManagerPackage.BadCertificate;
import com.veltania.FSSL.ManagerPackage.BadCipher;
import com.veltania.FSSL.ManagerPackage.BadKey;
import com.veltania.FSSL.TrustDecider;

import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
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
    /**
     * Null only after destroy(); the synchronized methods test it before each use.
     */
    private SSLServerContext ctx_;
    /**
     * The caller's number, stored unchanged and returned by id().
     */
    int id_;
   
    /**
     * Anonymous context: every accepted suite must be anonymous, and no credentials, chain
     * verifier or client certificate request are set up.
     */
    public ContextData(int id, int[] accepted_ciphers)
        throws BadCipher
    {
        id_ = id;
        ctx_ = new SSLServerContext();

        //cipher suites
        CipherSuiteList cipherSuites = new CipherSuiteList();
        // Each code must map to a suite the library has, that suite must be available, and the
        // code must be anonymous. The first code that fails is traced at level 2 and aborts
        // construction with BadCipher, so no partly built context is returned. For example, a code
        // with no matching suite gives null here and ends the loop.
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
        // The enabled list is replaced by exactly the requested suites, in the order given; an
        // empty accepted_ciphers array gives an empty list.
        ctx_.setEnabledCipherSuiteList(cipherSuites);

        //dh parameter
        // 2048-bit MODP group of RFC 3526
        BigInteger modulus = new BigInteger("ffffffffffffffffc90fdaa22168c234c4c6628b80dc1cd129024e088a67cc74"+
                                            "020bbea63b139b22514a08798e3404ddef9519b3cd3a431b302b0a6df25f1437"+
                                            "4fe1356d6d51c245e485b576625e7ec6f44c42e9a637ed6b0bff5cb6f406b7ed"+
                                            "ee386bfb5a899fa5ae9f24117c4b1fe649286651ece45b3dc2007cb8a163bf05"+
                                            "98da48361c55d39a69163fa8fd24cf5f83655d23dca3ad961c62f356208552bb"+
                                            "9ed529077096966d670c354e4abc9804f1746c08ca18217c32905e462e36ce3b"+
                                            "e39e772c180e86039b2783a2ec07a28fb5c55df06f4c52c9de2bcbf695581718"+
                                            "3995497cea956ae515d2261898fa051015728e5a8aacaa68ffffffffffffffff",16);
        BigInteger base = BigInteger.valueOf(2);
        DHParameterSpec dhSpec = new DHParameterSpec(modulus,base);
        // DH key exchange needs group parameters, so both constructors install the same fixed
        // group whatever suites were requested.
        ctx_.setDHParameter(dhSpec);

        //support for rsa ciphers if available
        try {
            // A 2048-bit temporary RSA key pair is generated anew for each context from the "IAIK"
            // provider, which the FSSLimpl constructor registers. If the algorithm or the provider
            // is missing, the failure is only traced and the context is built without RSA support.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA",
                                                                 "IAIK");
            gen.initialize(2048);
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

    /**
     * Context with credentials: non-anonymous suites are allowed here too, and adh records whether
     * any anonymous suite was accepted as well.
     */
    public ContextData(int id, com.veltania.FSSL.Certificate[] certs, byte[] encrypted_key, byte[] pass,
                       TrustDecider decider, int[] accepted_ciphers)
        throws BadCertificate, BadKey, BadCipher
    {
        // Checked first, so a null decider raises BAD_PARAM before any suite, key or certificate
        // is processed.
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

            // Same check as the anonymous constructor, but without the requirement that the suite
            // be anonymous.
            if(cipher == null || !cipher.isAvailable()) {
                MessageViewer.instance().trace(2,
                    CipherUtil.cipherToString(accepted_ciphers[i]) +
                    ": not available");
                throw new BadCipher();
            }

            // One anonymous code among the accepted ones is enough to set adh; the flag is later
            // given to the trust callback.
            if(CipherUtil.isAnonCipher(accepted_ciphers[i])) {
                adh = true;
            }

            cipherSuites.add(cipher);
        }
        ctx_.setEnabledCipherSuiteList(cipherSuites);

        //dh parameter
        // 2048-bit MODP group of RFC 3526
        BigInteger modulus = new BigInteger("ffffffffffffffffc90fdaa22168c234c4c6628b80dc1cd129024e088a67cc74"+
                                            "020bbea63b139b22514a08798e3404ddef9519b3cd3a431b302b0a6df25f1437"+
                                            "4fe1356d6d51c245e485b576625e7ec6f44c42e9a637ed6b0bff5cb6f406b7ed"+
                                            "ee386bfb5a899fa5ae9f24117c4b1fe649286651ece45b3dc2007cb8a163bf05"+
                                            "98da48361c55d39a69163fa8fd24cf5f83655d23dca3ad961c62f356208552bb"+
                                            "9ed529077096966d670c354e4abc9804f1746c08ca18217c32905e462e36ce3b"+
                                            "e39e772c180e86039b2783a2ec07a28fb5c55df06f4c52c9de2bcbf695581718"+
                                            "3995497cea956ae515d2261898fa051015728e5a8aacaa68ffffffffffffffff",16);
        BigInteger base = BigInteger.valueOf(2);
        DHParameterSpec dhSpec = new DHParameterSpec(modulus,base);
        ctx_.setDHParameter(dhSpec);

        //support for rsa ciphers if available
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA",
                                                                 "IAIK");
            gen.initialize(2048);
            ctx_.setRSATempKeyPair(gen.generateKeyPair());
        } catch(NoSuchAlgorithmException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such algorithm.");
        } catch(NoSuchProviderException e) {
            MessageViewer.instance().trace(2,
                "FSSL: RSA support disabled. No such provider.");
        }

        // Every element of certs must be this package's Certificate, or the cast throws
        // ClassCastException; the chain order is kept.
        X509Certificate[] x509 = new X509Certificate[certs.length];
        for(int i = 0; i < certs.length; i++) {
            x509[i] = ((Certificate) certs[i])._OB_getX509();
        }

        //Decrypt the private key and register the credentials.
        try {
            // encrypted_key is read as an encrypted PKCS#8 structure and decrypted with pass,
            // whose bytes are turned into characters with the platform's default charset.
            EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = 
                new EncryptedPrivateKeyInfo(encrypted_key);
            PrivateKey key = encryptedPrivateKeyInfo.decrypt(
                new String(pass).toCharArray());

            // The same chain and key are registered for both the server role and the client role
            // of this context.
            ctx_.addServerCredentials(x509, key);
            ctx_.addClientCredentials(x509, key);
        } catch(InvalidKeyException ex) {
            // InvalidKeyException and NoSuchAlgorithmException are both GeneralSecurityExceptions,
            // so every security failure while parsing or decrypting the key ends as BadKey.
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
    
    /**
     * Wraps s and completes the handshake before returning, so callers never get a socket that has
     * not finished negotiating. The lock is held for the whole handshake, so handshakes on one
     * context run one at a time and cannot overlap destroy().
     */
    public synchronized Socket accept(Socket s) {
        if(ctx_ == null)
            throw new NO_RESOURCES();
        try {
            SSLSocket sslSocket = new SSLSocket(s, ctx_);
            // The server role is set explicitly here; connect() leaves the role at the SSLSocket
            // default.
            sslSocket.setUseClientMode(false);

            // At trace level 2 or higher, the library's handshake debug output goes to System.out.
            if(MessageViewer.getTraceLevel() >= 2)
                sslSocket.setDebugStream(System.out);
            sslSocket.startHandshake();
            
            return sslSocket;
        } catch(IOException e) {
            // Any IOException, a failed handshake included, becomes NO_PERMISSION, and its message
            // is dropped.
            throw new NO_PERMISSION();
        }
    }
    
    /**
     * Same steps as accept(), except that the socket's role is not set.
     */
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
        // Only the reference is dropped; from now on accept and connect throw NO_RESOURCES and
        // destroyed() returns true.
        ctx_ = null;
    }

    public synchronized boolean destroyed() {
        return ctx_ == null;
    }
    
    /**
     * Not synchronized: it reads only id_, which is set in the constructor.
     */
    public int id() {
        return id_;
    }
}
