package jrun.deployment;

import java.io.File;
import java.io.FileFilter;

/**
 * The entries of a deploy directory that may be modules: directories and
 * .ear, .war, .jar and .rar archives, hidden ones left out.
 */
class DeployDirectoryFilter implements FileFilter
{
  private static final String[] extensions = { ".ear", ".war", ".jar", ".rar" };

  public boolean accept( File file ) {
    String name = file.getName().toLowerCase();
    if ( name.startsWith( "." ) )
      return false;
    if ( file.isDirectory() )
      return true;
    for ( int i = 0; i < extensions.length; i++ ) {
      if ( name.endsWith( extensions[i] ) )
        return true;
    }
    return false;
  }
}
