package solberel.logger;

/**
 * The logging interface of the server and its tools. Each level can be
 * switched on and off; messages of a level that is off are dropped.
 */
public interface Logger
{
    boolean isDebugEnabled();
    boolean isInfoEnabled();
    boolean isWarningEnabled();
    boolean isErrorEnabled();

    void setDebugEnabled( boolean enabled );
    void setInfoEnabled( boolean enabled );
    void setWarningEnabled( boolean enabled );
    void setErrorEnabled( boolean enabled );

    void logDebug( String message );
    void logDebug( String message, Throwable t );
    void logInfo( String message );
    void logInfo( String message, Throwable t );
    void logWarning( String message );
    void logWarning( String message, Throwable t );
    void logError( String message );
    void logError( String message, Throwable t );
    void logError( Throwable t );

    /** Writes out what the handlers hold. */
    void flush();

    /**
     * Sends the messages to <code>handler</code> instead of System.out.
     *
     * @param handler a handler writing to a file
     */
    void addLogEventHandler( FileLogEventHandler handler );
}
