package jrun.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * The factory of comp/env: each context class loader (each application)
 * has an environment context of its own.
 */
public class ENCFactory implements ObjectFactory
{
    private static final Map contexts = new WeakHashMap();

    public Object getObjectInstance( Object obj, Name name, Context nameCtx, Hashtable env )
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        synchronized ( contexts )
        {
            Context ctx = (Context)contexts.get( loader );
            if ( ctx == null )
            {
                ctx = new JRunNamingContext( new ContextManager(), "", env );
                contexts.put( loader, ctx );
            }
            return ctx;
        }
    }
}
