package solberel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solberel.logger.LoggerService;
import solberel.rbtest.Sub;

class UtilTest
{
    @TempDir File tmp;

    @Test
    void changeTypeConvertsBetweenNumberTypes() throws Exception
    {
        assertEquals( Long.valueOf( 7 ), MathUtil.changeType( Integer.valueOf( 7 ), Long.class ) );
        assertEquals( BigInteger.valueOf( 2 ), MathUtil.changeType( Double.valueOf( 2.9 ), BigInteger.class ) );
        assertEquals( Short.valueOf( (short)3 ), MathUtil.changeType( new BigDecimal( "3.5" ), Short.class ) );
        assertEquals( Integer.valueOf( 4 ), MathUtil.changeType( Float.valueOf( 4.2f ), Integer.class ) );
        BigInteger big = BigInteger.TEN.pow( 400 ).add( BigInteger.ONE );
        assertEquals( new BigDecimal( big ), MathUtil.changeType( big, BigDecimal.class ) );
        // the same type, and a value that is no number, come back as they are
        Object s = "12";
        assertSame( s, MathUtil.changeType( s, Integer.class ) );
        assertThrows( NullPointerException.class, () -> MathUtil.changeType( null, Integer.class ) );
    }

    @Test
    void locale2CharsetFallsBackToTheLanguage()
    {
        assertArrayEquals( new String[] { "big5" }, Locale2Charset.lookup( "zh-tw" ) );
        assertArrayEquals( new String[] { "gb2312" }, Locale2Charset.lookup( "zh-cn" ) );
        assertEquals( "shift_jis", Locale2Charset.lookup( "ja" )[0] );
        assertNull( Locale2Charset.lookup( "xx-yy" ) );
    }

    @Test
    void fileUtilsPathsAndTrees() throws IOException
    {
        assertEquals( "/a/c/d", FileUtils.normalize( "/a/./b/../c//d" ) );
        assertEquals( "index.jsp", FileUtils.normalize( "../web/../index.jsp" ) );
        assertEquals( "txt", FileUtils.getExtension( "Read.Me.TXT" ) );
        assertNull( FileUtils.getExtension( "README" ) );

        File docs = new File( tmp, "docs" );
        new File( docs, "img" ).mkdirs();
        Files.writeString( new File( docs, "img/logo.gif" ).toPath(), "gif" );
        Map map = new LinkedHashMap();
        map.put( "/jsp/images", docs.getPath() + "/img" );
        map.put( "/doc/*", docs.getPath() );
        assertEquals( FileUtils.getPath( new File( docs, "img/logo.gif" ) ),
                      FileUtils.getVirtualPath( map, "/jsp/images/logo.gif" ) );
        assertEquals( FileUtils.getPath( docs ) + "/", FileUtils.getVirtualPath( map, "/doc" ) );
        // parent segments stop at the mapping's root
        assertEquals( FileUtils.getPath( new File( docs, "img/logo.gif" ) ),
                      FileUtils.getVirtualPath( map, "/jsp/images/../../logo.gif" ) );
        assertEquals( "/other/x", FileUtils.getVirtualPath( map, "/other/x" ) );

        File copy = new File( tmp, "copy" );
        assertEquals( 1, FileUtils.copyDir( docs, copy ) );
        assertEquals( "gif", Files.readString( new File( copy, "img/logo.gif" ).toPath() ) );
        assertEquals( 3, FileUtils.deleteDirectory( copy ) );
        assertFalse( copy.exists() );
    }

    @Test
    void jarUtilsExpandsAndReadsTheClassPath() throws Exception
    {
        File lib = new File( tmp, "a b/lib" );
        lib.mkdirs();
        new File( lib, "dep.jar" ).createNewFile();
        Manifest mf = new Manifest();
        mf.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0" );
        mf.getMainAttributes().put( Attributes.Name.CLASS_PATH, "lib/dep.jar lib/missing.jar" );
        File jar = new File( tmp, "a b/app.jar" );
        try ( JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ), mf ) )
        {
            out.putNextEntry( new ZipEntry( "WEB-INF/web.xml" ) );
            out.write( "<web-app/>".getBytes() );
        }

        // an archive expanded elsewhere still finds the Class-Path beside the original
        File dir = URLUtil.makeExpandedLocalCopy( jar.toURI().toURL(), new File( tmp, "temp" ).getPath() );
        assertEquals( "<web-app/>", Files.readString( new File( dir, "WEB-INF/web.xml" ).toPath() ) );
        List cp = JarUtils.getClasspathAttributes( dir, null, new LoggerService(), true );
        assertEquals( List.of( new File( lib, "dep.jar" ).getCanonicalFile() ), cp );
        assertEquals( cp, JarUtils.getClasspathAttributes( jar.toURI().toURL(), null, new LoggerService(), true ) );
        assertTrue( JarUtils.isJar( new FileInputStream( jar ) ) );
        assertFalse( JarUtils.isJar( new ByteArrayInputStream( "a plain text file, longer than a zip header".getBytes() ) ) );

        File evil = new File( tmp, "evil.zip" );
        try ( JarOutputStream out = new JarOutputStream( new FileOutputStream( evil ) ) )
        {
            out.putNextEntry( new ZipEntry( "../outside.txt" ) );
        }
        assertThrows( IOException.class, () -> JarUtils.expandJar( evil, new File( tmp, "x" ) ) );
        assertThrows( IllegalArgumentException.class, () -> JarUtils.expandJar( new File( tmp, "none.jar" ), tmp ) );
    }

    @Test
    void rbLooksUpSuperclassesAndFormats()
    {
        // Sub's package has no bundle: the key comes from its superclass's package
        assertEquals( "Could not create the directory /x", RB.getString( new Sub(), "FileUtils.DirCreateFailed", "/x" ) );
        assertEquals( "Could not create the directory {0}", RB.getString( FileUtils.class, "FileUtils.DirCreateFailed" ) );
        assertThrows( MissingResourceException.class, () -> RB.getString( Sub.class, "No.Such.Key" ) );
    }
}
