package jrun.j2ee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import solberel.kernel.ServiceAdapter;
import solberel.util.FileUtils;
import solberel.util.URLUtil;

/**
 * The base of the module factories. A factory recognises its modules by
 * their descriptor, in a directory or, for a URL that is no directory, inside
 * the archive there. The expanded copies in the temporary directory are the
 * factory's resources: they are deleted when the deployment's resources are
 * cleared.
 */
public abstract class J2EEModuleFactoryAdapter extends ServiceAdapter implements J2EEModuleFactory
{
  private String descriptor;
  private String temporaryDirectory;

  // deploy URL -> the expanded copies made for its modules
  private Hashtable copies = new Hashtable();

  /**
   * @param descriptor the path of the descriptor that marks the factory's
   *        modules, like <code>WEB-INF/web.xml</code>
   */
  protected J2EEModuleFactoryAdapter( String descriptor ) {
    this.descriptor = descriptor;
    String className = getClass().getName();
    setName( className.substring( className.lastIndexOf( '.' ) + 1 ) );
  }

  /**
   * @return the factory's name, by default its class's short name
   */
  public String getObjectName() {
    return getName();
  }

  /**
   * @return true if the module at <code>deployURL</code> has the factory's descriptor
   */
  public boolean matchesFingerPrints( URL deployURL, URL originalURL ) {
    try {
      openDescriptor( deployURL ).close();
      return true;
    } catch ( IOException e ) {
      return false;
    }
  }

  /**
   * @return the descriptor of a module in a directory
   */
  public Collection getResources( URL deployURL ) throws IOException {
    ArrayList resources = new ArrayList();
    if ( deployURL.getProtocol().equals( "file" ) )
      resources.add( new File( deployURL.getFile(), descriptor ) );
    return resources;
  }

  /**
   * Deletes the expanded copies made for the deployment at <code>url</code>,
   * and <code>url</code> itself when it is an expanded copy.
   */
  public void clearResources( URL url ) {
    List made = (List)copies.remove( url.toString() );
    if ( made != null ) {
      for ( Iterator i = made.iterator(); i.hasNext(); )
        FileUtils.deleteDirectory( (File)i.next() );
    }
    File file = new File( url.getFile() );
    if ( temporaryDirectory != null
         && FileUtils.getPath( file ).startsWith( FileUtils.getPath( new File( temporaryDirectory ) ) + "/" ) )
      FileUtils.deleteDirectory( file );
  }

  public void setTemporaryDirectory( String path ) {
    temporaryDirectory = path;
  }

  /**
   * The factories of this server write no XML of their modules.
   */
  public void setPersistXML( boolean persistXML ) {
  }

  /**
   * The descriptors are read without their DTDs, so they are not validated.
   */
  public void setValidateXML( boolean validateXML ) {
  }

  /**
   * @return the URL of the factory's descriptor in the module at <code>deployURL</code>
   */
  protected URL getDescriptor( URL deployURL ) throws IOException {
    String base = deployURL.toString();
    return new URL( base.endsWith( "/" ) ? base + descriptor : "jar:" + base + "!/" + descriptor );
  }

  /**
   * Reads the factory's descriptor in the module at <code>deployURL</code>.
   */
  protected Document readDescriptor( URL deployURL ) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
    InputStream in = openDescriptor( deployURL );
    try {
      return factory.newDocumentBuilder().parse( in );
    } finally {
      in.close();
    }
  }

  /**
   * Expands <code>archive</code> into the temporary directory, as a copy
   * that belongs to the deployment at <code>deployURL</code>.
   *
   * @return the expanded directory
   */
  protected File expand( URL deployURL, URL archive ) throws IOException {
    File dir = URLUtil.makeExpandedLocalCopy( archive, temporaryDirectory );
    List made = (List)copies.get( deployURL.toString() );
    if ( made == null )
      copies.put( deployURL.toString(), made = new ArrayList() );
    made.add( dir );
    return dir;
  }

  private InputStream openDescriptor( URL deployURL ) throws IOException {
    URLConnection connection = getDescriptor( deployURL ).openConnection();
    connection.setUseCaches( false );
    return connection.getInputStream();
  }
}
