package solberel.kernel.metadata;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.xml.MetaDataException;
import solberel.xml.XMLMetaData;

/**
 * A server's SERVER-INF/jrun.xml: the services it runs.
 * <pre>
 * &lt;jrun-server&gt;
 *     &lt;service class="a.B" name="X"&gt;
 *         &lt;attribute name="port"&gt;2908&lt;/attribute&gt;
 *         &lt;service class=".." name=".."&gt;...&lt;/service&gt;
 *     &lt;/service&gt;
 * &lt;/jrun-server&gt;
 * </pre>
 */
public class JRunServerMetaData extends XMLMetaData
{
    private List serviceMetaData = new ArrayList();

    /**
     * Reads the jrun.xml file <code>serverDescriptor</code>.
     *
     * @throws MetaDataException if it cannot be read
     */
    public JRunServerMetaData( File serverDescriptor ) throws MetaDataException
    {
        this( toURL( serverDescriptor ) );
    }

    /**
     * Reads the jrun.xml at <code>serverDescriptor</code>.
     *
     * @throws MetaDataException if it cannot be read
     */
    public JRunServerMetaData( URL serverDescriptor ) throws MetaDataException
    {
        addAcronym( "JRun" );
        importXML( serverDescriptor );
    }

    /**
     * @return the top-level services (ServiceMetaData), in file order
     */
    public Iterator getServices()
    {
        return serviceMetaData.iterator();
    }

    /**
     * @return the first service named <code>name</code>, nested ones
     *         included, or null
     */
    public ServiceMetaData getServiceByName( String name )
    {
        return ServiceMetaData.find( getServices(), name );
    }

    private static URL toURL( File file ) throws MetaDataException
    {
        try
        {
            return file.toURI().toURL();
        }
        catch ( MalformedURLException e )
        {
            throw new MetaDataException( e );
        }
    }
}
