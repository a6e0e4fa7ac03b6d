package solberel.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The server's class loader: SERVER-INF/lib, SERVER-INF/classes, the
 * installation's root and the server's directory.
 */
public class JRunURLClassLoader extends URLClassLoader
{
    public JRunURLClassLoader( URL[] urls, ClassLoader parent )
    {
        super( urls, parent );
    }
}
