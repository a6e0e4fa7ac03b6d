package solberel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;

public class FileUtils {

  /** Static buffer size used by copy */
  private static int BUFFER_SIZE = 2048;

  public static String encode(String unencoded) {
    String encoded = unencoded.replace('/', '_');
    encoded = encoded.replace('\\', '_');
    encoded = encoded.replace(':', '_');
    return encoded;
  }
  
  /**
   * Copies the specified file to the specified file.
   *
   * @param fromFile  the file to copy
   * @param toFile    the file to which to copy the contents
   */
  public static void copyFile(File fromFile, File toFile) throws IOException {
    FileInputStream fileInputStream = new FileInputStream(fromFile);
    FileOutputStream fileOutputStream = new FileOutputStream(toFile);
    int i = 0;
    byte bytes[] = new byte[BUFFER_SIZE];
    try {
      while((i = fileInputStream.read(bytes)) != -1)
        fileOutputStream.write(bytes, 0, i);
    } finally {
      fileInputStream.close();
      fileOutputStream.close();
    }
  }
  
  /**
   * Copies the fromDir to toDir recursively, creating toDir if needed.
   * 
   * @param fromDir the source of the data
   * @param toDir the target directory
   * @return number of files copied
   */
  public static int copyDir(File fromDir, File toDir) throws IOException {
    int fileCount = 0;
    File[] fs = fromDir.listFiles();
    if (!toDir.exists() && !toDir.mkdirs()) {
	throw new IOException(
			      RB.getString( FileUtils.class, 
				      "FileUtils.DirCreateFailed", 
				      toDir.getAbsolutePath()) );
    }
    for (int i = 0; i < fs.length; i++) {
      File toFile = new File(toDir, fs[i].getName()); // copy to dir exists
      if (fs[i].isDirectory()) {
        // recursive copy if directory
        fileCount += copyDir(fs[i], toFile);
      } else {
        // just copy the file to the new place
        fileCount++;
        copyFile(fs[i], toFile);
      }
    }
    return fileCount;
  }
  
  /**
   * Create a temporary file for the file named in the 'fileName' parameter but
   * put it in the 'directory' directory.
   * 
   * @param fileName the name of the file to create
   * @param directory the directory to put the file in
   */
  private static File createTempFile(String fileName, File directory)
      throws IOException {
    File file = null;
    int index = fileName.lastIndexOf(".");
    String suffix;
    if (index > 0) {
      suffix = fileName.substring(index, fileName.length());
      file = File.createTempFile(fileName.substring(0, index), suffix,
				 directory);
    } else {
      file = File.createTempFile(fileName, null, directory);
    }
    return file;
  }
  



  /**
   * Guaranteed to list all roots actually accessible to this VM.
   * Uses listRoots(timeout) with no timeout.
   */
  public static File[] listRoots() {
    return listRoots(0);
  }

  /**
   * Guaranteed to list all roots actually accessible to this VM.
   * <p>
   * timout={0 - no timeout}, {> 0 milliseconds}
   */
  public static File[] listRoots(long millisTimeout) {
    File[] roots = null;
    Vector v = new Vector();
    long start = System.currentTimeMillis();
    String osname = System.getProperty("os.name").toLowerCase();
    if (osname.startsWith("windows")) {
      for (char i = 'C'; i <= 'Z'; i++) {
	File f = new File(i + ":\\");
	if (f.exists()) {
	  v.addElement(f);
	}
	if (millisTimeout > 0 && (System.currentTimeMillis() - start) 
	    > millisTimeout) {
	  break;
	}
      }
    }
    else {
      File f = new File("/");
      v.addElement(f);
    }
    roots = new File[v.size()];
    for (int i = 0; i < roots.length; i++) {
      roots[i] = (File) v.elementAt(i);
    }
    return roots;
  }

  /**
   * Guaranteed to list all files actually in the 'path' directory
   * <p>
   * This should be fastest way across 1.1 and 1.2 VM.
   *
   * @param path The directory that is being listed
   * @exception SecurityException throws this if the current VM doesn't
   * have read access to 'path'
   */
  public static File[] listFiles(File path) throws SecurityException {
    File[] files = null;

    try {
      Method listFiles = File.class.getMethod("listFiles", null);
      
      files = (File[])listFiles.invoke(path, null);
    } 
    catch (IllegalAccessException iae) {
      
    }
    catch (InvocationTargetException ite) { 
      if (ite.getTargetException() instanceof SecurityException) {
        throw (SecurityException) ite.getTargetException();
      }
    }
    catch (NoSuchMethodException e) {
    
      // must be a VM running JDK pre 1.2
      // THIS FORCES US TO CONVERT Strings to Files 
      // EXTREMELY SLOW
      String[] fileList = path.list();
      files = new File[fileList.length];
      for (int i=0; i<fileList.length; i++) {
	files[i] = new File(path.getAbsolutePath() + File.separator 
				+ fileList[i]);
      }
    }
    return files;
  }



  /** recursive dir delete 
   * @exception SecurityException throws this if the current VM doesn't
   * have read access to 'directory'
   */
  public static int deleteDirectory(File directory) throws SecurityException {

    if (directory == null) {

      return 0;
    
    }

    if (!directory.isDirectory()) {
      
      return 0;
    
    }
    
    int count = 1;
    
    File[] contents = listFiles(directory);
    for (int i = 0; contents != null && i < contents.length; i++) {
      File oneFile = contents[i];
      if (oneFile.isDirectory()) {
	count += deleteDirectory(oneFile);
      } 
      else {
	// just delete the file
	count++;
	oneFile.delete();
      }
    }
    
    directory.delete();
    
    return count;
  }
  
  /**
   * Simple utility to extract a prefix for a module name
   */
  public static String extractPrefix(String moduleName) {
    String prefix = moduleName;
    if (moduleName.indexOf(".jar") > 0) {
      prefix = moduleName.substring(0, moduleName.lastIndexOf(".jar"));
    } else if (moduleName.indexOf(".ear") > 0) {
      prefix = moduleName.substring(0, moduleName.lastIndexOf(".ear"));
    } else if (moduleName.indexOf(".rar") > 0) {
      prefix = moduleName.substring(0, moduleName.lastIndexOf(".rar"));
    } else if (moduleName.indexOf(".war") > 0) {
      prefix = moduleName.substring(0, moduleName.lastIndexOf(".war"));
    } else if (moduleName.indexOf(".zip") > 0) {
      prefix = moduleName.substring(0, moduleName.lastIndexOf(".zip"));
    }
    return prefix;
  }

  /**
   * Normalizes a resource path by resolving dot segments and collapsing
   * repeated slashes, so that resources have a coherent set and mapping.
   */
  public static String normalize(String path) {
    path = removeDots(path);
    path = removeTwoSlashes(path);
    return path;
  }

  /**
   * Whack up resources like "../web/../index.jsp"
   * which gets mapped to 'index.jsp'
   * prior to getting to resolution we want uniqueness
   * otherwise security and prefixes may be subverted
   */
  private static String removeDots(String path)  
  {
    if (path.indexOf('.') < 0) {
      
      return path;
    
    }
        

    // strip off leading ./ segments
    while (path.startsWith("./")) {
      
      path = path.substring(2);
    
    }
    
    // replace /./ segments
    int indexOf;
    
    while ((indexOf = path.indexOf("/./")) >= 0) {
      
      StringBuffer name = new StringBuffer(path);
      
      name.delete(indexOf + 1, indexOf + 3);
      
      path = name.toString();
    
    }
    
    if (path.equals( ".")) {

      path = "";
    
    } 
    else if (path.endsWith( "/.")) { 

      path = path.substring(0, path.length() - 1);
    
    }
        
    // replace /seg/../ segments
    StringBuffer name = new StringBuffer(path);
    
    // scan from left to right, because we calculate a 
    // left segment combining with a right/..
    int l = 0;
    
    while (l + 2 < name.length()) {
      if (name.charAt(l) == '.' && 
	  name.charAt(l + 1) == '.' &&
	  name.charAt(l + 2) == '/' && 
	  (l == 0 || name.charAt(l - 1) == '/')) {

	int m = l + 3;
	
	// cannot navigate past beyond root "/" 
	// assume absolute paths for virtual resolution
	l -= 2;

	if (l >= 0) {
	  while (l >= 0 && name.charAt(l) != '/') {
	    l--;
	  }

	  l++;
	} 
	else {
	  // keep the leading "/" of an absolute path
	  l = name.charAt(0) == '/' ? 1 : 0;
	}

	name.delete(l, m);
      } 
      else {
	l++;
      }
    }
        
    // strip off trailing /.. segment
    l = name.length();
    
    if (l == 2 && name.charAt(0) == '.' && name.charAt(1) == '.') {
      // special-case a name which is just ..
      name.setLength(0);
    } 
    // cannot navigate past beyond root "/" 
    // assume absolute paths for virtual resolution
    else if (l > 2 &&
	     name.charAt(l - 1) == '.' &&
	     name.charAt(l - 2) == '.' &&
	     name.charAt(l - 3) == '/') {
	  
      l -= 4;
      
      if (l >= 0) {
	while (l >= 0 && name.charAt(l) != '/') {
	  l--;
	}
	
	l++;
      } 
      else {
	l = 0;
      }
      
      name.setLength(l);
    }
    
    return name.toString();
  }


  /** 
   * Better to do this manually than use regexp based .replace
   */
  private static String removeTwoSlashes(String uri) {
    if (uri.indexOf("//") == -1) {

      return uri;
    
    }
    
    StringBuffer newUri = new StringBuffer();
    
    char[] buf = uri.toCharArray();
    
    for (int i = 0; i < buf.length; i++) {
      char c = buf[i];
      
      newUri.append(c);
      
      if (c == '/') {
	for (; 
	    (i + 1) < buf.length && buf[i + 1] == '/'; 
	    i++) {}
      }
    }

    return newUri.toString();
  }
  
  
  /** 
   * Better to do this manually than use regexp based .replace
   */
  public static String normalizeSeparator(String path) {
    path = path.replace('\\', '/');
    int index;
    
    while ( (index = path.indexOf("//")) >= 0) {
      path = path.substring(0, index) + path.substring(index+1);
    }

    return path;
  }

  /**
   * try reading the file as a zip file. 
   */
  public static boolean isZipFile(File file) {
    boolean isZip = false;
    ZipFile zip = null;
    try {
      zip = new ZipFile(file);
      isZip = true;
    } 
    catch (Exception ex) {
      // don't care 
    } 
    finally {
      if (zip != null) {
	try {
	  zip.close();
	} catch (Exception ex) {}
      }
    }
    return isZip;
  }

  /**
   * Returns an absolute pathname for this abstract pathname.
   * Unlike File.getAbsolutePath(), this routine also eliminates
   * the symbolic links (both paths and filenames) in this pathname.
   *
   * @param f          The abstract pathname to process.
   * @return an absolute pathname for this abstract pathname.
   */
  public static String getPath(File f) {
    String s = "";
    
    try {
      s = f.getCanonicalPath();
    } 
    catch(IOException e) {
      s = f.getAbsolutePath();
    }

    return s.replace('\\', '/');
  }  


  /**
   * Get the lower case extension of the file name or null if no extension
   *
   * @param name          The file name
   * @return The lower case extension of <code>name</code> or null.
   */
  public static String getExtension(String name) {
    String ext = null;
    if (name != null) {
	int lastDot = name.lastIndexOf('.');
	if (lastDot != -1) {
	    ext = name.substring(lastDot+1).toLowerCase();
	}
    }
    return ext;
  }

  public static ArrayList getJars(File libDir) {
    ArrayList list = new ArrayList();
    String libDirName = libDir.toString() + File.separator;
    if (!libDir.isDirectory()) {
      return list;
    } else {
      String[] libFiles = libDir.list();
      for (int i=0; i<libFiles.length; i++) {
        String fileName = libFiles[i];
        if (fileName.endsWith(".jar") || fileName.endsWith(".zip")) {
          list.add(libDirName + fileName);
        }
      }
      return list;
    }

  }


/**
 * Given a virtual path, try to translate it to a system file.
 * @param virtualMappings mappings from virtual resource paths to system paths.
 * @param path the resource path to be mapped.
 *
 * The first mapping (in the map's iteration order) that matches is used:
 *
 *    *                         matches every path
 *    /doc/*                    matches /doc and every path starting with /doc/
 *    /classes                  matches /classes and every path below /classes/
 * 
 * The part of the path following the matched mapping is appended to the
 * mapped system path, e.g. with /jsp/images -> docs/images the virtual
 * path /jsp/images/logo.gif resolves to the file docs/images/logo.gif.
 *
 * If no mapping matches, the path is returned unchanged.
 */
public static String getVirtualPath(Map virtualMappings, String path) {
  if (virtualMappings == null || path == null) {
    return path;
  }
  String p = normalizeSeparator(path);
  String origPath = p;
  String systemPath = null;

  int additionalPathPos = 0;
  String resourcePath = null;

  for (Iterator iterator = virtualMappings.keySet().iterator();
	 iterator.hasNext(); ) {
    resourcePath = (String) iterator.next();
    // A match on every page 
    if (resourcePath.equals("*")) {
       systemPath = (String) virtualMappings.get(resourcePath);
       break;
    } 
    else {
	if (resourcePath.endsWith("*")) { // /jsp/doc/* 
	  if (p.startsWith(resourcePath.substring(0, resourcePath.length() -1))) {
	    // The original path matches the mapping 
	    additionalPathPos = resourcePath.length() -1; 
	    systemPath = (String) virtualMappings.get(resourcePath);
	    if ((p.charAt(additionalPathPos - 1) == '/')) {
	      additionalPathPos--;
	    }
	    break;
	  } 
	  else if ((resourcePath.endsWith("/*") &&
	    p.equals(resourcePath.substring(0, resourcePath.length() -2 )))) {

	    // The path equals the mapping without its trailing "/*",
	    // e.g. /webapp for an entry /webapp/* -> whatever,
	    // which the prefix match above doesn't find
	    additionalPathPos = resourcePath.length() -2; 
	    systemPath = (String) virtualMappings.get(resourcePath);
	    if ((p.charAt(additionalPathPos - 1) == '/')) {
	      additionalPathPos--;
	    }
	    break;
	  }
	} 
	else {
	    if (p.equals(resourcePath)) {
	        additionalPathPos = p.length();
	        systemPath = (String) virtualMappings.get(resourcePath);
	        break;
	   }
	   // use p since it may be longer than resourcePath
	   if (p.startsWith(resourcePath) && p.charAt(resourcePath.length()) == '/') { // /jsp/images
	      additionalPathPos = resourcePath.length(); 
	      systemPath = (String) virtualMappings.get(resourcePath);
	      break;
	    }
	  }
      }
  } 
  if (systemPath != null) {
    path = systemPath + removeDots(p.substring(additionalPathPos));
    path = normalizeSeparator(path);
    File f = new File(path);
    if (f.exists()) {
        path = getPath(f);
        if (f.isDirectory()) {
          path = path + "/";
        }
        return path;
    } 
    else {
        File parent = f.getParentFile();
        if (parent != null && parent.exists()) {
	    // Some servers resolve the canonical path of a non-existent file
	    // whereas others just tack the filename onto the canonical path 
	    // of the directory
            path = getPath(parent) + "/" + f.getName();
        } 
        if (origPath.endsWith("/") && ! path.endsWith("/")) {
          // We lose the distinction between foo and foo/ in the pathname
          // rep but restore it if we need to when returning 
          path = path + "/";
        }
     }
  }
  // Otherwise default to the current path
  return path;
}


public static String trimTrailingDotsSpacesNull(String uri) {
  int checkNull = uri.indexOf("\u0000");
  if (checkNull != -1 && checkNull < uri.length()) {
    uri = uri.substring(0, checkNull);
  }
  // On NT trim spaces and periods that shouldn't exist
  if (File.separatorChar == '\\') {
    while (uri.endsWith(" ") || uri.endsWith(".")) {
      uri = uri.substring(0,uri.length() -1);
    }
  }
  return uri;
}



 public static void main(String args[]) {
  System.out.println("././.>" + removeDots("././."));
  System.out.println("/test/../../../../test.jsp> " + removeDots("/test/../../../../test.jsp"));
  System.out.println("/test/../../../test.jsp/..>" + removeDots("/test/../../../test.jsp/.."));
  System.out.println("/../test/../../../test.jsp> " + removeDots("/../test/../../../test.jsp"));
  System.out.println("/../test/../test/../test.jsp> " + removeDots("/../test/../test/../test.jsp"));
  System.out.println("./test.jsp> " + removeDots("./test.jsp"));
  System.out.println("/test/./test.jsp> " + removeDots("/test/./test.jsp"));
  System.out.println(".> " + removeDots("."));
  System.out.println("/test/exam/../quiz/.> " + removeDots("/test/exam/../quiz/."));
  System.out.println("/test/exam/..> " + removeDots("/test/exam/.."));
  System.out.println("./.././..> " + removeDots("./.././.."));
 
 }

}
