package solberel.util;

import java.util.Properties;

/**
 * Expands the variables of configuration texts.
 */
public final class PropertiesUtil
{
    private PropertiesUtil()
    {
    }

    /**
     * Replaces each <code>{name}</code> in <code>value</code> by the property
     * <code>name</code>, taken from <code>localProps</code> (may be null) and
     * then from <code>props</code>; unknown names stay as they are.
     */
    public static String expandDynamicVariables( String value, Properties localProps, Properties props )
    {
        if ( value == null )
            return null;
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int open;
        while ( ( open = value.indexOf( '{', from ) ) >= 0 )
        {
            int close = value.indexOf( '}', open );
            if ( close < 0 )
                break;
            String name = value.substring( open + 1, close );
            String replacement = localProps == null ? null : localProps.getProperty( name );
            if ( replacement == null && props != null )
                replacement = props.getProperty( name );
            sb.append( value, from, open ).append( replacement != null ? replacement : value.substring( open, close + 1 ) );
            from = close + 1;
        }
        return sb.append( value.substring( from ) ).toString();
    }
}
