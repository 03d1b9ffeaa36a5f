// Stand-in for the ORB library's message viewer (that library can't be had):
// errors and warnings go to stderr, traces up to the level in ooc.orb.trace_level.
package com.veltania.CORBA;

public final class MessageViewer
{
    private static final MessageViewer instance_ = new MessageViewer();

    public static MessageViewer instance()
    {
        return instance_;
    }

    public static int getTraceLevel()
    {
        String level = Properties.instance().getProperty("ooc.orb.trace_level");
        try
        {
            return level == null ? 0 : Integer.parseInt(level);
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    public void error(String msg)
    {
        System.err.println("[ error: " + msg + " ]");
    }

    public void warning(String msg)
    {
        System.err.println("[ warning: " + msg + " ]");
    }

    public void trace(int level, String msg)
    {
        if (level <= getTraceLevel())
            System.err.println("[ " + msg + " ]");
    }
}
