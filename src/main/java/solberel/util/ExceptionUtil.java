package solberel.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for messages and logs.
 */
public final class ExceptionUtil
{
    private ExceptionUtil()
    {
    }

    /**
     * Returns the exception's class and message, followed by those of its
     * causes.
     *
     * @param e the exception
     * @return a one-line description
     */
    public static String toString( Throwable e )
    {
        StringBuffer sb = new StringBuffer( String.valueOf( e ) );
        for ( Throwable cause = e.getCause(); cause != null && cause != e; cause = cause.getCause() )
        {
            sb.append( "; caused by " ).append( cause );
            e = cause;
        }
        return sb.toString();
    }

    /**
     * Returns the exception with its stack trace.
     *
     * @param t the throwable
     * @return the stack trace as printed by printStackTrace()
     */
    public static String exceptionToString( Throwable t )
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        t.printStackTrace( pw );
        pw.flush();
        return sw.toString();
    }
}
