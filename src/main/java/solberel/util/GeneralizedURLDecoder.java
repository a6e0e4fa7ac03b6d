package solberel.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Decodes the %xx escapes of a URL or of its path, such as a code source
 * location. Unlike java.net.URLDecoder it leaves '+' as it is (a file name
 * may hold one) and declares no checked exception.
 */
public final class GeneralizedURLDecoder
{
    private GeneralizedURLDecoder()
    {
    }

    /**
     * @param s the text with %xx escapes
     * @param encoding the character encoding of the escaped bytes, e.g. UTF-8
     * @return the decoded text
     */
    public static String decode( String s, String encoding )
    {
        if ( s.indexOf( '%' ) < 0 )
            return s;
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while ( i < s.length() )
        {
            char c = s.charAt( i );
            if ( c == '%' && i + 2 < s.length() && Character.digit( s.charAt( i + 1 ), 16 ) >= 0
                 && Character.digit( s.charAt( i + 2 ), 16 ) >= 0 )
            {
                bytes.write( Integer.parseInt( s.substring( i + 1, i + 3 ), 16 ) );
                i += 3;
                continue;
            }
            if ( bytes.size() > 0 )
            {
                sb.append( new String( bytes.toByteArray(), Charset.forName( encoding ) ) );
                bytes.reset();
            }
            sb.append( c );
            i++;
        }
        if ( bytes.size() > 0 )
            sb.append( new String( bytes.toByteArray(), Charset.forName( encoding ) ) );
        return sb.toString();
    }
}
