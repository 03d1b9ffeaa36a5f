// Stand-in for the SSL toolkit's transport (that toolkit can't be had): the connection a
// chain verifier or session manager is asked about.
package iaik.security.ssl;

public interface SSLTransport
{
    SSLClientContext getContext();
}
