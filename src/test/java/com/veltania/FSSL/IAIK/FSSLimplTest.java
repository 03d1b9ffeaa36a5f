/*
 * Tests the SSL plug-in end to end: certificates and context data are made through one FSSLimpl,
 * and pairs of contexts then handshake over loopback TCP connections. In each handshake one end
 * accepts on a background thread while this thread connects. Each end's result is either its SSL
 * socket or the CORBA exception it raised, so a test can check cipher, peer chain, trust
 * decisions, rejections, session reuse and destroy. A new listener is opened before each test and
 * closed after it, together with every socket the test opened.
 */
package com.veltania.FSSL.IAIK;

import static org.junit.Assert.*;

import com.veltania.FSSL.Certificate;
import com.veltania.FSSL.ManagerPackage.BadCipher;
import com.veltania.FSSL.ManagerPackage.BadKey;
import com.veltania.FSSL.TrustDecider;
import com.veltania.FSSL.impl.ContextData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.SystemException;

// The plug-in as the SSL layer uses it, over loopback connections.
// Test data: a root and a leaf certificate (and an expired copy of the leaf), and the
// leaf's key encrypted with the password "secret" (PBE-SHA1-3DES, and in leaf-pbes2.p8
// as openssl encrypts it by default, PBES2).
public class FSSLimplTest
{
    /**
     * Leaf first, then root: the peer chains checked below arrive in this order.
     */
    private static final String[] CHAIN = { "leaf.der", "root.der" };
    private static final TrustDecider YES = chain -> true;

    /**
     * JUnit makes a new instance for each test, so no test sees another's contexts or sessions.
     */
    private final FSSLimpl fssl_ = new FSSLimpl();
    /**
     * Both ends of every link are kept here so that close() shuts them even when an assertion
     * fails midway.
     */
    private final List<Socket> sockets_ = new ArrayList<>();
    private ServerSocket listener_;

    @Before
    public void listen() throws IOException
    {
        listener_ = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void close() throws IOException
    {
        for (Socket s : sockets_)
            s.close();
        listener_.close();
    }

    private static byte[] data(String name) throws IOException
    {
        // Names resolve beside this class; a missing resource gives null from getResourceAsStream
        // and then a NullPointerException from readAllBytes.
        try (InputStream in = FSSLimplTest.class.getResourceAsStream(name))
        {
            return in.readAllBytes();
        }
    }

    private ContextData context(String pass, TrustDecider decider, int[] ciphers,
                                String... certs) throws Exception
    {
        // Certificates go into the chain in the order named, so the caller decides which comes
        // first.
        Certificate[] chain = new Certificate[certs.length];
        for (int i = 0; i < certs.length; i++)
            chain[i] = fssl_.createCertificate(data(certs[i]));
        // The key is always leaf.p8, whatever certificates are named, so a chain such as
        // expired.der plus root still carries the leaf's key.
        return fssl_.createContextData(1, chain, data("leaf.p8"), pass.getBytes(), decider,
                                       ciphers);
    }

    // Accepts through server and connects through client: each end's SSL socket or exception.
    private Object[] link(ContextData server, ContextData client) throws Exception
    {
        // Connecting before accepting works because the listener's backlog holds the connection,
        // so plain TCP needs no second thread.
        Socket out = new Socket("127.0.0.1", listener_.getLocalPort());
        Socket in = listener_.accept();
        sockets_.add(out);
        sockets_.add(in);
        // A stalled handshake then fails its read after 10 seconds instead of hanging the test.
        out.setSoTimeout(10000);
        in.setSoTimeout(10000);
        // The two handshakes must run at the same time, each waiting on the other's messages, so
        // the server side runs on its own thread.
        FutureTask<Object> accepted = new FutureTask<>(() -> call(server, in, false));
        new Thread(accepted).start();
        Object connected = call(client, out, true);
        // Exceptions other than SystemException come back from get wrapped in ExecutionException
        // and fail the test; get also gives up after 30 seconds.
        return new Object[] { accepted.get(30, TimeUnit.SECONDS), connected };
    }

    private static Object call(ContextData data, Socket s, boolean connect)
    {
        try
        {
            return connect ? data.connect(s) : data.accept(s);
        }
        catch (SystemException ex)
        {
            // Returned rather than thrown, so that a test can check the exception type at both
            // ends.
            return ex;
        }
    }

    @Test
    public void anonymousContextData() throws Exception
    {
        // The server offers 24 and 25 and the client only 25, so 25 is the one suite both accept;
        // it is checked on the server's socket and by name on the client's.
        Object[] ends = link(fssl_.createAnonContextData(1, new int[] { 24, 25 }),
                             fssl_.createAnonContextData(2, new int[] { 25 }));
        Socket in = (Socket)ends[0], out = (Socket)ends[1];
        // The writer flushes on println, so the line is sent before readLine waits for it.
        new PrintWriter(out.getOutputStream(), true).println("hello");
        assertEquals("hello", new BufferedReader(new InputStreamReader(in.getInputStream())).readLine());
        assertEquals(25, fssl_.getPeerCipher(in));
        assertEquals("DH_anon_WITH_3DES_EDE_CBC_SHA", fssl_.cipherToString(fssl_.getPeerCipher(out)));
        // An anonymous suite sends no certificates, so the client has no peer chain.
        assertNull(fssl_.getPeerCertificateChain(out));

        // Each cipher must fail when the context data is created, before any connection.
        for (int cipher : new int[] { 20, 4 }) // not anonymous; not available
        {
            try
            {
                fssl_.createAnonContextData(3, new int[] { cipher });
                fail();
            }
            catch (BadCipher ex)
            {
            }
        }
    }

    @Test
    public void authenticatedContextData() throws Exception
    {
        AtomicInteger asked = new AtomicInteger();
        // Always trusts, since the count is at least 1 after incrementing, and it records how many
        // chains were decided on.
        TrustDecider counting = chain -> asked.incrementAndGet() > 0;
        Object[] ends = link(context("secret", counting, new int[] { 20 }, CHAIN),
                             context("secret", counting, new int[] { 20 }, CHAIN));
        assertEquals(2, asked.get()); // each end decided on the other's chain
        for (Object end : ends)
        {
            // Both ends received the same leaf-then-root chain.
            Certificate[] peer = fssl_.getPeerCertificateChain((Socket)end);
            assertEquals("CN=Test Leaf", peer[0].subject_DN());
            assertEquals("CN=Test Root", peer[1].subject_DN());
            assertEquals(20, fssl_.getPeerCipher((Socket)end));
        }

        // With an anonymous suite accepted, a client without a chain is trusted.
        ends = link(context("secret", counting, new int[] { 20, 25 }, CHAIN),
                    fssl_.createAnonContextData(2, new int[] { 25 }));
        assertNull(fssl_.getPeerCertificateChain((Socket)ends[0]));
        // The count is unchanged because the decider is not consulted when the peer sends no
        // chain.
        assertEquals(2, asked.get());

        try
        {
            // A wrong password fails when the key is decrypted, at creation, not at handshake
            // time.
            context("wrong", YES, new int[] { 20 }, CHAIN);
            fail();
        }
        catch (BadKey ex)
        {
        }
        // The key in openssl's default form serves as well.
        Certificate[] chain = { fssl_.createCertificate(data("leaf.der")),
                                fssl_.createCertificate(data("root.der")) };
        // The chain is built here because context() always loads leaf.p8.
        ends = link(fssl_.createContextData(1, chain, data("leaf-pbes2.p8"), "secret".getBytes(),
                                            YES, new int[] { 20 }),
                    context("secret", YES, new int[] { 20 }, CHAIN));
        assertEquals(20, fssl_.getPeerCipher((Socket)ends[1]));
        try
        {
            // An authenticated context needs a decider; null is refused at creation.
            context("secret", null, new int[] { 20 }, CHAIN);
            fail();
        }
        catch (BAD_PARAM ex)
        {
        }
        try
        {
            context("secret", YES, new int[] { 4 }, CHAIN);
            fail();
        }
        catch (BadCipher ex)
        {
        }
    }

    @Test
    public void rejectedChains() throws Exception
    {
        // Each server has a fault: an expired leaf, no root, a duplicated leaf, or a decider that
        // refuses the client's chain.
        ContextData[] servers = {
            context("secret", YES, new int[] { 20 }, "expired.der", "root.der"),
            context("secret", YES, new int[] { 20 }, "leaf.der"), // no self-signed root
            context("secret", YES, new int[] { 20 }, "leaf.der", "leaf.der", "root.der"),
            context("secret", chain -> false, new int[] { 20 }, CHAIN) };
        for (ContextData server : servers)
        {
            // A new client for each server, so no session is carried over from an earlier round.
            Object[] ends = link(server, context("secret", YES, new int[] { 20 }, CHAIN));
            // The handshake fails at both ends, so neither side gets a socket.
            assertTrue(ends[0] instanceof NO_PERMISSION);
            assertTrue(ends[1] instanceof NO_PERMISSION);
        }
    }

    @Test
    public void certificates() throws Exception
    {
        Certificate root = fssl_.createCertificate(data("root.der"));
        Certificate leaf = fssl_.createCertificate(data("leaf.der"));
        assertEquals("CN=Test Root", leaf.issuer_DN());
        assertEquals("CN=Test Leaf", leaf.subject_DN());
        // The root verifies the leaf's signature, but not the other way round.
        assertTrue(leaf.is_signed_by(root));
        assertFalse(root.is_signed_by(leaf));
        try
        {
            // A short malformed encoding must raise DATA_CONVERSION instead of giving a
            // certificate.
            fssl_.createCertificate(new byte[] { 48, 3, 1, 2, 3 });
            fail();
        }
        catch (DATA_CONVERSION ex)
        {
        }
    }

    @Test
    public void destroyAndSessionReuse() throws Exception
    {
        AtomicInteger asked = new AtomicInteger();
        TrustDecider counting = chain -> asked.incrementAndGet() > 0;
        // The server accepts 20 or 8 and the client only 20, so the first session uses 20.
        ContextData server = context("secret", counting, new int[] { 20, 8 }, CHAIN);
        ContextData client = context("secret", counting, new int[] { 20 }, CHAIN);
        link(server, client);
        // A full handshake: each end's decider ran once.
        assertEquals(2, asked.get());

        // The cached session is resumed: no chain to decide on.
        Object[] ends = link(server, client);
        assertEquals(2, asked.get());
        assertEquals(20, fssl_.getPeerCipher((Socket)ends[1]));

        // Other context data have sessions of their own: their deciders refuse.
        TrustDecider no = chain -> false;
        // Had these shared the cached session, they would resume and connect; NO_PERMISSION shows
        // they ran a full handshake and their deciders refused.
        ends = link(context("secret", no, new int[] { 20 }, CHAIN),
                    context("secret", no, new int[] { 20 }, CHAIN));
        assertTrue(ends[0] instanceof NO_PERMISSION);
        assertTrue(ends[1] instanceof NO_PERMISSION);

        // Another client, whose suite is not that session's: a new session.
        ends = link(server, context("secret", counting, new int[] { 8 }, CHAIN));
        assertEquals(4, asked.get());
        assertEquals(8, fssl_.getPeerCipher((Socket)ends[1]));

        server.destroy();
        assertTrue(server.destroyed());
        try
        {
            // The sockets are unconnected, so NO_RESOURCES shows that destroy is checked before
            // any I/O is tried.
            server.accept(new Socket());
            fail();
        }
        catch (NO_RESOURCES ex)
        {
        }
        try
        {
            server.connect(new Socket());
            fail();
        }
        catch (NO_RESOURCES ex)
        {
        }
    }
}
