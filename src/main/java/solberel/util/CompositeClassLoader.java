package solberel.util;

/**
 * The class loader that deployed modules share. A redeployment replaces it
 * with a new one over the same parent, so that the classes loaded through
 * the old one can go.
 */
public class CompositeClassLoader extends ClassLoader
{
    public CompositeClassLoader( ClassLoader parent )
    {
        super( parent );
    }

    /**
     * Returns a new loader over the same parent.
     */
    public CompositeClassLoader create()
    {
        return new CompositeClassLoader( getParent() );
    }
}
