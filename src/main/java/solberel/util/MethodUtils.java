package solberel.util;

/**
 * Reflection helpers.
 */
public final class MethodUtils
{
    private MethodUtils()
    {
    }

    /**
     * Returns the classes named in a method signature, primitive types
     * included, as loaded by the context class loader.
     */
    public static Class[] getClassesFromSignature( String[] signature ) throws ClassNotFoundException
    {
        Class[] classes = new Class[signature.length];
        for ( int i = 0; i < signature.length; i++ )
        {
            String name = signature[i];
            if ( name.equals( "int" ) )            classes[i] = Integer.TYPE;
            else if ( name.equals( "long" ) )      classes[i] = Long.TYPE;
            else if ( name.equals( "boolean" ) )   classes[i] = Boolean.TYPE;
            else if ( name.equals( "short" ) )     classes[i] = Short.TYPE;
            else if ( name.equals( "byte" ) )      classes[i] = Byte.TYPE;
            else if ( name.equals( "char" ) )      classes[i] = Character.TYPE;
            else if ( name.equals( "float" ) )     classes[i] = Float.TYPE;
            else if ( name.equals( "double" ) )    classes[i] = Double.TYPE;
            else
                classes[i] = Class.forName( name, false, Thread.currentThread().getContextClassLoader() );
        }
        return classes;
    }
}
