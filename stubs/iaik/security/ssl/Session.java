// Stand-in for the SSL toolkit's SSL session (that toolkit can't be had): a session JSSE
// keeps for resumption.
package iaik.security.ssl;

import javax.net.ssl.SSLSession;

public class Session
{
    private final SSLSession session_;

    Session(SSLSession session)
    {
        session_ = session;
    }

    public CipherSuite getCipherSuite()
    {
        return CipherSuite.forName(session_.getCipherSuite());
    }
}
