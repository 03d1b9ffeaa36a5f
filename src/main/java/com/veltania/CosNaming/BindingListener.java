/*
 * Callback interface through which a naming context reports its binding changes. It has six
 * methods, one for each pairing of added, removed or changed with a context binding or an object
 * binding, and NamingContext.tell picks one per change. Removed calls carry only the name. Changed
 * calls carry both names: they are equal when a rebind replaces the target and differ when a
 * rename moves the binding.
 */
package com.veltania.CosNaming;

// IDL:ooc.com/CosNaming/BindingListener:1.0
// Receives a oneway notification for every change in a naming context it listens to.
public interface BindingListener extends org.omg.CORBA.Object
{
    void context_added(org.omg.CosNaming.NamingContext parent,
                       org.omg.CosNaming.NamingContext newContext,
                       org.omg.CosNaming.NameComponent name);

    void context_removed(org.omg.CosNaming.NamingContext parent,
                         org.omg.CosNaming.NameComponent name);

    void context_changed(org.omg.CosNaming.NamingContext parent,
                         org.omg.CosNaming.NamingContext newContext,
                         org.omg.CosNaming.NameComponent oldName,
                         org.omg.CosNaming.NameComponent newName);

    void object_added(org.omg.CosNaming.NamingContext parent,
                      org.omg.CORBA.Object object,
                      org.omg.CosNaming.NameComponent name);

    void object_removed(org.omg.CosNaming.NamingContext parent,
                        org.omg.CosNaming.NameComponent name);

    void object_changed(org.omg.CosNaming.NamingContext parent,
                        org.omg.CORBA.Object object,
                        org.omg.CosNaming.NameComponent oldName,
                        org.omg.CosNaming.NameComponent newName);
}
