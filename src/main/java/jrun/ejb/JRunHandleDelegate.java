package jrun.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;

/**
 * The server's HandleDelegate (java:comp/HandleDelegate): EJB references are
 * written and read as their serializable RMI stubs.
 */
public class JRunHandleDelegate implements HandleDelegate
{
    public void writeEJBObject( EJBObject ejbObject, ObjectOutputStream ostream ) throws IOException
    {
        ostream.writeObject( ejbObject );
    }

    public EJBObject readEJBObject( ObjectInputStream istream ) throws ClassNotFoundException, IOException
    {
        return (EJBObject)istream.readObject();
    }

    public void writeEJBHome( EJBHome ejbHome, ObjectOutputStream ostream ) throws IOException
    {
        ostream.writeObject( ejbHome );
    }

    public EJBHome readEJBHome( ObjectInputStream istream ) throws ClassNotFoundException, IOException
    {
        return (EJBHome)istream.readObject();
    }
}
