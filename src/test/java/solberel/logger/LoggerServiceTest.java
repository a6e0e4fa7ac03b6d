package solberel.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerServiceTest
{
    @TempDir File tmp;

    @Test
    void fileHandlerWritesOnlyWhileStarted() throws Exception
    {
        File log = new File( tmp, "logs/server.log" );
        LoggerService logger = new LoggerService();
        FileLogEventHandler handler = new FileLogEventHandler();
        handler.setFilename( log.getPath() );
        logger.addLogEventHandler( handler );

        logger.logInfo( "before start" );
        handler.start();
        logger.logInfo( "while started" );
        logger.logDebug( "debug is off" );
        logger.logError( "failed", new IllegalStateException( "cause" ) );
        handler.stop();
        logger.logInfo( "after stop" );

        String text = Files.readString( log.toPath() );
        assertTrue( text.contains( " info while started" ), text );
        assertTrue( text.contains( " error failed" ) && text.contains( "IllegalStateException: cause" ), text );
        assertFalse( text.contains( "before start" ) || text.contains( "after stop" ) || text.contains( "debug" ), text );
    }
}
