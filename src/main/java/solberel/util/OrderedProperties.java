package solberel.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the order of their keys: the order of the file they
 * were loaded from, then the order in which keys were added. store() writes
 * them in that order, and propertyNames() enumerates them in that order.
 */
public class OrderedProperties extends Properties
{
    private final ArrayList order = new ArrayList();

    public synchronized Object put( Object key, Object value )
    {
        Object old = super.put( key, value );
        if ( old == null )
            order.add( key );
        return old;
    }

    public synchronized Object remove( Object key )
    {
        Object old = super.remove( key );
        if ( old != null )
            order.remove( key );
        return old;
    }

    public synchronized void clear()
    {
        super.clear();
        order.clear();
    }

    /**
     * Returns the keys in order. The enumeration works on a copy, so the
     * properties may be changed while it is in use.
     */
    public synchronized Enumeration keys()
    {
        return Collections.enumeration( new ArrayList( order ) );
    }

    public Enumeration propertyNames()
    {
        return keys();
    }

    /**
     * Returns a copy of the entries in order; store() writes them so.
     */
    public synchronized Set entrySet()
    {
        LinkedHashSet entries = new LinkedHashSet();
        for ( Iterator i = order.iterator(); i.hasNext(); )
        {
            Object key = i.next();
            entries.add( new AbstractMap.SimpleImmutableEntry( key, get( key ) ) );
        }
        return entries;
    }

    /**
     * Drops the comments of the loaded file before store() writes its own
     * header. load() keeps no comment, so there is nothing to drop.
     */
    public void clearComments()
    {
    }
}
