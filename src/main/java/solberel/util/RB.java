package solberel.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle access for every user-visible text.
 * <p>
 * The texts of a class live in <code>resource.properties</code> in its
 * package. A key is looked up in the bundle of the context's class, then in
 * the bundle of each of its superclasses in turn, so a subclass in another
 * package finds the keys of its base class.
 */
public final class RB
{
    private static final String BUNDLE_NAME = "resource";

    // package name -> ResourceBundle, or the class itself when the package has none
    private static Hashtable bundles = new Hashtable();

    private RB()
    {
    }

    /**
     * Returns the text for <code>key</code>, formatted with
     * {@link MessageFormat} when arguments are given.
     *
     * @param ctx the object or the Class whose bundles are searched
     * @param key the key of the text
     * @param args the arguments of the text
     * @return the text
     * @throws MissingResourceException if no bundle on the way holds the key
     */
    public static String getString( Object ctx, String key, Object... args )
    {
        Class cls = ( ctx instanceof Class ) ? (Class)ctx : ctx.getClass();
        for ( Class c = cls; c != null; c = c.getSuperclass() )
        {
            ResourceBundle bundle = getBundle( c );
            if ( bundle != null && bundle.containsKey( key ) )
            {
                String text = bundle.getString( key );
                if ( args == null || args.length == 0 )
                    return text;
                return MessageFormat.format( text, args );
            }
        }
        throw new MissingResourceException( "No text for " + key + " (" + cls.getName() + ")",
                                            cls.getName(), key );
    }

    private static ResourceBundle getBundle( Class c )
    {
        String pkg = c.getPackageName();
        Object bundle = bundles.get( pkg );
        if ( bundle == null )
        {
            try
            {
                ClassLoader loader = c.getClassLoader();
                if ( loader == null )
                    loader = ClassLoader.getSystemClassLoader();
                String name = pkg.length() == 0 ? BUNDLE_NAME : pkg + "." + BUNDLE_NAME;
                bundle = ResourceBundle.getBundle( name, Locale.getDefault(), loader );
            }
            catch ( MissingResourceException e )
            {
                bundle = Boolean.FALSE;
            }
            bundles.put( pkg, bundle );
        }
        return ( bundle instanceof ResourceBundle ) ? (ResourceBundle)bundle : null;
    }
}
