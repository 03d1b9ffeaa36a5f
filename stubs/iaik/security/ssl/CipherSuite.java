// Stand-in for the SSL toolkit's cipher suites (that toolkit can't be had): one constant
// per suite, known by its JSSE name; the JDK's JSSE runs them.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant adds itself to a shared list as it is built, so that forName can map the suite
 * name a JSSE session reports back to its constant, and unknown names give null. The toolkit's RC4
 * suites with MD5 or SHA carry JSSE's 128-bit names.
 */
public final class CipherSuite
{
    private static final List<CipherSuite> suites_ = new ArrayList<>();

    public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 =
        new CipherSuite("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
    public static final CipherSuite SSL_RSA_WITH_RC4_MD5 =
        new CipherSuite("SSL_RSA_WITH_RC4_128_MD5");
    public static final CipherSuite SSL_RSA_WITH_RC4_SHA =
        new CipherSuite("SSL_RSA_WITH_RC4_128_SHA");
    public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 =
        new CipherSuite("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
    public static final CipherSuite SSL_RSA_WITH_IDEA_CBC_SHA =
        new CipherSuite("SSL_RSA_WITH_IDEA_CBC_SHA");
    public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA =
        new CipherSuite("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA =
        new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA =
        new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA =
        new CipherSuite("SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_WITH_DES_CBC_SHA =
        new CipherSuite("SSL_DH_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA =
        new CipherSuite("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA =
        new CipherSuite("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA =
        new CipherSuite("SSL_DHE_RSA_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
        new CipherSuite("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 =
        new CipherSuite("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5");
    public static final CipherSuite SSL_DH_anon_WITH_RC4_MD5 =
        new CipherSuite("SSL_DH_anon_WITH_RC4_128_MD5");
    public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA =
        new CipherSuite("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA =
        new CipherSuite("SSL_DH_anon_WITH_DES_CBC_SHA");
    public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA =
        new CipherSuite("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA");

    private final String name_;

    private CipherSuite(String name)
    {
        name_ = name;
        suites_.add(this);
    }

    // Whether the JDK can run this suite.
    public boolean isAvailable()
    {
        return SSLSocket.supports(name_);
    }

    String getName()
    {
        return name_;
    }

    static CipherSuite forName(String name)
    {
        for (CipherSuite suite : suites_)
            if (suite.name_.equals(name))
                return suite;
        return null;
    }
}
