/*
 * Java form of an IDL union keyed by BindingType: it holds either a naming context or a plain
 * object reference in one untyped field. Each setter records its arm and marks the union
 * initialized. Each getter throws BAD_OPERATION until a setter has run, or when the other arm is
 * active, so callers check discriminator() first.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NamingContext;

public final class NcOrObj {
    /**
     * Holds whichever reference the last setter stored; its runtime type follows __discriminant.
     */
    Object __value;

    static boolean checkDiscriminator(int discriminant, int arm) {
        return discriminant == arm;
    }

    boolean __initialized = false;
    int __discriminant;

    public BindingType discriminator() {
        if (!__initialized)
            throw new BAD_OPERATION();

        return BindingType.from_int(__discriminant);
    }

    public NamingContext nc() {
        if (!__initialized)
            throw new BAD_OPERATION();

        if (!checkDiscriminator(__discriminant, BindingType._ncontext))
            throw new BAD_OPERATION();

        return (NamingContext)__value;
    }

    public void nc(NamingContext val) {
        __initialized = true;
        __discriminant = BindingType._ncontext;
        __value = val;
    }

    public org.omg.CORBA.Object obj() {
        if (!__initialized)
            throw new BAD_OPERATION();

        if (!checkDiscriminator(__discriminant, BindingType._nobject))
            throw new BAD_OPERATION();

        return (org.omg.CORBA.Object)__value;
    }

    public void obj(org.omg.CORBA.Object val) {
        __initialized = true;
        __discriminant = BindingType._nobject;
        __value = val;
    }
}
