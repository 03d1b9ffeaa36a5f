package com.veltania.CosNaming;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;

// extension of the CosNaming::NamingContext interface to support list_extended and rename operations
public interface OBNamingContext extends org.omg.CosNaming.NamingContextExt {

    // Lists all the bindings within the naming context together with creation time data
    // returns: An array of extended binding structures
    ExtendedBinding[] list_extended();

    //Renames a naming context or object binding in this naming context to a new binding
    // name.

    // PRE: cn != null and newcn != null
    void rename(org.omg.CosNaming.NameComponent[] cn,
                org.omg.CosNaming.NameComponent[] newcn)
	throws 
	          org.omg.CosNaming.NamingContextPackage.NotFound, 
	          org.omg.CosNaming.NamingContextPackage.AlreadyBound, 
	          org.omg.CosNaming.NamingContextPackage.CannotProceed, 
		  org.omg.CosNaming.NamingContextPackage.InvalidName;

    // Adds a listener for this NamingContext. 
    // returns: true if successful otherwise false
    // PRE: bl != null
    boolean add_listener (com.veltania.CosNaming.BindingListener bl);

    // Removes a listener from this NamingContext
    // returns: true if successful otherwise false
    // PRE: bl != null
    boolean remove_listener (com.veltania.CosNaming.BindingListener bl);

    // Checks if callback notification for this object reference has been enabled
    boolean callbacks_active();

}
