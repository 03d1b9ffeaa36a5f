/*
 * Limits session resumption: a cached session found by the default manager is returned only while
 * its cipher suite is still enabled in the transport's context, otherwise null, as when nothing is
 * cached.
 */
package com.veltania.FSSL.IAIK;

import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;

class OBFSSLSessionManager extends DefaultSessionManager {

    protected Session getSession(SSLTransport transp, Object id) {
        Session session = super.getSession(transp, id);

        if(session == null) {
            return null;
        }

        if(!transp.getContext().getEnabledCipherSuiteList().contains(
           session.getCipherSuite())) {
            return null;
        }
        return session;
    }
}
