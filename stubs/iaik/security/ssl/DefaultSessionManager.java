// Stand-in for the SSL toolkit's session manager (that toolkit can't be had): its own JSSE
// context caches the sessions of the sockets that use it, client and server; it answers
// with the session kept under an id, and is asked before a client resumes it;
// a subclass may refuse the session by answering null.
package iaik.security.ssl;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class DefaultSessionManager
{
    final SSLContext jsse_ = SSLSocket.newJSSE();

    protected Session getSession(SSLTransport transport, Object id)
    {
        SSLSession session = jsse_.getClientSessionContext().getSession((byte[])id);
        return session == null ? null : new Session(session);
    }
}
