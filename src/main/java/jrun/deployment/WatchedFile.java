package jrun.deployment;

import java.io.File;
import java.net.URL;
import java.util.Collection;

import jrun.j2ee.J2EEModuleFactory;

/**
 * A deployment of a local archive: it changes when the file is modified.
 */
public class WatchedFile extends WatchedDeployment
{
  private File file;
  private long lastModified;

  public WatchedFile( URL url, File file, Collection modules, J2EEModuleFactory factory, File tempFile ) {
    super( url, modules, factory, tempFile );
    this.file = file;
    lastModified = file.lastModified();
  }

  public boolean changed() {
    return file.lastModified() != lastModified;
  }

  public boolean exists() {
    return file.exists();
  }
}
