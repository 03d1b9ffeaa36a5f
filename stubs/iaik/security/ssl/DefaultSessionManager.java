// Stand-in for the SSL toolkit's session manager (that toolkit can't be had): it answers
// with the session JSSE keeps under an id, and is asked before a client resumes it;
// a subclass may refuse the session by answering null.
package iaik.security.ssl;

import javax.net.ssl.SSLSession;

public class DefaultSessionManager
{
    protected Session getSession(SSLTransport transport, Object id)
    {
        SSLSession session = SSLSocket.JSSE.getClientSessionContext().getSession((byte[])id);
        return session == null ? null : new Session(session);
    }
}
