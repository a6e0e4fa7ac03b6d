package solberel.kernel.metadata;

import solberel.xml.XMLMetaData;

/**
 * An <code>&lt;attribute name=".."&gt;text&lt;/attribute&gt;</code> of a
 * jrun.xml service.
 */
public class AttributeMetaData extends XMLMetaData
{
    AttributeMetaData()
    {
    }

    /**
     * Appends a new attribute to <code>parent</code>.
     *
     * @param parent the service
     * @param name the attribute's name
     * @param type unused
     * @param text the attribute's value
     */
    public AttributeMetaData( ServiceMetaData parent, String name, String type, String text )
    {
        setParent( parent );
        getElement().setAttribute( "name", name );
        getElement().setTextContent( text );
    }

    /**
     * @return the attribute's name
     */
    public String getName()
    {
        return getElement().getAttribute( "name" );
    }

    /**
     * @return the attribute's value
     */
    public String getText()
    {
        return getElement().getTextContent().trim();
    }
}
