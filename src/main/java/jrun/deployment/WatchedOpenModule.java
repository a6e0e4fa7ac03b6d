package jrun.deployment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jrun.j2ee.J2EEModuleFactory;

/**
 * A deployment of an expanded module, a directory: it changes when the
 * directory or one of the module's resources (its descriptor) is modified.
 */
public class WatchedOpenModule extends WatchedDeployment
{
  private File directory;
  private ArrayList files = new ArrayList();
  private ArrayList lastModified = new ArrayList();

  /**
   * @param resources the files of the module that its factory watches, or null
   */
  public WatchedOpenModule( URL url, File directory, Collection modules, J2EEModuleFactory factory, Collection resources ) {
    super( url, modules, factory, null );
    this.directory = directory;
    files.add( directory );
    if ( resources != null )
      files.addAll( resources );
    for ( Iterator i = files.iterator(); i.hasNext(); )
      lastModified.add( Long.valueOf( ( (File)i.next() ).lastModified() ) );
  }

  public boolean changed() {
    for ( int i = 0; i < files.size(); i++ ) {
      if ( ( (File)files.get( i ) ).lastModified() != ( (Long)lastModified.get( i ) ).longValue() )
        return true;
    }
    return false;
  }

  public boolean exists() {
    return directory.exists();
  }
}
