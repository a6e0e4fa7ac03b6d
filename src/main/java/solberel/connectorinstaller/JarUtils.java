package solberel.connectorinstaller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import solberel.util.RB;
import solberel.util.Trace;

/**
 * Extracts files from a jar file.
 */
public final class JarUtils {
    private String jarFileName;

    /**
     * Creates a JarUtils.  Ensure the jar file exists before calling
     * extractToFile().
     */
    public JarUtils(String jarFileName) {
        this.jarFileName = jarFileName;
    }

    /**
     * Copies the given resource within the jar file to a disk file.  Throws
     * FileNotFoundException if the resource doesn't exist in the jar file.
     */
    public void extractToFile(String resourceName, String outputFile)
        throws IOException {
        JarFile jf = new JarFile(jarFileName);

        ZipEntry ze;
        Enumeration e = jf.entries();

        byte jarBytes[] = new byte[4096];

        while (true) {

            // Check if entries in the resource exhausted
            if (!e.hasMoreElements()) {
                jf.close();
                throw new FileNotFoundException(resourceName);
            }

            ze = (ZipEntry) e.nextElement();

            // Skip if directory entry
            if (ze.isDirectory()) {
                continue;
            }

            // If required entry found then break
            if (ze.getName().equals(resourceName)) {
                break;
            }

        }

        if (Trace.ci) {
            Trace.trace(RB.getString(this, "CI.JarResource",
                                     dumpJarEntry(ze), outputFile));
        }

        FileOutputStream output = new FileOutputStream(outputFile);
        try {
            InputStream input = jf.getInputStream(ze);

            // Write out the file resource to disk
            int read;
            while ((read = input.read(jarBytes)) != -1) {
                output.write(jarBytes, 0, read);
            }

            input.close();
        } finally {
            output.close();
            jf.close();     // closes the input too
        }
        
        // Make the file timestamp equal to that of the jar entry
        File newFile = new File(outputFile);
        newFile.setLastModified(ze.getTime());
    }


    /**
     * Finds the given resource in the jar file and returns the last
     * modification date in the jar file.   Throws FileNotFoundException if
     * the resource doesn't exist in the jar file.
     */
    public long getLastModified(String resourceName)
        throws IOException {

        JarFile jf = new JarFile(jarFileName);

        ZipEntry ze;
        Enumeration e = jf.entries();

        while (true) {

            // Check if entries in the resource exhausted
            if (!e.hasMoreElements()) {
                jf.close();
                throw new FileNotFoundException(resourceName);
            }

            ze = (ZipEntry) e.nextElement();

            // Skip if directory entry
            if (ze.isDirectory()) {
                continue;
            }

            // If required entry found then break
            if (ze.getName().equals(resourceName)) {
                break;
            }

        }

        jf.close();
        return ze.getTime();
    }

    private String dumpJarEntry(ZipEntry ze) {
        StringBuffer sb = new StringBuffer();

        sb.append(ze.getName()).append("\n\t");

        if (ze.isDirectory()) {
            sb.append("directory ");
        } else {
            sb.append("file ");
        }

        if (ze.getMethod() == ZipEntry.STORED) {
            sb.append("stored   ");
        } else {
            sb.append("defaulted ");
        }

        sb.append("\n\tlast modification date: ");
        sb.append(new Date(ze.getTime()).toString());
        sb.append("\n\tsize/compressed size: ");
        sb.append(ze.getSize());

        if (ze.getMethod() == ZipEntry.DEFLATED) {
            sb.append("/").append(ze.getCompressedSize());
        }

        sb.append("\n");

        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java JarUtils <jar file name> <resource name> <output file>");
            System.exit(1);
        }

        JarUtils jr = new JarUtils(args[0]);

        jr.extractToFile(args[1], args[2]);
    }
}
