// Stand-in for the ORB library's Basic Object Adapter (that library can't be had).
// It starts the listener of the GlassFish ORB underneath and the adapter that serves objects
// under keys the program chooses.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.oa.poa.Policies;
import com.sun.corba.ee.impl.transport.AcceptorImpl;
import com.sun.corba.ee.spi.ior.IORTemplate;
import com.sun.corba.ee.spi.ior.iiop.IIOPFactories;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.protocol.ClientDelegate;
import com.veltania.OCI.AccRegistry;
import com.veltania.OCI.Acceptor;
import com.veltania.OCI.IIOP.AcceptorInfo;

import java.util.Vector;

import org.omg.IOP.TAG_INTERNET_IOP;

public final class BOA implements org.omg.CORBA.BOA
{
    // The ORB's thread pool of one thread: it serves the requests sent to it one at a time, in
    // the order they arrived.
    static final int SERIAL_THREAD_POOL = 1;

    // The server concurrency models. The GlassFish ORB underneath serves requests from its own
    // thread pool under either model.
    public static final class ConcModel
    {
        public static final ConcModel ConcModelThreadPerRequest = new ConcModel();
        public static final ConcModel ConcModelThreadPool = new ConcModel();

        private ConcModel()
        {
        }
    }

    private static int port_;
    private static ConcModel concModel_;

    private final ORB orb_;
    private AcceptorImpl acceptor_;
    private KeyedObjectAdapter adapter_;

    BOA(ORB orb, String[] args)
    {
        orb_ = orb;
        for (int i = 0; args != null && i < args.length; i++)
        {
            if (args[i].equals("-OAport") && i + 1 < args.length)
                port_ = Integer.parseInt(args[++i]);
            else if (args[i].equals("-OAthread_per_request"))
                concModel_ = ConcModel.ConcModelThreadPerRequest;
            else if (args[i].equals("-OAthread_pool"))
                concModel_ = ConcModel.ConcModelThreadPool;
        }
    }

    // The listener starts with the first object served, so that it serves by the concurrency
    // model the program chose after BOA_init.
    synchronized KeyedObjectAdapter adapter()
    {
        if (adapter_ == null)
        {
            acceptor_ = new AcceptorImpl(orb_, port_, "DEFAULT_ENDPOINT", "IIOP_CLEAR_TEXT")
            {
                // Without a concurrency model, references ask GlassFish clients to send their
                // requests to the serial thread pool (request partitioning). Under
                // thread-per-request or a thread pool they go to GlassFish's own thread pool.
                public void addToIORTemplate(IORTemplate template, Policies policies,
                                             String codebase)
                {
                    super.addToIORTemplate(template, policies, codebase);
                    if (concModel_ == null)
                        template.iteratorById(TAG_INTERNET_IOP.value).next().add(
                            IIOPFactories.makeRequestPartitioningComponent(SERIAL_THREAD_POOL));
                }
            };
            orb_.getCorbaTransportManager().registerAcceptor(acceptor_);
            // Building the adapter's template starts the listener.
            adapter_ = new KeyedObjectAdapter(orb_);
        }
        return adapter_;
    }

    // Takes the port of the given reference for the listener; null keeps an ephemeral port.
    public static void set_iiop_port_from_object(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return;
        ClientDelegate d = (ClientDelegate)((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
        port_ = ((IIOPProfileTemplate)d.getContactInfoList().getTargetIOR().getProfile()
                 .getTaggedProfileTemplate()).getPrimaryAddress().getPort();
    }

    public static ConcModel conc_model()
    {
        return concModel_;
    }

    public static void conc_model(ConcModel model)
    {
        concModel_ = model;
    }

    // Removes the BOA's own options from the command line.
    public String[] filter_options(String[] args)
    {
        return filter(args, "-OA");
    }

    // Removes the options that start with prefix, each with its value (-OAthread_per_request
    // has none).
    static String[] filter(String[] args, String prefix)
    {
        Vector rest = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            if (!args[i].startsWith(prefix))
                rest.addElement(args[i]);
            else if (!args[i].equals("-OAthread_per_request"))
                i++;
        }
        String[] result = new String[rest.size()];
        rest.copyInto(result);
        return result;
    }

    // Serves requests until the ORB is shut down.
    public void impl_is_ready(org.omg.CORBA.Object impl)
    {
        adapter().ready();
        orb_.run();
    }

    public AccRegistry get_acc_registry()
    {
        adapter();
        AcceptorInfo info = new AcceptorInfo(orb_.getORBData().getORBServerHost(),
                                             (short)acceptor_.getPort());
        return new AccRegistry(new Acceptor[] { new Acceptor(info) });
    }
}
