package com.sun.management.jmx;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the tracing class of Sun's JMX 1.x reference implementation
 * (jmxri), which no registry serves; the JDK's own JMX implementation logs
 * to the java.util.logging logger "javax.management".
 * <p>
 * parseTraceProperties() reads the system property <code>jmx.trace</code>, a
 * java.util.logging level name (e.g. FINE or ALL), and sends the JMX
 * implementation's log at that level to the console.
 */
public class Trace
{
    private static final Logger jmxLogger = Logger.getLogger( "javax.management" );

    public static void parseTraceProperties()
    {
        String level = System.getProperty( "jmx.trace" );
        if ( level == null )
            return;
        Level l = Level.parse( level.trim().toUpperCase() );
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel( l );
        jmxLogger.setLevel( l );
        jmxLogger.addHandler( handler );
    }
}
