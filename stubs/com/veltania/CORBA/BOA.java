// Stand-in for the ORB library's Basic Object Adapter (that library can't be had).
// BOA_init starts the listener of the GlassFish ORB underneath and the adapter that serves
// objects under keys the program chooses.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.transport.AcceptorImpl;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.protocol.ClientDelegate;
import com.veltania.OCI.AccRegistry;
import com.veltania.OCI.Acceptor;
import com.veltania.OCI.IIOP.AcceptorInfo;

import java.util.Vector;

public final class BOA implements org.omg.CORBA.BOA
{
    private static int port_;
    private static BOA$ConcModel concModel_;

    private final ORB orb_;
    private final AcceptorImpl acceptor_;
    private final KeyedObjectAdapter adapter_;

    BOA(ORB orb, String[] args)
    {
        orb_ = orb;
        for (int i = 0; args != null && i < args.length; i++)
        {
            if (args[i].equals("-OAport") && i + 1 < args.length)
                port_ = Integer.parseInt(args[++i]);
            else if (args[i].equals("-OAthread_per_request"))
                concModel_ = BOA$ConcModel.ConcModelThreadPerRequest;
            else if (args[i].equals("-OAthread_pool"))
                concModel_ = BOA$ConcModel.ConcModelThreadPool;
        }
        acceptor_ = new AcceptorImpl(orb, port_, "DEFAULT_ENDPOINT", "IIOP_CLEAR_TEXT");
        orb.getCorbaTransportManager().registerAcceptor(acceptor_);
        // Building the adapter's template starts the listener.
        adapter_ = new KeyedObjectAdapter(orb);
    }

    KeyedObjectAdapter adapter()
    {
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

    public static BOA$ConcModel conc_model()
    {
        return concModel_;
    }

    public static void conc_model(BOA$ConcModel model)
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
        adapter_.ready();
        orb_.run();
    }

    public AccRegistry get_acc_registry()
    {
        AcceptorInfo info = new AcceptorInfo(orb_.getORBData().getORBServerHost(),
                                             (short)acceptor_.getPort());
        return new AccRegistry(new Acceptor[] { new Acceptor(info) });
    }
}
