package solberel.logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import solberel.kernel.ServiceAdapter;
import solberel.util.ExceptionUtil;

/**
 * The logger service: formats each message with its time and level and
 * writes it to its handlers, or to System.out while it has none.
 */
public class LoggerService extends ServiceAdapter implements Logger
{
    private boolean debugEnabled   = false;
    private boolean infoEnabled    = true;
    private boolean warningEnabled = true;
    private boolean errorEnabled   = true;

    private ArrayList handlers = new ArrayList();

    private final SimpleDateFormat format = new SimpleDateFormat( "MM/dd HH:mm:ss" );

    private static Logger defaultLogger;

    /**
     * Returns the logger used where no server logger is at hand: info,
     * warnings and errors to System.out.
     */
    public static synchronized Logger createDefaultLogger()
    {
        if ( defaultLogger == null )
            defaultLogger = new LoggerService();
        return defaultLogger;
    }

    public boolean isDebugEnabled()   { return debugEnabled; }
    public boolean isInfoEnabled()    { return infoEnabled; }
    public boolean isWarningEnabled() { return warningEnabled; }
    public boolean isErrorEnabled()   { return errorEnabled; }

    public void setDebugEnabled( boolean enabled )   { debugEnabled = enabled; }
    public void setInfoEnabled( boolean enabled )    { infoEnabled = enabled; }
    public void setWarningEnabled( boolean enabled ) { warningEnabled = enabled; }
    public void setErrorEnabled( boolean enabled )   { errorEnabled = enabled; }

    public void logDebug( String message )                 { logDebug( message, null ); }
    public void logInfo( String message )                  { logInfo( message, null ); }
    public void logWarning( String message )               { logWarning( message, null ); }
    public void logError( String message )                 { logError( message, null ); }
    public void logError( Throwable t )                    { logError( String.valueOf( t.getMessage() ), t ); }

    public void logDebug( String message, Throwable t )
    {
        if ( debugEnabled )
            log( "debug", message, t );
    }

    public void logInfo( String message, Throwable t )
    {
        if ( infoEnabled )
            log( "info", message, t );
    }

    public void logWarning( String message, Throwable t )
    {
        if ( warningEnabled )
            log( "warning", message, t );
    }

    public void logError( String message, Throwable t )
    {
        if ( errorEnabled )
            log( "error", message, t );
    }

    public void addLogEventHandler( FileLogEventHandler handler )
    {
        handlers.add( handler );
    }

    public synchronized void flush()
    {
        for ( Iterator i = handlers.iterator(); i.hasNext(); )
            ( (FileLogEventHandler)i.next() ).flush();
        System.out.flush();
    }

    private synchronized void log( String level, String message, Throwable t )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( format.format( new Date() ) ).append( ' ' ).append( level ).append( ' ' ).append( message );
        if ( t != null )
            sb.append( System.lineSeparator() ).append( ExceptionUtil.exceptionToString( t ).trim() );
        String line = sb.toString();

        if ( handlers.isEmpty() )
            System.out.println( line );
        else
            for ( Iterator i = handlers.iterator(); i.hasNext(); )
                ( (FileLogEventHandler)i.next() ).write( line );
    }
}
