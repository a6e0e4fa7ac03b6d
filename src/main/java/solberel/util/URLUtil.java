package solberel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Local expanded copies of deployed archives.
 */
public final class URLUtil
{
    // expanded directory (canonical) -> the archive it was expanded from
    private static Hashtable expanded = new Hashtable();

    private URLUtil()
    {
    }

    /**
     * Expands the archive at <code>url</code> into a new directory under
     * <code>temporaryDirectory</code>.
     *
     * @return the directory holding the archive's entries
     */
    public static File makeExpandedLocalCopy( URL url, String temporaryDirectory ) throws IOException
    {
        File archive = new File( GeneralizedURLDecoder.decode( url.getFile(), "UTF-8" ) );
        File tempDir = new File( temporaryDirectory );
        tempDir.mkdirs();
        File dir = File.createTempFile( FileUtils.encode( archive.getName() ) + "-", "", tempDir );
        dir.delete();
        InputStream in = url.openStream();
        try
        {
            JarUtils.expandJar( in, dir );
        }
        finally
        {
            in.close();
        }
        dir = dir.getCanonicalFile();
        expanded.put( dir, archive );
        return dir;
    }

    /**
     * Returns the archive that <code>dir</code> was expanded from by
     * {@link #makeExpandedLocalCopy}, or null.
     */
    public static File getUnexpandedFile( File dir ) throws IOException
    {
        return (File)expanded.get( dir.getCanonicalFile() );
    }
}
