package solberel.util;

/**
 * String helpers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Matches <code>value</code> against a pattern in which '*' stands for
     * any run of characters and '?' for one character.
     */
    public static boolean matchString( String pattern, String value )
    {
        return match( pattern, 0, value, 0 );
    }

    private static boolean match( String p, int pi, String v, int vi )
    {
        while ( pi < p.length() )
        {
            char c = p.charAt( pi );
            if ( c == '*' )
            {
                for ( int i = vi; i <= v.length(); i++ )
                    if ( match( p, pi + 1, v, i ) )
                        return true;
                return false;
            }
            if ( vi >= v.length() || ( c != '?' && Character.toLowerCase( c ) != Character.toLowerCase( v.charAt( vi ) ) ) )
                return false;
            pi++;
            vi++;
        }
        return vi == v.length();
    }
}
