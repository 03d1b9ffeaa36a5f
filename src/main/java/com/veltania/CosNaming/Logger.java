package com.veltania.CosNaming;

/**
 * Thread that compacts the journal every period until it is halted.
 */
final class Logger extends Thread
{
    private NamingDatabase database_;
    private long period_;
    private volatile boolean halted_;

    Logger(NamingDatabase database, int seconds)
    {
        database_ = database;
        period_ = seconds * 1000L;
        setDaemon(true);
    }

    public void run()
    {
        while (!halted_)
        {
            try
            {
                sleep(period_);
            }
            catch (InterruptedException ex)
            {
            }
            if (halted_)
                return;
            try
            {
                database_.updateJournal();
            }
            catch (org.omg.CORBA.PERSIST_STORE ex)
            {
                // Already reported; the journal stays as it was and the next period tries again.
            }
        }
    }

    void halt()
    {
        halted_ = true;
        interrupt();
    }
}
