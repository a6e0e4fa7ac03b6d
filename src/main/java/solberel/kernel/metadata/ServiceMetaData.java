package solberel.kernel.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.xml.XMLMetaData;

/**
 * A <code>&lt;service class=".." name=".."&gt;</code> of jrun.xml: its
 * attributes and its nested services.
 */
public class ServiceMetaData extends XMLMetaData
{
    private List attributeMetaData = new ArrayList();
    private List serviceMetaData = new ArrayList();

    /**
     * @return the service's class name
     */
    public String getClassName()
    {
        return getElement().getAttribute( "class" );
    }

    /**
     * @return the service's name
     */
    public String getName()
    {
        return getElement().getAttribute( "name" );
    }

    /**
     * @return the attributes (AttributeMetaData) in file order, repeated
     *         names included
     */
    public Iterator getAttributes()
    {
        return attributeMetaData.iterator();
    }

    /**
     * @return the nested services (ServiceMetaData) in file order
     */
    public Iterator getServices()
    {
        return serviceMetaData.iterator();
    }

    // the first service named name among services and their nested ones
    static ServiceMetaData find( Iterator services, String name )
    {
        while ( services.hasNext() )
        {
            ServiceMetaData service = (ServiceMetaData)services.next();
            if ( name.equals( service.getName() ) )
                return service;
            ServiceMetaData nested = find( service.getServices(), name );
            if ( nested != null )
                return nested;
        }
        return null;
    }
}
