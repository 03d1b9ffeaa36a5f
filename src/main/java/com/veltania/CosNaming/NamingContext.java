/*
 * Implements one naming context through the dynamic skeleton interface: invoke decodes each
 * request by operation name and calls the typed method. That method either forwards a compound
 * name to the context bound to its first component, or acts on the local bindings table, which is
 * keyed by the escaped string form of a component. Single-component changes run under lock_, which
 * is shared by every context made through new_context, so a table change and its journal record
 * happen together. Listeners are told afterwards, outside the lock. new_context makes contexts
 * that share the ORB, database, table and noUpdates_ flag, and destroy needs an empty context.
 */
package com.veltania.CosNaming;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBindingListHelper;
import com.veltania.CosNaming.OBNamingContextPackage.NcOrObj;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHelper;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddressHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotEmptyHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

/**
 * Servant (DSI) of one naming context. It is served under its key and sits in the shared table
 * under that key while it lives. Every change goes to the journal, when there is one, and to the
 * listeners.
 */
public final class NamingContext extends org.omg.CORBA.DynamicImplementation
    implements OBNamingContext, Runnable
{
    /**
     * Repository ids returned by _ids, most derived interface first.
     */
    static final String[] _ob_ids_ =
    {
        OBNamingContextHelper.id(), NamingContextExtHelper.id(), NamingContextHelper.id()
    };

    /**
     * Change codes passed to tell to pick the listener callback.
     */
    private static final int ADDED = 0;
    private static final int REMOVED = 1;
    private static final int CHANGED = 2;

    /**
     * Shared by all contexts in the process; new_context increments it only while holding the ncs_
     * lock.
     */
    private static int counter_;

    private org.omg.CORBA.ORB orb_;
    private NamingDatabase database_;
    /**
     * Maps each key to its live context. It is shared with every context built by new_context; the
     * constructor adds to it and destroy removes from it.
     */
    private Hashtable ncs_;
    private String key_;
    /**
     * When true, add_listener refuses listeners and callbacks_active reports false.
     */
    private boolean noUpdates_;
    // Changes are made under one lock, the database's when there is one, so that a compaction
    // never sees a change without its record.
    private Object lock_;
    private Hashtable bindings_ = new Hashtable(); // stringified name -> ExtendedBinding
    private Vector listeners_ = new Vector();
    /**
     * BindingIteratorImpl objects add themselves here and take themselves out on destroy; destroy
     * of this context disconnects whatever is still listed.
     */
    private Vector iterators_ = new Vector();
    /**
     * Volatile so that next() in another context, running without this context's lock, sees the
     * flag.
     */
    private volatile boolean destroyed_;

    public NamingContext(org.omg.CORBA.ORB orb, NamingDatabase database, Hashtable ncs,
                         String key, boolean noUpdates)
    {
        orb_ = orb;
        database_ = database;
        ncs_ = ncs;
        key_ = key;
        noUpdates_ = noUpdates;
        // With a database, every context of that database locks on it; without one, they lock on
        // the shared table.
        lock_ = database != null ? (Object)database : ncs;
        ((com.veltania.CORBA.ORB)orb).connect(this, key);
        // From here on the key counts as taken, which new_context relies on when it picks keys.
        ncs.put(key, this);
        if (database != null)
        {
            // A new journal starts with the version and host/port records that the replay checks.
            if (key.equals("NameService"))
                database.info();
            // Every context, the root included, writes a create record with its key and the
            // current time in seconds.
            database.create(this, System.currentTimeMillis() / 1000);
        }
        // Prints the root reference only for the root key, and only when the property is exactly
        // "true".
        if (key.equals("NameService") && "true".equals(com.veltania.CORBA.Properties.instance()
                .getProperty("ooc.naming.display_root_ior")))
        {
            System.out.println(orb.object_to_string(this));
            System.out.flush();
        }
    }

    // The built-in service of the console: a root context without a journal.
    public NamingContext(org.omg.CORBA.ORB orb, org.omg.CORBA.BOA boa)
    {
        // Uses a fresh table and no database, so nothing is journaled and lock_ is that table.
        this(orb, null, new Hashtable(), "NameService", false);
    }

    public String _OB_getKey()
    {
        return key_;
    }

    public String[] _ids()
    {
        return _ob_ids_;
    }

    public void run()
    {
        // Blocks the calling thread serving requests, so a context started as a Runnable serves
        // from its own thread.
        orb_.run();
    }

    // Binds n keeping the given timestamp; a compound name is passed on without it.
    public void _OB_bindWithTimestamp(NameComponent[] n, NcOrObj v, int timestamp)
        throws NotFound, CannotProceed, InvalidName, AlreadyBound
    {
        // Rejects an empty name or any component with an empty id before anything is looked up or
        // changed.
        check(n);
        if (n.length > 1)
        {
            // next throws NotFound when the first component is missing or is not bound to a
            // context.
            org.omg.CosNaming.NamingContext nc = next(n);
            try
            {
                // The discriminator chooses bind_context or bind on the next context. Any system
                // failure while forwarding becomes CannotProceed, carrying this context and the
                // whole name.
                if (v.discriminator().value() == BindingType._ncontext)
                    nc.bind_context(rest(n), v.nc());
                else
                    nc.bind(rest(n), v.obj());
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
        }
        else if (!put(n[0], v, timestamp, false))
            throw new AlreadyBound();
    }

    public void bind(NameComponent[] n, org.omg.CORBA.Object obj)
        throws NotFound, CannotProceed, InvalidName, AlreadyBound
    {
        NcOrObj v = new NcOrObj();
        v.obj(obj);
        // now() is the current time in whole seconds, cast to int.
        _OB_bindWithTimestamp(n, v, now());
    }

    public void bind_context(NameComponent[] n, org.omg.CosNaming.NamingContext nc)
        throws NotFound, CannotProceed, InvalidName, AlreadyBound
    {
        NcOrObj v = new NcOrObj();
        v.nc(nc);
        _OB_bindWithTimestamp(n, v, now());
    }

    public void rebind(NameComponent[] n, org.omg.CORBA.Object obj)
        throws NotFound, CannotProceed, InvalidName
    {
        check(n);
        if (n.length > 1)
        {
            org.omg.CosNaming.NamingContext nc = next(n);
            try
            {
                nc.rebind(rest(n), obj);
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
            return;
        }
        NcOrObj v = new NcOrObj();
        v.obj(obj);
        // With rebind set, put never returns false. If the name is bound to the other kind of
        // target, put throws NotFound instead.
        put(n[0], v, now(), true);
    }

    public void rebind_context(NameComponent[] n, org.omg.CosNaming.NamingContext nc)
        throws NotFound, CannotProceed, InvalidName
    {
        check(n);
        if (n.length > 1)
        {
            org.omg.CosNaming.NamingContext next = next(n);
            try
            {
                next.rebind_context(rest(n), nc);
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
            return;
        }
        NcOrObj v = new NcOrObj();
        v.nc(nc);
        put(n[0], v, now(), true);
    }

    public org.omg.CORBA.Object resolve(NameComponent[] n)
        throws NotFound, CannotProceed, InvalidName
    {
        check(n);
        if (n.length > 1)
        {
            org.omg.CosNaming.NamingContext nc = next(n);
            try
            {
                return nc.resolve(rest(n));
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
        }
        // Names are stored under key(), so a component with id a and kind b is found under "a.b".
        ExtendedBinding b = (ExtendedBinding)bindings_.get(key(n[0]));
        if (b == null)
            throw new NotFound(NotFoundReason.missing_node, n);
        if (b.ncOrObj.discriminator().value() == BindingType._ncontext)
            return b.ncOrObj.nc();
        return b.ncOrObj.obj();
    }

    public void unbind(NameComponent[] n)
        throws NotFound, CannotProceed, InvalidName
    {
        check(n);
        if (n.length > 1)
        {
            org.omg.CosNaming.NamingContext nc = next(n);
            try
            {
                nc.unbind(rest(n));
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
            return;
        }
        ExtendedBinding old;
        // Removal and its journal record happen under one lock, so a compaction sees both or
        // neither.
        synchronized (lock_)
        {
            old = (ExtendedBinding)bindings_.remove(key(n[0]));
            if (old == null)
                throw new NotFound(NotFoundReason.missing_node, n);
            if (database_ != null)
                database_.unbind(this, n);
        }
        // A removal has no old name, so null is passed for it.
        tell(REMOVED, old.ncOrObj, null, n[0]);
    }

    // A new context gets a key made of the time and a counter, so that no key is used twice,
    // not even across restarts.
    public org.omg.CosNaming.NamingContext new_context()
    {
        String key;
        synchronized (ncs_)
        {
            // Example: at 1000 ms with counter_ 0 the key is "3e8-0". If that key is taken, the
            // loop tries again with the next counter value.
            do
                key = Long.toHexString(System.currentTimeMillis()) + "-" + counter_++;
            while (ncs_.containsKey(key));
        }
        // The new context shares this context's ORB, database, table and noUpdates_ flag; its
        // constructor journals and registers it.
        return new NamingContext(orb_, database_, ncs_, key, noUpdates_);
    }

    public org.omg.CosNaming.NamingContext bind_new_context(NameComponent[] n)
        throws NotFound, AlreadyBound, CannotProceed, InvalidName
    {
        check(n);
        if (n.length > 1)
        {
            org.omg.CosNaming.NamingContext nc = next(n);
            try
            {
                return nc.bind_new_context(rest(n));
            }
            catch (SystemException ex)
            {
                throw new CannotProceed(this, n);
            }
        }
        // This check comes before new_context, so a taken name does not create a context.
        if (bindings_.containsKey(key(n[0])))
            throw new AlreadyBound();
        org.omg.CosNaming.NamingContext nc = new_context();
        bind_context(n, nc);
        return nc;
    }

    public void destroy()
        throws NotEmpty
    {
        synchronized (lock_)
        {
            // NotEmpty is thrown before anything changes.
            if (!bindings_.isEmpty())
                throw new NotEmpty();
            // The record needs the reference, so it is written before the context goes.
            if (database_ != null)
                database_.destroy(this);
            // Once destroyed_ is set, next() in other local contexts stops forwarding here, and
            // the key becomes free in the table.
            destroyed_ = true;
            ncs_.remove(key_);
        }
        // The loop works on a copy because iterators may remove themselves from the vector at the
        // same time.
        Object[] it = iterators_.toArray();
        for (int i = 0; i < it.length; i++)
            orb_.disconnect((org.omg.CORBA.Object)it[i]);
        // The context itself is disconnected after its iterators.
        orb_.disconnect(this);
    }

    public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi)
    {
        // Order follows the hash table's iteration, not the order of binding or of names.
        ExtendedBinding[] l = list_extended();
        Binding[] all = new Binding[l.length];
        for (int i = 0; i < l.length; i++)
            all[i] = new Binding(l[i].binding_name, l[i].ncOrObj.discriminator());
        // how_many is unsigned: a negative int stands for a large count.
        int n = how_many >= 0 && how_many < all.length ? how_many : all.length;
        // Example with 5 bindings: how_many 2 returns 2 and an iterator over the other 3; how_many
        // 0 returns none and an iterator over all 5; how_many -1 returns all 5 and no iterator.
        bl.value = new Binding[n];
        System.arraycopy(all, 0, bl.value, 0, n);
        // The iterator stays null when the list already holds every binding.
        bi.value = null;
        if (n < all.length)
        {
            Binding[] rest = new Binding[all.length - n];
            System.arraycopy(all, n, rest, 0, rest.length);
            // The iterator adds itself to iterators_, so destroy can disconnect it later.
            bi.value = new BindingIteratorImpl(orb_, rest, iterators_);
        }
    }

    public String to_string(NameComponent[] n)
        throws InvalidName
    {
        // Example: a component with id "a/b" and kind "x" is written as "a\/b.x", the same string
        // that keys its binding.
        if (n.length == 0)
            throw new InvalidName();
        StringBuffer s = new StringBuffer(key(n[0]));
        for (int i = 1; i < n.length; i++)
            s.append('/').append(key(n[i]));
        return s.toString();
    }

    // Parses a stringified name: '/' separates components, the first '.' the id from the kind,
    // and '\' escapes the next character.
    public NameComponent[] to_name(String sn)
        throws InvalidName
    {
        Vector l = new Vector();
        StringBuffer id = new StringBuffer();
        StringBuffer kind = null;
        StringBuffer cur = id;
        // The loop runs one step past the end and reads a '/' there, so the last component is
        // stored. For that reason an empty string or a trailing '/' fails with InvalidName.
        for (int i = 0; i <= sn.length(); i++)
        {
            char c = i < sn.length() ? sn.charAt(i) : '/';
            if (c == '\\')
            {
                // A backslash as the last character has nothing to escape.
                if (++i >= sn.length())
                    throw new InvalidName();
                cur.append(sn.charAt(i));
            }
            else if (c == '.')
            {
                // A second unescaped '.' in one component is invalid.
                if (kind != null)
                    throw new InvalidName();
                cur = kind = new StringBuffer();
            }
            else if (c == '/')
            {
                // A component is rejected only when it has neither an id nor a '.', so ".x" (empty
                // id, kind x) and "a." are accepted.
                if (id.length() == 0 && kind == null)
                    throw new InvalidName();
                l.addElement(new NameComponent(id.toString(),
                                               kind == null ? "" : kind.toString()));
                // Each component starts over with a new id buffer and no kind.
                cur = id = new StringBuffer();
                kind = null;
            }
            else
                cur.append(c);
        }
        NameComponent[] n = new NameComponent[l.size()];
        l.copyInto(n);
        return n;
    }

    // corbaname URL of the name at addr; characters outside the URL set are %-escaped.
    public String to_url(String addr, String sn)
        throws InvalidAddress, InvalidName
    {
        if (addr.length() == 0)
            throw new InvalidAddress();
        // A non-empty name is parsed only to check it; an empty name gives a URL ending in "#".
        if (sn.length() > 0)
            to_name(sn);
        StringBuffer s = new StringBuffer("corbaname:" + addr + "#");
        // The name is encoded byte by byte in UTF-8. Example: "a b" becomes "a%20b", and "é"
        // becomes "%c3%a9", since forDigit writes lowercase hex digits.
        byte[] b = sn.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++)
        {
            char c = (char)(b[i] & 0xff);
            // The c < 128 test keeps isLetterOrDigit from passing Latin-1 letters through, because
            // every byte of a multibyte character is 128 or more.
            if (c < 128 && (Character.isLetterOrDigit(c) || ";/:?@&=+$,-_.!~*'()".indexOf(c) >= 0))
                s.append(c);
            else
                s.append('%').append(Character.forDigit(c >> 4, 16))
                    .append(Character.forDigit(c & 15, 16));
        }
        return s.toString();
    }

    public org.omg.CORBA.Object resolve_str(String sn)
        throws NotFound, CannotProceed, InvalidName
    {
        return resolve(to_name(sn));
    }

    public ExtendedBinding[] list_extended()
    {
        // Returns a copy of the current bindings, taken without lock_.
        return (ExtendedBinding[])bindings_.values().toArray(new ExtendedBinding[0]);
    }

    // Moves a binding of this context to a new name; it keeps its timestamp.
    public void rename(NameComponent[] cn, NameComponent[] newcn)
        throws NotFound, AlreadyBound, CannotProceed, InvalidName
    {
        check(cn);
        check(newcn);
        // rename works only inside this context, so neither name may be compound.
        if (cn.length > 1 || newcn.length > 1)
            throw new InvalidName();
        ExtendedBinding b;
        synchronized (lock_)
        {
            b = (ExtendedBinding)bindings_.get(key(cn[0]));
            if (b == null)
                throw new NotFound(NotFoundReason.missing_node, cn);
            if (bindings_.containsKey(key(newcn[0])))
                throw new AlreadyBound();
            // The moved binding keeps its target and timestamp. The journal records the move as an
            // unbind followed by a plain bind.
            bindings_.remove(key(cn[0]));
            bindings_.put(key(newcn[0]), new ExtendedBinding(newcn, b.ncOrObj, b.timestamp));
            if (database_ != null)
            {
                database_.unbind(this, cn);
                database_.bind(this, newcn, b.ncOrObj, b.timestamp, false);
            }
        }
        tell(CHANGED, b.ncOrObj, cn[0], newcn[0]);
    }

    public boolean add_listener(BindingListener bl)
    {
        if (noUpdates_)
            return false;
        synchronized (listeners_)
        {
            // A listener equal to one already registered is not added twice, and the call still
            // returns true.
            if (find(bl) < 0)
                listeners_.addElement(bl);
        }
        return true;
    }

    public boolean remove_listener(BindingListener bl)
    {
        synchronized (listeners_)
        {
            int i = find(bl);
            if (i >= 0)
                listeners_.removeElementAt(i);
            // True only if a listener was found and removed.
            return i >= 0;
        }
    }

    public boolean callbacks_active()
    {
        return !noUpdates_;
    }

    public void invoke(org.omg.CORBA.ServerRequest request)
    {
        String op = request.operation();
        NVList list = orb_.create_list(0);
        Any result = orb_.create_any();
        // Cleared for operations without a return value, so set_result is skipped for them.
        boolean hasResult = true;
        try
        {
            if (op.equals("bind") || op.equals("rebind") || op.equals("bind_context")
                || op.equals("rebind_context"))
            {
                // Arguments are declared in IDL parameter order, since request.arguments fills the
                // list by position.
                Any n = arg(orb_, list, NameHelper.type(), ARG_IN.value);
                boolean ctx = op.endsWith("context");
                // Object operations declare their argument with the CORBA::Object interface type
                // code.
                Any o = arg(orb_, list, ctx ? NamingContextHelper.type()
                            : orb_.create_interface_tc("IDL:omg.org/CORBA/Object:1.0", "Object"),
                            ARG_IN.value);
                request.arguments(list);
                NcOrObj v = new NcOrObj();
                if (ctx)
                    v.nc(NamingContextHelper.extract(o));
                else
                    v.obj(o.extract_Object());
                // A plain bind goes straight to _OB_bindWithTimestamp, stamped with the current
                // time as in bind().
                if (op.startsWith("rebind"))
                {
                    if (ctx)
                        rebind_context(NameHelper.extract(n), v.nc());
                    else
                        rebind(NameHelper.extract(n), v.obj());
                }
                else
                    _OB_bindWithTimestamp(NameHelper.extract(n), v, now());
                hasResult = false;
            }
            else if (op.equals("resolve") || op.equals("unbind") || op.equals("bind_new_context"))
            {
                Any n = arg(orb_, list, NameHelper.type(), ARG_IN.value);
                request.arguments(list);
                if (op.equals("resolve"))
                    result.insert_Object(resolve(NameHelper.extract(n)));
                else if (op.equals("unbind"))
                {
                    unbind(NameHelper.extract(n));
                    hasResult = false;
                }
                else
                    NamingContextHelper.insert(result, bind_new_context(NameHelper.extract(n)));
            }
            else if (op.equals("list"))
            {
                // The unsigned count is extracted into an int, and list reads a negative value as
                // a large count.
                Any how = arg(orb_, list, orb_.get_primitive_tc(TCKind.tk_ulong), ARG_IN.value);
                Any bl = arg(orb_, list, BindingListHelper.type(), ARG_OUT.value);
                Any bi = arg(orb_, list, BindingIteratorHelper.type(), ARG_OUT.value);
                request.arguments(list);
                BindingListHolder blh = new BindingListHolder();
                BindingIteratorHolder bih = new BindingIteratorHolder();
                list(how.extract_ulong(), blh, bih);
                BindingListHelper.insert(bl, blh.value);
                BindingIteratorHelper.insert(bi, bih.value);
                hasResult = false;
            }
            else if (op.equals("to_string"))
            {
                Any n = arg(orb_, list, NameHelper.type(), ARG_IN.value);
                request.arguments(list);
                result.insert_string(to_string(NameHelper.extract(n)));
            }
            else if (op.equals("to_name") || op.equals("resolve_str"))
            {
                Any s = arg(orb_, list, orb_.get_primitive_tc(TCKind.tk_string), ARG_IN.value);
                request.arguments(list);
                if (op.equals("to_name"))
                    NameHelper.insert(result, to_name(s.extract_string()));
                else
                    result.insert_Object(resolve_str(s.extract_string()));
            }
            else if (op.equals("to_url"))
            {
                TypeCode tc = orb_.get_primitive_tc(TCKind.tk_string);
                Any a = arg(orb_, list, tc, ARG_IN.value);
                Any s = arg(orb_, list, tc, ARG_IN.value);
                request.arguments(list);
                result.insert_string(to_url(a.extract_string(), s.extract_string()));
            }
            else if (op.equals("rename"))
            {
                Any n = arg(orb_, list, NameHelper.type(), ARG_IN.value);
                Any nn = arg(orb_, list, NameHelper.type(), ARG_IN.value);
                request.arguments(list);
                rename(NameHelper.extract(n), NameHelper.extract(nn));
                hasResult = false;
            }
            else if (op.equals("add_listener") || op.equals("remove_listener"))
            {
                Any l = arg(orb_, list, BindingListenerHelper.type(), ARG_IN.value);
                request.arguments(list);
                BindingListener bl = BindingListenerHelper.extract(l);
                result.insert_boolean(op.equals("add_listener") ? add_listener(bl)
                                      : remove_listener(bl));
            }
            else
            {
                // The remaining operations take no arguments, but the empty list must still be
                // given to the request.
                request.arguments(list);
                if (op.equals("new_context"))
                    NamingContextHelper.insert(result, new_context());
                else if (op.equals("list_extended"))
                    ExtendedBindingListHelper.insert(result, list_extended());
                else if (op.equals("callbacks_active"))
                    result.insert_boolean(callbacks_active());
                else if (op.equals("destroy"))
                {
                    destroy();
                    hasResult = false;
                }
                else
                    throw new org.omg.CORBA.BAD_OPERATION();
            }
        }
        catch (UserException ex)
        {
            // Each user exception is sent back as an Any. InvalidAddress, from to_url, is the only
            // other user exception these operations throw. System exceptions pass on to the ORB.
            Any any = orb_.create_any();
            if (ex instanceof NotFound)
                NotFoundHelper.insert(any, (NotFound)ex);
            else if (ex instanceof CannotProceed)
                CannotProceedHelper.insert(any, (CannotProceed)ex);
            else if (ex instanceof InvalidName)
                InvalidNameHelper.insert(any, (InvalidName)ex);
            else if (ex instanceof AlreadyBound)
                AlreadyBoundHelper.insert(any, (AlreadyBound)ex);
            else if (ex instanceof NotEmpty)
                NotEmptyHelper.insert(any, (NotEmpty)ex);
            else
                InvalidAddressHelper.insert(any, (InvalidAddress)ex);
            request.set_exception(any);
            return;
        }
        if (hasResult)
            request.set_result(result);
    }

    // Adds an argument of type tc to list and returns its Any.
    static Any arg(org.omg.CORBA.ORB orb, NVList list, TypeCode tc, int mode)
    {
        Any any = orb.create_any();
        // The type is set before the Any is added, so request.arguments knows how to unmarshal it;
        // the argument name is left empty.
        any.type(tc);
        list.add_value("", any, mode);
        return any;
    }

    // Binds c in this context. False if c is bound already and rebind is not set.
    private boolean put(NameComponent c, NcOrObj v, int timestamp, boolean rebind)
        throws NotFound
    {
        NameComponent[] name = { c };
        ExtendedBinding old;
        synchronized (lock_)
        {
            // The check, the table update and the journal record happen under lock_ as one step.
            old = (ExtendedBinding)bindings_.get(key(c));
            if (old != null && !rebind)
                return false;
            // rebind keeps the kind of binding: a context is replaced only by a context.
            if (old != null && old.ncOrObj.discriminator().value() != v.discriminator().value())
                throw new NotFound(v.discriminator().value() == BindingType._ncontext
                                   ? NotFoundReason.not_context : NotFoundReason.not_object,
                                   name);
            bindings_.put(key(c), new ExtendedBinding(name, v, timestamp));
            if (database_ != null)
                database_.bind(this, name, v, timestamp, rebind);
        }
        // tell runs outside the lock. A replaced binding is reported as CHANGED, with the same
        // name as old and new.
        tell(old == null ? ADDED : CHANGED, v, c, c);
        return true;
    }

    // The context bound to the first component of a compound name.
    private org.omg.CosNaming.NamingContext next(NameComponent[] n)
        throws NotFound, CannotProceed
    {
        ExtendedBinding b = (ExtendedBinding)bindings_.get(key(n[0]));
        if (b == null)
            throw new NotFound(NotFoundReason.missing_node, n);
        if (b.ncOrObj.discriminator().value() != BindingType._ncontext)
            throw new NotFound(NotFoundReason.not_context, n);
        org.omg.CosNaming.NamingContext nc = b.ncOrObj.nc();
        // Only a context object in this process can be checked for destroyed_; a remote reference
        // is returned as it is.
        if (nc instanceof NamingContext && ((NamingContext)nc).destroyed_)
            throw new CannotProceed(this, n);
        return nc;
    }

    // Sends a oneway call for a change to every listener; one that cannot be reached is dropped.
    private void tell(int change, NcOrObj v, NameComponent oldName, NameComponent name)
    {
        boolean ctx = v.discriminator().value() == BindingType._ncontext;
        // Iterates over a copy, so listeners can be dropped from listeners_ during the loop.
        Object[] l = listeners_.toArray();
        for (int i = 0; i < l.length; i++)
        {
            BindingListener bl = (BindingListener)l[i];
            try
            {
                if (change == ADDED && ctx)
                    bl.context_added(this, v.nc(), name);
                else if (change == ADDED)
                    bl.object_added(this, v.obj(), name);
                else if (change == REMOVED && ctx)
                    bl.context_removed(this, name);
                else if (change == REMOVED)
                    bl.object_removed(this, name);
                else if (ctx)
                    bl.context_changed(this, v.nc(), oldName, name);
                else
                    bl.object_changed(this, v.obj(), oldName, name);
            }
            catch (SystemException ex)
            {
                listeners_.removeElement(bl);
            }
        }
    }

    private int find(BindingListener bl)
    {
        for (int i = 0; i < listeners_.size(); i++)
        {
            BindingListener l = (BindingListener)listeners_.elementAt(i);
            // Same object first, then _is_equivalent, so two references to one listener count as
            // one.
            if (l == bl || l._is_equivalent(bl))
                return i;
        }
        return -1;
    }

    private static void check(NameComponent[] n)
        throws InvalidName
    {
        // Rules shared by every operation that takes a name: at least one component, and no empty
        // id.
        if (n.length == 0)
            throw new InvalidName();
        for (int i = 0; i < n.length; i++)
            if (n[i].id.length() == 0)
                throw new InvalidName();
    }

    private static NameComponent[] rest(NameComponent[] n)
    {
        // Called only when n.length > 1, so the result has at least one component.
        NameComponent[] r = new NameComponent[n.length - 1];
        System.arraycopy(n, 1, r, 0, r.length);
        return r;
    }

    private static int now()
    {
        // Seconds since the epoch, cast to int, as the timestamp stored with a binding.
        return (int)(System.currentTimeMillis() / 1000);
    }

    // The stringified form of a component, also the key of its binding.
    private static String key(NameComponent c)
    {
        String s = escape(c.id);
        // Examples: (a, "") gives "a", (a, b) gives "a.b", ("a.b", "") gives "a\.b", and ("", "")
        // gives ".".
        if (c.kind.length() > 0 || c.id.length() == 0)
            s += "." + escape(c.kind);
        return s;
    }

    private static String escape(String s)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Escaping '/', '.' and '\' lets to_name split the string back into the same id and
            // kind.
            if (c == '/' || c == '.' || c == '\\')
                b.append('\\');
            b.append(c);
        }
        return b.toString();
    }
}
