// Part of the ORB stand-in (the ORB library can't be had): a GlassFish object adapter that
// serves servants under object keys the program chooses. Its references carry the key inside
// GlassFish's key format; a plain key (corbaloc::host:port/KEY) reaches the same servant.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.ior.JIDLObjectKeyTemplate;
import com.sun.corba.ee.impl.ior.WireObjectKeyTemplate;
import com.sun.corba.ee.impl.oa.NullServantImpl;
import com.sun.corba.ee.impl.oa.poa.Policies;
import com.sun.corba.ee.impl.protocol.ServerRequestDispatcherImpl;
import com.sun.corba.ee.spi.ior.IOR;
import com.sun.corba.ee.spi.ior.ObjectAdapterId;
import com.sun.corba.ee.spi.ior.ObjectKey;
import com.sun.corba.ee.spi.ior.ObjectKeyTemplate;
import com.sun.corba.ee.spi.oa.OAInvocationInfo;
import com.sun.corba.ee.spi.oa.ObjectAdapter;
import com.sun.corba.ee.spi.oa.ObjectAdapterBase;
import com.sun.corba.ee.spi.oa.ObjectAdapterFactory;
import com.sun.corba.ee.spi.presentation.rmi.StubAdapter;
import com.sun.corba.ee.spi.protocol.MessageMediator;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import org.glassfish.pfl.dynamic.copyobject.spi.ObjectCopierFactory;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Serves servants by object key. connect makes a reference from the key's bytes, gives the servant
 * that reference's delegate, stores the servant under the key and registers the plain-key
 * dispatcher for it. An incoming id is looked up as a string key, and an unknown one gets a
 * servant that raises OBJECT_NOT_EXIST. Every request waits in enter until ready() is called. The
 * factory hands back this one adapter for any adapter id.
 */
final class KeyedObjectAdapter extends ObjectAdapterBase
{
    // GlassFish takes 0..31 for such adapters; 2 is its own transient one.
    private static final int SCID = 3;

    private final Hashtable servants_ = new Hashtable();
    // Requests wait until the BOA's impl_is_ready, as a server serves only from then on.
    private final CountDownLatch ready_ = new CountDownLatch(1);
    private final Dispatcher dispatcher_;

    KeyedObjectAdapter(com.sun.corba.ee.spi.orb.ORB orb)
    {
        super(orb);
        ObjectKeyTemplate t = new JIDLObjectKeyTemplate(orb, SCID, orb.getTransientServerId());
        initializeTemplate(t, true, Policies.defaultPolicies, null, null, t.getObjectAdapterId());
        orb.getRequestDispatcherRegistry().registerObjectAdapterFactory(new Factory(), SCID);
        dispatcher_ = new Dispatcher(orb);
    }

    void connect(org.omg.CORBA.Object servant, String key)
    {
        ObjectImpl s = (ObjectImpl)servant;
        org.omg.CORBA.Object ref = makeObject(s._ids()[0], key.getBytes());
        s._set_delegate(((ObjectImpl)ref)._get_delegate());
        servants_.put(key, s);
        getORB().getRequestDispatcherRegistry().registerServerRequestDispatcher(dispatcher_, key);
    }

    // Servants are compared by identity: an object reference's equals asks its delegate.
    boolean serves(org.omg.CORBA.Object servant)
    {
        return servant instanceof ObjectImpl && servants_.values().stream().anyMatch(s -> s == servant);
    }

    boolean remove(org.omg.CORBA.Object servant)
    {
        return servants_.values().removeIf(s -> s == servant);
    }

    public org.omg.CORBA.Object getLocalServant(byte[] id)
    {
        return (org.omg.CORBA.Object)servants_.get(new String(id));
    }

    public void getInvocationServant(OAInvocationInfo info)
    {
        Object servant = getLocalServant(info.id());
        info.setServant(servant != null ? servant
                        : new NullServantImpl(new org.omg.CORBA.OBJECT_NOT_EXIST()));
    }

    public String[] getInterfaces(Object servant, byte[] id)
    {
        return StubAdapter.getTypeIds(servant);
    }

    protected ObjectCopierFactory getObjectCopierFactory()
    {
        return getORB().getCopierManager().getDefaultObjectCopierFactory();
    }

    public org.omg.CORBA.Policy getEffectivePolicy(int type)
    {
        return null;
    }

    public int getManagerId()
    {
        return -1;
    }

    public short getState()
    {
        return org.omg.PortableInterceptor.ACTIVE.value;
    }

    public void returnServant()
    {
    }

    void ready()
    {
        ready_.countDown();
    }

    public void enter()
    {
        try
        {
            ready_.await();
        }
        catch (InterruptedException ex)
        {
            throw new org.omg.CORBA.TRANSIENT();
        }
    }

    public void exit()
    {
    }

    private final class Factory implements ObjectAdapterFactory
    {
        public void init(com.sun.corba.ee.spi.orb.ORB orb)
        {
        }

        public void shutdown(boolean waitForCompletion)
        {
        }

        public ObjectAdapter find(ObjectAdapterId id)
        {
            return KeyedObjectAdapter.this;
        }

        public com.sun.corba.ee.spi.orb.ORB getORB()
        {
            return KeyedObjectAdapter.this.getORB();
        }
    }

    // Serves requests that name a plain key, as corbaloc references do.
    private final class Dispatcher extends ServerRequestDispatcherImpl
    {
        Dispatcher(com.sun.corba.ee.spi.orb.ORB orb)
        {
            super(orb);
        }

        public IOR locate(ObjectKey key)
        {
            return null;
        }

        public void dispatch(MessageMediator request)
        {
            request.getObjectKeyCacheEntry().setObjectAdapter(KeyedObjectAdapter.this);
            super.dispatch(request);
        }

        protected void checkServerId(ObjectKey key)
        {
            if (!(key.getTemplate() instanceof WireObjectKeyTemplate))
                super.checkServerId(key);
        }
    }
}
