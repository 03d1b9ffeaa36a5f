package com.veltania.CosNaming;

import com.veltania.CORBA.HexConverter;
import com.veltania.CORBA.InputStream;
import com.veltania.CORBA.MessageViewer;
import com.veltania.CORBA.OutputStream;
import com.veltania.CosNaming.Database.Bind;
import com.veltania.CosNaming.Database.BindHelper;
import com.veltania.CosNaming.Database.Create;
import com.veltania.CosNaming.Database.CreateHelper;
import com.veltania.CosNaming.Database.Destroy;
import com.veltania.CosNaming.Database.DestroyHelper;
import com.veltania.CosNaming.Database.Info;
import com.veltania.CosNaming.Database.InfoHelper;
import com.veltania.CosNaming.Database.Unbind;
import com.veltania.CosNaming.Database.UnbindHelper;
import com.veltania.CosNaming.Database.Version;
import com.veltania.CosNaming.Database.VersionHelper;
import com.veltania.OCI.Acceptor;
import com.veltania.OCI.IIOP.AcceptorInfo;
import com.veltania.OCI.IIOP.AcceptorInfoHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.BOA;
import org.omg.CORBA.UserException;

/**
 * Journal of naming-context changes. Each record is one marshalled Any, written as one hex line.
 * The constructor replays the journal, and updateJournal rewrites it in compact form.
 */
final class NamingDatabase
{

    private org.omg.CORBA.ORB orb_;
    private String host_;
    private short port_;
    String logFile_;
    String logFileNew_;
    String logFileBack_;
    Hashtable ncs_;
    FileOutputStream os_;

    boolean noUpdates_;
    boolean initializing_;
    boolean update_;
    boolean noflush_;

    // write a binding record for every binding of a local naming context
    private void dumpContext(org.omg.CosNaming.NamingContext nc)
        throws UserException
    {
	// Connecting first gives nc a delegate. Only contexts served in this process can be dumped;
	// any other context throws a RuntimeException.
	orb_.connect (nc);
	if (! ((com.veltania.CORBA.Delegate)((org.omg.CORBA.DynamicImplementation)
			nc)._get_delegate()).is_local ())
	    throw new RuntimeException ();
	com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding[] l =
	    ((OBNamingContext)nc).list_extended();
	for (int i = 0; i < l.length; i++)
	{
	    // rebind is false so that replay goes through _OB_bindWithTimestamp, which keeps each
	    // binding's original timestamp.
	    bind(nc, l[i].binding_name, l[i].ncOrObj, l[i].timestamp, false);
	}
    }

    private void writeAny(org.omg.CORBA.Any any)
    {
        // create OutputStream object and write the endianness marker first
        OutputStream o = new OutputStream();
        // The reader calls _OB_readEndian before read_any, so the marker must come first in every
        // record.
        o._OB_writeEndian();
        // marshal any object
        o.write_any(any);

        // write the resulting data octet by octet, mapping the binary
        // data to a hexadecimal representation
        try
        {
            // Hex text holds no newline bytes, so each record is exactly one line, which the
            // replay loop depends on.
            byte[] octets = HexConverter.octetsToAsciiBytes(o._OB_buffer(),
                                                            o._OB_count());
            os_.write(octets);
            os_.write('\n');

            // noflush_ is true only while updateJournal writes the whole journal, which skips a
            // flush per record.
            if(!noflush_)
                os_.flush();
        }
        catch(IOException ex)
        {
            MessageViewer.instance().error("Write failed!");
            throw new org.omg.CORBA.PERSIST_STORE();
        }
    }

    private boolean doRename(String oldName, String newName)
    {
	if (! new File(oldName).renameTo(new File(newName)))
	{
	    MessageViewer.instance().error("Rename "+oldName+" to "+newName+" failed.");
	    return false;
	}
	return true;
    }

    private boolean exists(String name)
    {
	return new File(name).exists();
    }

    private void openLog()
    {
	try
	{
	    // Opens in append mode, so new records follow those already in the file.
	    os_ = new FileOutputStream(logFile_, true);
	}
	catch (IOException ex)
	{
	    MessageViewer.instance().error("Cannot open `" + logFile_ + "': "
					     + ex.toString());
	    throw new org.omg.CORBA.PERSIST_STORE();
	}
    }

    /**
     * Closes the journal when the object is collected. A failure to close is ignored.
     */
    protected void finalize()
    	throws Throwable
    {
	try
    	{
	    os_.close();
	}
	catch (IOException ex)
	{
	}
	super.finalize();
    }

    // update the journal file, removing all redundant entries
    public synchronized void updateJournal() 
    {
	// update_ is set by every record writer and after restore. It is cleared only after a
	// successful compaction, so an unchanged journal is left alone.
	if (!update_)
	    return;
	try
	{
            os_.close();
	    // The live journal stays untouched until the renames below, so a failure here leaves it
	    // intact, and appending goes on in it.
	    os_ = new FileOutputStream(logFileNew_); // open the new log file,
	            			     // overwriting	the previous contents
	}
	catch (IOException ex)
	{
	    MessageViewer.instance().error("Cannot open `" + logFileNew_+"': "
					     + ex.toString());
	    openLog();
	    throw new org.omg.CORBA.PERSIST_STORE();
	}
	noflush_ = true;
	// Version and host/port records come first, as the constructor checks host/port while
	// replaying.
	info(); // write the version (plus host/port) into the journal file
	try
	{
	    try
	    {
		synchronized(ncs_)
		{
		    // write all NamingContexts into the file

                    Enumeration e = ncs_.elements();
                    // Every Create record is written before any Bind, so a replayed bind that
                    // names another context finds it already created.
                    for (; e.hasMoreElements();)
                    {
                        org.omg.CosNaming.NamingContext nc =
                            (org.omg.CosNaming.NamingContext)e.nextElement();
                        create(nc, 0);
                    }

                    e = ncs_.elements();
                    for (; e.hasMoreElements();)
                    {
                        org.omg.CosNaming.NamingContext nc =
                            (org.omg.CosNaming.NamingContext)e.nextElement();
		        try
		        {
		            // Contexts that no longer exist are left out of the compacted journal.
		            dumpContext(nc);
		        }
		        catch (org.omg.CORBA.OBJECT_NOT_EXIST oex)
		        {
		        }
                    }
                }
	    }
	    catch (org.omg.CosNaming.NamingContextPackage.CannotProceed ex)
	    {
		String message = "Compact failed: CannotProceed";

		message += " Rest of name: ";
	   
		for(int i = 0; i < ex.rest_of_name.length; i++)
		    message += "(" + ex.rest_of_name[i].id
				       + "," + ex.rest_of_name[i].kind + ") ";

		MessageViewer.instance().error(message);
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	    catch (org.omg.CosNaming.NamingContextPackage.InvalidName ex)
	    {
		MessageViewer.instance().error("Compact failed: InvalidName");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	    catch (org.omg.CosNaming.NamingContextPackage.AlreadyBound ex)
	    {
		MessageViewer.instance().error("Compact failed: AlreadyBound");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	    catch (UserException ex)
	    {
		MessageViewer.instance().error("Compact failed: UserException");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	    catch (org.omg.CORBA.SystemException ex)
	    {
		MessageViewer.instance().error("Compact failed: SystemException");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	}
	catch (org.omg.CORBA.PERSIST_STORE ex)
	{
	    // fall back to appending to the old log file
	    noflush_ = false;
	    try
	    {
		os_.close();
	    }
	    catch(IOException closeEx)
	    {
	    }
	    openLog();
	    throw ex;
	}
	try
	{
            os_.close();
	}
	catch(IOException ex)
	{
	}
	noflush_ = false;
	// The current journal becomes .bak before .new takes its name. The backup is deleted only if
	// that second rename succeeds. If it fails, the backup takes the journal's name back and
	// appending goes on in it; if that fails too, the constructor restores from .bak when the
	// journal file is missing.
	doRename(logFile_, logFileBack_);
	if (doRename(logFileNew_, logFile_))
	{
	    new File(logFileBack_).delete();
	}
	else
	{
	    if (doRename(logFileBack_, logFile_))
		openLog();
	    throw new org.omg.CORBA.PERSIST_STORE();
	}
	// Appending resumes on the compacted file.
	openLog();
	update_ = false;
    }

    // write the information about creation of a NamingContext into
    // the journal file
    public synchronized void create(org.omg.CosNaming.NamingContext nc,
				    long timestamp) 
    {
	// During replay every record writer returns at once, so replayed operations are not appended
	// to the journal being read.
	if(initializing_ == true)
	    return;

	NamingContext c = (NamingContext)nc;
	// The long timestamp is cast to int, keeping only its low 32 bits.
	Create record = new Create(c._OB_getKey(), (int)timestamp);
	org.omg.CORBA.Any any = orb_.create_any();
	CreateHelper.insert(any, record);

	//write the object into the store in Any format
	writeAny(any);
	update_ = true;
    }

    // write the information about a NamingContext's destruction into
    // the journal file
    public synchronized void destroy(org.omg.CosNaming.NamingContext nc) 
    {
	if(initializing_ == true)
	    return;

	Destroy record = new Destroy(nc);
	org.omg.CORBA.Any any = orb_.create_any();
	DestroyHelper.insert(any, record);

	writeAny(any);
	update_ = true;
    }

    // write a binding entry into the journal file
    public synchronized void bind(org.omg.CosNaming.NamingContext nc,
				  org.omg.CosNaming.NameComponent[] p_name,
				  com.veltania.CosNaming.OBNamingContextPackage.NcOrObj p_type,
				  long timestamp, boolean rebind)
    {
	if (initializing_ == true)
	    return;

	Bind record = new Bind(rebind, nc, p_name, p_type, (int)timestamp);
	org.omg.CORBA.Any any = orb_.create_any();
	BindHelper.insert(any, record);

	//write the object into the store in Any format
	writeAny(any);
	update_ = true;
    }

    // write the information about removal of a binding into the
    // journal file
    public synchronized void unbind(org.omg.CosNaming.NamingContext nc,
        org.omg.CosNaming.NameComponent[] p_name)
    {
	if(initializing_ == true)
	    return;
	Unbind record = new Unbind(nc, p_name);
	org.omg.CORBA.Any any = orb_.create_any();
	UnbindHelper.insert(any, record);

	//write the object into the store in Any format
	writeAny(any);
	update_ = true;
    }

    // write the version information into the journal file
    public synchronized void info()
    {
	if (initializing_ == true)
	    return;
	org.omg.CORBA.Any any = orb_.create_any();
	// Version and Info are two separate records, each written from the same Any.
	VersionHelper.insert(any, new Version("3.3"));
	writeAny(any);
	InfoHelper.insert(any, new Info(host_, port_));
	writeAny(any);
	update_ = true;
    }

    NamingDatabase(BOA boa, org.omg.CORBA.ORB orb, String logFile, Hashtable ncs,
		   boolean noUpdates, boolean init) 
    {
	orb_ = orb;
	ncs_ = ncs;
	noUpdates_ = noUpdates;
	initializing_ = false;
	update_ = false;
	noflush_ = false;
	// Host and port come from the first acceptor whose info narrows to AcceptorInfo.
	Acceptor[] a = ((com.veltania.CORBA.BOA)boa).get_acc_registry().get_acceptors();
	for (int i = 0; i < a.length; i++)
	{
	    AcceptorInfo info = AcceptorInfoHelper.narrow(a[i].get_info());
	    if (info != null)
	    {
	    	host_  = info.host();
	    	port_  = info.port();
	    	break;
	    }
	}
	logFile_ = logFile;
	// For example, "ns.log" gives "ns.log.new" and "ns.log.bak".
	logFileNew_ = logFile + ".new";
	logFileBack_ = logFile + ".bak";
	int count = 0;
	MessageViewer viewer = MessageViewer.instance();
	// on the first start a new journal file is created
	if (init)
	{
	    if (exists(logFile_))
	    {
		viewer.error("Cannot specify --start option. There is an existing long file: `"
		+ logFile_ + "'.");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	    openLog();
	    return;
	}
	// if the repository file is missing but a backup is present
	// then repopulate the repository file from the backup file
	if ((!exists(logFile_)) && exists(logFileBack_))
	{
	    viewer.warning("NamingDatabase file is not present: " + logFile_ + ". Using backup file: " +
				logFileBack_);
	    if (!doRename(logFileBack_, logFile_))
	    {
		viewer.warning("Renamed of backup file failed.");
		throw new org.omg.CORBA.PERSIST_STORE();
	    }
	}
	if (! exists(logFile_))
	{
	    viewer.error("NamingDatabase file is not present: `"
		+ logFile_ + "'. Run with --start option if running for the first time.");
	    throw new org.omg.CORBA.PERSIST_STORE();
	}
	FileInputStream mf;
	BufferedReader stream;
	try 
	{
	    // open the repository file    
	    mf = new FileInputStream(logFile_);
	    stream = new BufferedReader(new InputStreamReader(mf));
	} 
	catch (java.io.IOException ex) 
	{
	    viewer.error("Cannot open store file: " + logFile_);
	    throw new org.omg.CORBA.PERSIST_STORE();
	}
	// Suppresses journal writes for the whole replay. It is cleared only after the file is read.
	initializing_ = true;
	try
	{
	    try 
	    {
		// process every line from the respository
		String line;

		try
		{
		    while ((line = stream.readLine()) != null) 
		    {
			// convert the hex line back to octets
			// One line per record, decoded from hex. The endian marker is read first, mirroring
			// writeAny.
			InputStream in = new InputStream(HexConverter.asciiToOctets(line));
			// explicitly read endianess byte
			in._OB_readEndian();

			// unmarshal the database record
			org.omg.CORBA.Any any = in.read_any();

			org.omg.CORBA.TypeCode anyType = any.type();
			if (anyType.equal(VersionHelper.type()))
			{
			    // version records carry no state to restore
			}
			else if (anyType.equal(CreateHelper.type()))
			{
			    Create create = CreateHelper.extract(any);
			    // Recreates the context under the key stored by create.
			    new NamingContext(orb_, this, ncs_,
				create.key, noUpdates_);
			}
			else if (anyType.equal(BindHelper.type()))
			{
			    Bind bind = BindHelper.extract(any);
			    NamingContext nc = (NamingContext)bind.nc;
			    if (bind.type.discriminator() == 
					org.omg.CosNaming.BindingType.ncontext)
			    {
				// Rebind records replay through rebind. Plain binds keep their stored timestamp.
				if (bind.rebind)
				    nc.rebind_context(bind.name, bind.type.nc());
				else
				{
				    com.veltania.CosNaming.OBNamingContextPackage.NcOrObj 
					ncOrObj = 
					new com.veltania.CosNaming.OBNamingContextPackage.NcOrObj();
				    ncOrObj.nc(bind.type.nc());
				    nc._OB_bindWithTimestamp(bind.name, ncOrObj, bind.timestamp);
				}
			    }
			    else
			    {
				if (bind.rebind)
				    nc.rebind(bind.name, bind.type.obj());
				else
				{
				    com.veltania.CosNaming.OBNamingContextPackage.NcOrObj 
					ncOrObj = 
					new com.veltania.CosNaming.OBNamingContextPackage.NcOrObj();
				    ncOrObj.obj(bind.type.obj());
				    nc._OB_bindWithTimestamp(bind.name, ncOrObj, bind.timestamp);
				}
			    }
			}
			else if (anyType.equal(DestroyHelper.type()))
			{
			    Destroy destroy = DestroyHelper.extract(any);
			    destroy.nc.destroy();
			}
			else if (anyType.equal(UnbindHelper.type()))
			{
			    Unbind unbind = UnbindHelper.extract(any);
			    unbind.nc.unbind(unbind.name);
			}
			else if (anyType.equal(InfoHelper.type()))
			{
			    Info info = InfoHelper.extract(any);
			    // A journal belongs to one host and port. A mismatch stops the restore.
			    if (((!host_.equals(info.host)) || port_ != info.port) )
			    {
				viewer.error("Wrong host or port: "+host_+":"+port_+
				 " Expected host and port"+info.host+":"+info.port);
				throw new org.omg.CORBA.PERSIST_STORE();
			    }
			}
			else 
			{
			    viewer.error("Unknown any in database.");
			    throw new org.omg.CORBA.PERSIST_STORE();
			}
			// count is the number of records applied. A failure on the third line reports record
			// 2.
			count += 1;
		    }
		}
		catch (org.omg.CosNaming.NamingContextPackage.NotFound ex) 
		{
		    String message = "Restore failed: NotFound: ";

		    message += "Reason: ";
		    if(ex.why == 
			org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node) 
			message += "missing_node";
		    else if(ex.why ==
			org.omg.CosNaming.NamingContextPackage.NotFoundReason.not_context) 
			message += "not_context";
		    else
			message += "not_object";

		    message += "Rest of name: ";
		    for(int i = 0; i < ex.rest_of_name.length; i++)
			message += "(" + ex.rest_of_name[i].id
				       + "," + ex.rest_of_name[i].kind + ") ";

		    viewer.error(message);
		    throw new org.omg.CORBA.PERSIST_STORE();
		}
		catch (org.omg.CosNaming.NamingContextPackage.CannotProceed ex) 
		{
		    String message = "Restore failed: CannotProceed";

		    message += " Rest of name: ";
		    for(int i = 0; i < ex.rest_of_name.length; i++)
			message += "(" + ex.rest_of_name[i].id
				       + "," + ex.rest_of_name[i].kind + ") ";

		    viewer.error(message);
		    throw new org.omg.CORBA.PERSIST_STORE();
		}
		catch (org.omg.CosNaming.NamingContextPackage.InvalidName ex) 
		{
		    viewer.error("Restore failed: InvalidName");
		    throw new org.omg.CORBA.PERSIST_STORE();
		}
		catch (org.omg.CosNaming.NamingContextPackage.AlreadyBound ex) 
		{
		    viewer.error("Restore failed: AlreadyBound");
		    throw new org.omg.CORBA.PERSIST_STORE();
		}
		catch (org.omg.CosNaming.NamingContextPackage.NotEmpty ex) 
		{
		    viewer.error("Restore failed: NotEmpty");
		    throw new org.omg.CORBA.PERSIST_STORE();
		}
	    }
	    catch (RuntimeException ex)
	    {
		// The input is closed before the error is passed on.
		viewer.error("Error processing record: "+count);
		mf.close();
		throw ex;
	    }
	}
	catch (java.io.IOException ex)
	{
	    // an I/O error ends the restore, and the service does not start on a part of the journal
	    viewer.error("Cannot read store file: " + logFile_);
	    try
	    {
		mf.close();
	    }
	    catch (java.io.IOException closeEx) {}
	    throw new org.omg.CORBA.PERSIST_STORE();
	}

	try 
	{
	    mf.close();
	} 
	catch (java.io.IOException ex) {}
	// Must be cleared before openLog so later changes are written to the journal.
	initializing_ = false; //end the initialisation phase
	openLog(); // open the repository file anew, appending to this file
	           // while running
	update_ = true;
    }
}
