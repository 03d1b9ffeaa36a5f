// Stand-in for the ORB library's property registry (that library can't be had):
// holds the ooc.* properties given to ORB.init, for the program to read and set.
package com.veltania.CORBA;

import java.util.Enumeration;
import java.util.Vector;

public final class Properties
{
    private static final Properties instance_ = new Properties();

    private final java.util.Properties props_ = new java.util.Properties();

    private Properties()
    {
    }

    public static Properties instance()
    {
        return instance_;
    }

    // Copies every ooc.* property of the given set.
    void addOOCProperties(java.util.Properties props)
    {
        if (props == null)
            return;
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            if (key.startsWith("ooc."))
                setProperty(key, props.getProperty(key));
        }
    }

    public synchronized String[] getKeys(String prefix)
    {
        Vector keys = new Vector();
        for (Enumeration e = props_.propertyNames(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            if (key.startsWith(prefix))
                keys.addElement(key);
        }
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    public synchronized String getProperty(String key)
    {
        return props_.getProperty(key);
    }

    public synchronized void setProperty(String key, String value)
    {
        props_.setProperty(key, value);
    }
}
