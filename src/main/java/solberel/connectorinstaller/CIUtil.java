package solberel.connectorinstaller;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import solberel.launcher.JRunPumpStreamHandler;
import solberel.logger.FileLogEventHandler;
import solberel.logger.Logger;
import solberel.logger.LoggerService;
import solberel.util.GeneralizedURLDecoder;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * This class provides functionality required by the ConnectorInstaller family
 * of classes.
 */
public final class CIUtil
{
    private static String jarDir, jarFile = "wsconfig.jar";
    private static String jrunDir;
    private static boolean isRunningDebugger = false;  // True when not running from a jar.
    private static Logger logger;
    private static FileLogEventHandler handler;
    private static boolean logToStderr = false;

    static
    {
        getJarDir();
    }

    public static void exit(int code)
    {
        if (handler != null) try { handler.stop(); } catch (Exception e) {}
        System.exit(code);
    }

    /**
     * @return Log filename and path or empty string.
     */
    public static String getLogFilename()
    {
        if (handler != null)
            return handler.getFilename();
        else
            return "";
    }

    /**
     * @return The current jar file name.
     */
    public static String getJarFilename()
    {
        return jarFile;
    }

    /**
     * @return The current working directory.
     */
    public static String getCurrentDir()
    {
        String currentDir = System.getProperty("user.dir");
        // Strip a trailing separator.
        if (currentDir != null && currentDir.endsWith(File.separator))
            currentDir = currentDir.substring(0, currentDir.length() - 1);
        return currentDir;
    }

    /**
     * @return The path to the jar file directory.
     */
    public static String getJarDir()
    {
        if (jarDir == null)
        {
            // Decode %20 to " ".
            jarDir = GeneralizedURLDecoder.decode(
                CIUtil.
                    class.getProtectionDomain().getCodeSource().getLocation().
                        getFile(),
                "UTF-8");

            if (jarDir.lastIndexOf(".jar") >= 0 ||
                jarDir.lastIndexOf(".zip") >= 0)
            {
                File d = new File(jarDir);
                jarDir = d.getParent();
                jarFile = d.getName();
                isRunningDebugger = false;
            }
            else
            {
                URL url = CIUtil.class.getClassLoader().getResource(jarFile);
                if (url != null)
                {
                    File d = new File(url.getFile());
                    jarDir = d.getParent();
                }
                else
                    jarDir = "";
                isRunningDebugger = true;
            }

            logDebug(RB.getString(CIUtil.class, "CIUtil.DirIs", "jarDir",
                jarDir));
        }
        return jarDir;
    }

    public static String getJRunDir()
    {
        if (jrunDir == null)
        {
            jrunDir = getJarDir() + File.separator + "wsconfig";
            File d = new File(jrunDir);
            if (d.isDirectory() == false)
            {
                if (d.mkdir() == false)
                {
                    jrunDir = getJarDir(); // Unable to create wsconfig, use base install dir.
                    logError(RB.getString(CIUtil.class,
                        "ConnectorInstaller.WriteDirErr", d.getPath()));
                }
            }

            logDebug(RB.getString(CIUtil.class, "CIUtil.DirIs", "jrunDir",
                jrunDir));
        }
        return jrunDir;
    }

    public static void deleteDir(File f)
    {
        if (f != null && f.isDirectory())
        {
            if (f.getPath().indexOf(getJarDir()) < 0)
            {
                logError(RB.getString(CIUtil.class,
                    "ConnectorInstaller.DirNotFound", f));
            }
            else
            {
                File list[]  = f.listFiles();
                if (list != null)
                {
                    for(int i = 0; i < list.length; i++)
                    {
                        if (list[i].isDirectory())
                        {
                            deleteDir(list[i]);
                        }
                        else
                        {
                            if (list[i].delete())
                            {
                                if (Trace.ci)
                                    Trace.trace(RB.getString(CIUtil.class,
                                        "ConnectorInstaller.DeleteFile",
                                        list[i].getPath()));
                            }
                            else
                                logDebug(RB.getString(CIUtil.class,
                                        "ConnectorInstaller.DeleteFileErr",
                                        list[i].getPath()));
                        }
                    }
                }

                if (f.delete())
                    logDebug(RB.getString(CIUtil.class,
                        "ConnectorInstaller.DeleteDir", f.getPath()));
                else
                    logDebug(RB.getString(CIUtil.class,
                        "ConnectorInstaller.DeleteDirErr", f.getPath()));
            }
        }
    }

    /**
     * @return If in windows env and first char in path is not a quote and
     * there are spaces in the path, then quote the path and return.
     */
    public static String quotePath(String path)
    {
        if (File.separatorChar == '\\' &&   // Windows or something similar.
            path.charAt(0) != '"' && path.indexOf(' ') >= 0)
        {
            return "\"" + path + "\"";
        }
        else
        {
            return path;
        }
    }

    /**
     * If windows, strip first and last quote chars, if needed.
     *
     * @return Unquoted string, if found, otherwise the passed in string.
     */
    public static String unquotePath(String path)
    {
        if (File.separatorChar == '\\' &&   // Windows or something similar.
            path.charAt(0) == '"' && path.charAt(path.length() - 1) == '"')
        {
            path = path.substring(1, path.length() - 1);
        }
        return path;
    }

    /**
     * Strip leading and trailing quotes from a whole string, leaving inner quotes, if any.
     *
     * For example:
     * "Some string with quotes "" inside" becomes
     * Some string with quotes "" inside
     *
     * @return Unquoted string, if found, otherwise the passed in string.
     */
    public static String unquoteString(String str)
    {
        if (str.startsWith("\"") && str.endsWith("\"") && str.length() >= 2)
            str = str.substring(1, str.length() -1);
        return str;
    }


    public static String getPath(File f)
    {
        String s = "";
        try
        {
            s = f.getCanonicalPath();
        }
        catch (IOException e)
        {
            s = f.getAbsolutePath();
        }
        return s;
    }

    static boolean extractConnector(String resource, String dest, boolean force)
        throws IOException
    {
        // Extract when forced from a jar, or when the jar entry is newer than the destination.
        boolean isExtracted = false;
        String jarFileName = getJarDir() + File.separator + CIUtil.jarFile;
        File jarFile = new File(jarFileName);
        File destFile = new File(dest);
        JarUtils jar = new JarUtils(jarFileName);

        if ((force &&
            !isRunningDebugger) ||            // If running from a jar.
            destFile.lastModified() <
            jar.getLastModified(resource))    // If we got an updated jar for this file.
        {
            jar.extractToFile(resource, dest);
            makeExecutable(dest);
            logDebug(RB.getString(CIUtil.class, "ConnectorInstaller.CreateFile", dest));
            isExtracted = true;
        }
        else if (Trace.ci)
        {
            Trace.trace(RB.getString(CIUtil.class, "CI.FileNotExtracted", dest, resource,
                jarFile));
        }

        return isExtracted;
    }

    static void createLogger(boolean toStderr, String header)
    {
        try
        {
            logger = new LoggerService();

            logger.setDebugEnabled(false);
            logger.setInfoEnabled(true);
            logger.setWarningEnabled(true);
            logger.setErrorEnabled(true);

            handler = new FileLogEventHandler();
            String logFile = getJRunDir() + File.separator + "wsconfig.log";
            handler.setFilename(logFile);
            logger.addLogEventHandler(handler);
            handler.status = 3;    // Set the handler status directly.

            if (header.length() > 0)
                logger.logInfo(header);
            logToStderr = toStderr;
        }
        catch (Exception e)
        {
            logDebug(e.getMessage());
        }
    }

    static void logDebug(String msg)
    {
        logDebug(msg, null);
    }

    static void logDebug(String msg, Throwable throwable)
    {
        if (logger != null)
        {
            logger.logDebug(msg, throwable);
            logger.flush();
        }

        if (logToStderr && logger.isDebugEnabled())
        {
            System.err.println(msg);
        }
    }

    static void logError(String msg)
    {
        logError(msg, null);
    }

    static void logError(String msg, Throwable throwable)
    {
        if (logger != null)
            logger.logError(msg, throwable);
        if (logToStderr)
            System.err.println(msg);
    }

    static void logInfo(String msg)
    {
        if (logger != null)
            logger.logInfo(msg);
        if (logToStderr)
            System.err.println(msg);
    }

    static void logWarning(String msg)
    {
        if (logger != null)
            logger.logWarning(msg);
        if (logToStderr)
            System.err.println(msg);
    }

    static void setDebugEnabled(boolean enabled)
    {
        if (logger != null)
            logger.setDebugEnabled(enabled);
    }

    public static boolean isDebugEnabled()
    {
        if (logger != null)
            return logger.isDebugEnabled();
        else
            return false;
    }

    /**
     * Executes "chmod +x filename" on unix platforms
     *
     * @param file Filename to make executable.
     */
    public static void makeExecutable(String file)
    {
        if (File.separatorChar == '/')
        {
            exec(new String[] {"chmod", "+x", file}, true);
            logDebug("Set permission to execute on " + file);
        }
    }

    /**
     * Executes "chmod 755 filename" on unix platforms
     *
     * @param file Filename to make executable, and writable by its owner.
     */
    public static void makeExecutableAndWritable(String file)
    {
        if (File.separatorChar == '/')
        {
            exec(new String[] {"chmod", "755", file}, true);
            logDebug("Set permission to 755 on " + file);
        }
    }

    /**
     * Executes the command waiting for completion.
     *
     * @param command The command to execute.
     * @return The command exit value or -1 if there was an IOException.
     */
    public static int exec(String command, boolean wait)
    {
        return exec(command.trim().split("\\s+"), wait);
    }

    /**
     * Executes the command, given as its program and arguments, waiting for completion.
     *
     * @param command The program and its arguments.
     * @return The command exit value or -1 if there was an IOException.
     */
    public static int exec(String[] command, boolean wait)
    {
        int exitValue = -1;
        logDebug(RB.getString(CIUtil.class, "CIUtil.Exec", String.join(" ", command)));
        try
        {
            JRunPumpStreamHandler streamHandler = null;
            if (logger != null && logToStderr == false)
                streamHandler = new JRunPumpStreamHandler(logger);
            else
                streamHandler = new JRunPumpStreamHandler();

            Process p = Runtime.getRuntime().exec(command);
            streamHandler.setProcessOutputStream(p.getInputStream());
            streamHandler.setProcessErrorStream(p.getErrorStream());
            streamHandler.start();
            try
            {
                p.waitFor();
                exitValue = p.exitValue();
            }
            catch (InterruptedException e)
            {
            }
        }
        catch (IOException ioe)
        {
            logError(RB.getString(CIUtil.class, "CIUtil.ExecIOException", String.join(" ", command),
                ioe.getMessage()), ioe);
        }

        if (exitValue != 0)
        {
            logError(RB.getString(CIUtil.class, "CIUtil.ExecError", String.join(" ", command),
                String.valueOf(exitValue)));
        }

        return exitValue;
    }

     /**
     * Executes the command and waits for completion.
     *
     * @param command The command to execute.
     */
    public static int exec(String command)
    {
        return exec(command, true);
    }
}
