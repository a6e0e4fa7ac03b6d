package jrun.deployment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

import jrun.j2ee.J2EEModuleFactory;

/**
 * A deployment of a URL that is no local file: it changes when the URL's
 * last modification time does, and is gone when the URL cannot be read.
 */
public class WatchedURL extends WatchedDeployment
{
  private long lastModified;

  public WatchedURL( URL url, Collection modules, J2EEModuleFactory factory, File tempFile ) throws IOException {
    super( url, modules, factory, tempFile );
    lastModified = url.openConnection().getLastModified();
  }

  public boolean changed() {
    try {
      return getURL().openConnection().getLastModified() != lastModified;
    } catch ( IOException e ) {
      return false;
    }
  }

  public boolean exists() {
    try {
      URLConnection connection = getURL().openConnection();
      connection.setUseCaches( false );
      connection.getInputStream().close();
      return true;
    } catch ( IOException e ) {
      return false;
    }
  }
}
