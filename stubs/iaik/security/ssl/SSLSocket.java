// Stand-in for the SSL toolkit's SSL socket (that toolkit can't be had): the JDK's JSSE
// runs the handshake (TLS 1.0 to 1.2) over the socket it wraps, with the context's suites
// and credentials, and asks the context's chain verifier and session manager.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509KeyManager;

/**
 * Wraps a plain socket in a JSSE socket made by the session manager's context. startHandshake then
 * sets the protocols, the enabled suites and the client or server credentials. It marks the socket
 * in a thread-local so that the shared Callbacks can give JSSE those credentials and pass peer
 * chains to the chain verifier. After the handshake it asks the verifier about a missing chain.
 * Before a client handshakes, cached sessions for the same host and port that the session manager
 * refuses are invalidated. Credentials are read from the context only in startHandshake, so later
 * changes reach later handshakes only.
 */
public class SSLSocket extends Socket implements SSLTransport
{
    private static final String[] PROTOCOLS = { "TLSv1.2", "TLSv1.1", "TLSv1" };

    // The socket whose handshake runs on this thread: JSSE's callbacks answer for it.
    private static final ThreadLocal<SSLSocket> handshaking_ = new ThreadLocal<>();

    // A JSSE context to tell the suites; each session manager has its own, see newJSSE.
    static final SSLContext JSSE;

    static
    {
        // The JDK disables the old suites, protocols and key sizes this toolkit uses.
        Security.setProperty("jdk.tls.disabledAlgorithms", "");
        Security.setProperty("jdk.certpath.disabledAlgorithms", "");
        JSSE = newJSSE();
    }

    // A JSSE context of its own, so its sessions are cached apart from the others'.
    static SSLContext newJSSE()
    {
        try
        {
            SSLContext jsse = SSLContext.getInstance("TLS");
            jsse.init(new KeyManager[] { new Callbacks() },
                      new TrustManager[] { new Callbacks() }, null);
            return jsse;
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private final SSLClientContext context_;
    private final javax.net.ssl.SSLSocket socket_;
    private X509Certificate[] chain_;
    private PrivateKey key_;
    private PrintStream debug_;

    public SSLSocket(Socket s, SSLClientContext context) throws IOException
    {
        context_ = context;
        socket_ = (javax.net.ssl.SSLSocket)context.sessionManager_.jsse_.getSocketFactory()
            .createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
    }

    static boolean supports(String suite)
    {
        return Arrays.asList(JSSE.getSupportedSSLParameters().getCipherSuites()).contains(suite);
    }

    public SSLClientContext getContext()
    {
        return context_;
    }

    public void setUseClientMode(boolean mode)
    {
        socket_.setUseClientMode(mode);
    }

    public void setDebugStream(PrintStream stream)
    {
        debug_ = stream;
    }

    public void startHandshake() throws IOException
    {
        socket_.setEnabledProtocols(PROTOCOLS);
        socket_.setEnabledCipherSuites(context_.getEnabledCipherSuiteList().getNames());
        if (socket_.getUseClientMode())
        {
            chain_ = context_.clientChain_;
            key_ = context_.clientKey_;
            dropRefusedSessions();
        }
        else if (context_ instanceof SSLServerContext)
        {
            SSLServerContext server = (SSLServerContext)context_;
            chain_ = server.serverChain_;
            key_ = server.serverKey_;
            socket_.setWantClientAuth(server.requestClientCertificate_);
        }

        handshaking_.set(this);
        try
        {
            socket_.startHandshake();
            ChainVerifier verifier = context_.chainVerifier_;
            if (getPeerCertificateChain() == null && verifier != null &&
                !verifier.verifyChain(null, this))
            {
                socket_.close();
                throw new SSLPeerUnverifiedException("no certificate chain from the peer");
            }
        }
        catch (IOException ex)
        {
            if (debug_ != null)
                debug_.println("SSL handshake failed: " + ex);
            throw ex;
        }
        finally
        {
            handshaking_.remove();
        }
        if (debug_ != null)
            debug_.println("SSL handshake done: " + socket_.getSession().getProtocol() +
                           " " + socket_.getSession().getCipherSuite());
    }

    // A client resumes the session its session manager keeps for its peer: that is asked
    // first, and a session it refuses is dropped.
    private void dropRefusedSessions()
    {
        SSLSessionContext cache = context_.sessionManager_.jsse_.getClientSessionContext();
        String host = socket_.getInetAddress().getHostAddress();
        for (Enumeration<byte[]> e = cache.getIds(); e.hasMoreElements();)
        {
            byte[] id = e.nextElement();
            SSLSession session = cache.getSession(id);
            if (session != null && host.equals(session.getPeerHost()) &&
                socket_.getPort() == session.getPeerPort() &&
                context_.sessionManager_.getSession(this, id) == null)
                session.invalidate();
        }
    }

    public iaik.x509.X509Certificate[] getPeerCertificateChain()
    {
        try
        {
            return toToolkit(socket_.getSession().getPeerCertificates());
        }
        catch (SSLPeerUnverifiedException | CertificateException ex)
        {
            return null;
        }
    }

    public CipherSuite getActiveCipherSuite()
    {
        return CipherSuite.forName(socket_.getSession().getCipherSuite());
    }

    public InputStream getInputStream() throws IOException
    {
        return socket_.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        return socket_.getOutputStream();
    }

    public void close() throws IOException
    {
        socket_.close();
    }

    private static iaik.x509.X509Certificate[] toToolkit(Certificate[] chain)
        throws CertificateException
    {
        iaik.x509.X509Certificate[] result = new iaik.x509.X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            result[i] = new iaik.x509.X509Certificate(chain[i].getEncoded());
        return result;
    }

    // JSSE's callbacks for credentials and trust.
    private static final class Callbacks extends X509ExtendedTrustManager
        implements X509KeyManager
    {
        public String chooseClientAlias(String[] types, Principal[] issuers, Socket s)
        {
            return alias(types);
        }

        public String chooseServerAlias(String type, Principal[] issuers, Socket s)
        {
            return alias(new String[] { type });
        }

        private static String alias(String[] types)
        {
            PrivateKey key = handshaking_.get().key_;
            return key != null && Arrays.asList(types).contains(key.getAlgorithm()) ? "own" : null;
        }

        public String[] getClientAliases(String type, Principal[] issuers)
        {
            return null;
        }

        public String[] getServerAliases(String type, Principal[] issuers)
        {
            return null;
        }

        public X509Certificate[] getCertificateChain(String alias)
        {
            return handshaking_.get().chain_;
        }

        public PrivateKey getPrivateKey(String alias)
        {
            return handshaking_.get().key_;
        }

        private static void verify(X509Certificate[] chain) throws CertificateException
        {
            SSLSocket socket = handshaking_.get();
            ChainVerifier verifier = socket.context_.chainVerifier_;
            if (verifier != null && !verifier.verifyChain(toToolkit(chain), socket))
                throw new CertificateException("certificate chain not trusted");
        }

        public void checkClientTrusted(X509Certificate[] chain, String type)
            throws CertificateException
        {
            verify(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String type)
            throws CertificateException
        {
            verify(chain);
        }

        public void checkClientTrusted(X509Certificate[] chain, String type, Socket s)
            throws CertificateException
        {
            verify(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String type, Socket s)
            throws CertificateException
        {
            verify(chain);
        }

        public void checkClientTrusted(X509Certificate[] chain, String type, SSLEngine e)
            throws CertificateException
        {
            verify(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String type, SSLEngine e)
            throws CertificateException
        {
            verify(chain);
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }
}
