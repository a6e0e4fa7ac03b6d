package solberel.util;

/**
 * An exception whose message is the text of its own class: the key is the
 * class's simple name with '$' written as '.' (JRun.Usage is the key of
 * <code>solberel.kernel.JRun$Usage</code>), found with {@link RB} in the
 * class's package.
 */
public class ReflectionMessageException extends Exception
{
    /**
     * Returns the text keyed by this exception's class name.
     */
    public String getMessage()
    {
        String name = getClass().getName();
        String key  = name.substring( name.lastIndexOf( '.' ) + 1 ).replace( '$', '.' );
        return RB.getString( getClass(), key );
    }
}
