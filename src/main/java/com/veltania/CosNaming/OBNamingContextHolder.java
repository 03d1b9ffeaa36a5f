/*
 * Carries an OBNamingContext reference through out and inout parameters; reading, writing and the
 * TypeCode all go through OBNamingContextHelper.
 */
package com.veltania.CosNaming;

// IDL:ooc.com/CosNaming/OBNamingContext:1.0


public final class OBNamingContextHolder implements org.omg.CORBA.portable.Streamable {
  public OBNamingContext value;
  
  public void _read(org.omg.CORBA.portable.InputStream _in) {
    value = OBNamingContextHelper.read(_in);
  }
  
  public void _write(org.omg.CORBA.portable.OutputStream _out) {
    OBNamingContextHelper.write(_out, value);
  }
  
  public org.omg.CORBA.TypeCode _type() {
    return OBNamingContextHelper.type();
  }

  public OBNamingContextHolder() {}

  public OBNamingContextHolder(OBNamingContext _value) {
    value = _value;
  }
}
