/*
 * Plain data holder pairing a multi-part name with either a naming context or an object reference,
 * plus an int timestamp; its fields are public and unchecked.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CosNaming.NameComponent;

public final class ExtendedBinding {
    public NameComponent[] binding_name;
    public NcOrObj ncOrObj;
    public int timestamp;

    public ExtendedBinding() {
    }

    public ExtendedBinding(
        NameComponent[] binding_name,
        NcOrObj ncOrObj,
        int timestamp
    ) {
        this.binding_name = binding_name;
        this.ncOrObj = ncOrObj;
        this.timestamp = timestamp;
    }
}
