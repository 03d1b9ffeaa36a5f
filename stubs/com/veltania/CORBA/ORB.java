// Stand-in for the ORB library the program was written against (that library can't be had).
// It hands on to the GlassFish ORB; what it adds are the calls the program makes on its ORB.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.threadpool.ThreadPoolImpl;
import com.sun.corba.ee.impl.threadpool.ThreadPoolManagerImpl;
import com.sun.corba.ee.spi.misc.ORBConstants;
import com.sun.corba.ee.spi.resolver.ResolverDefault;
import com.sun.corba.ee.spi.threadpool.NoSuchThreadPoolException;
import com.sun.corba.ee.spi.threadpool.ThreadPool;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
    // The client concurrency models. The GlassFish ORB underneath is always threaded.
    public static final class ConcModel
    {
        public static final ConcModel ConcModelThreaded = new ConcModel();

        private ConcModel()
        {
        }
    }

    private static ORB current_;
    private BOA boa_;

    // The ORB the program initialised last; the encapsulation streams are bound to it.
    static ORB current()
    {
        return current_;
    }

    protected void set_parameters(String[] args, java.util.Properties props)
    {
        java.util.Properties p = new java.util.Properties();
        if (props != null)
            p.putAll(props);
        // The listener is started by the BOA, on the port that BOA.set_iiop_port_from_object
        // or -OAport chose.
        p.setProperty(ORBConstants.NO_DEFAULT_ACCEPTORS, "true");
        // A fixed server id keeps object keys, and so references, the same in every run.
        if (p.getProperty(ORBConstants.ORB_SERVER_ID_PROPERTY) == null)
            p.setProperty(ORBConstants.ORB_SERVER_ID_PROPERTY, "1");
        // A peer that refuses connections fails a call within 5 seconds, where GlassFish would
        // retry for a minute.
        if (p.getProperty(ORBConstants.TRANSPORT_TCP_CONNECT_TIMEOUTS_PROPERTY) == null)
            p.setProperty(ORBConstants.TRANSPORT_TCP_CONNECT_TIMEOUTS_PROPERTY, "250:5000:100:1000");
        super.set_parameters(args, p);
        // Initial references come from -ORBInitRef and -ORBDefaultInitRef only, not from a
        // bootstrap server on ORBInitialHost:ORBInitialPort: an unknown name is InvalidName.
        setResolver(ResolverDefault.makeCompositeResolver(getLocalResolver(),
            ResolverDefault.makeCompositeResolver(
                ResolverDefault.makeORBInitRefResolver(getURLOperation(),
                                                       getORBData().getORBInitialReferences()),
                ResolverDefault.makeORBDefaultInitRefResolver(getURLOperation(),
                    getORBData().getORBDefaultInitialReference()))));
        Properties.instance().addOOCProperties(props);
        setClientDelegateFactory(list -> new Delegate(this, list));
        // Thread pool BOA.SERIAL_THREAD_POOL has one thread; any other is GlassFish's own.
        setThreadPoolManager(new ThreadPoolManagerImpl()
        {
            private final ThreadPool serial_ = new ThreadPoolImpl(0, 1,
                ThreadPoolImpl.DEFAULT_INACTIVITY_TIMEOUT, "serial-threadpool");

            public ThreadPool getThreadPool(int id) throws NoSuchThreadPoolException
            {
                return id == BOA.SERIAL_THREAD_POOL ? serial_ : super.getThreadPool(id);
            }
        });
        current_ = this;
    }

    // Removes the ORB's own options (-ORBxxx value) from the command line.
    public String[] filter_options(String[] args)
    {
        return BOA.filter(args, "-ORB");
    }

    public synchronized org.omg.CORBA.BOA BOA_init(String[] args, java.util.Properties props)
    {
        if (boa_ == null)
            boa_ = new BOA(this, args);
        return boa_;
    }

    // The GlassFish ORB underneath is always threaded, the one model the program chooses.
    public static void conc_model(ConcModel model)
    {
    }

    // Serves the servant under the object key `key`: its reference is the same in every run on
    // the same host and port, and corbaloc::host:port/KEY reaches it too.
    public void connect(org.omg.CORBA.Object servant, String key)
    {
        ((BOA)BOA_init(null, null)).adapter().connect(servant, key);
    }

    // A servant already served under a key is left as it is.
    public synchronized void connect(org.omg.CORBA.Object servant)
    {
        if (!((BOA)BOA_init(null, null)).adapter().serves(servant))
            super.connect(servant);
    }

    public synchronized void disconnect(org.omg.CORBA.Object servant)
    {
        if (!((BOA)BOA_init(null, null)).adapter().remove(servant))
            super.disconnect(servant);
    }
}
