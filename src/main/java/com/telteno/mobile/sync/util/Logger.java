/*
 * Every public logging method funnels into log, which appends a given throwable's stack trace,
 * prints to android.util.Log and, while file logging is on, passes the line to writeToFile. File
 * output needs init to set the log directory. writeToFile opens a timestamped file at the first
 * line written and keeps it open until file logging is turned off, the files are deleted or a
 * write fails. Methods touching the writer hold the class lock, while the two flags are volatile
 * so log can read them without it. The remaining methods list, size, share and delete the files in
 * that directory.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.telteno.ups.LogSink;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static logging API: writes to android.util.Log and, while file logging (diagnostics recording)
 * is on, appends every line to a file in the log directory.
 */
public final class Logger {

    private static final String LOG_DIR_NAME = "logs";

    private static volatile boolean debugLogging;

    /**
     * Besides the file, this also sends VERBOSE and DEBUG lines to android.util.Log.
     */
    private static volatile boolean fileLogging;

    /**
     * Application context, used only to format the total file size; null until init.
     */
    private static Context context;

    /**
     * Null before init or when external storage is unavailable; no file is written then.
     */
    private static File logDirectory;

    /**
     * Open appender to the current file, or null when none is open.
     */
    private static Writer logWriter;

    /**
     * Routes messages of other libraries (priorities of android.util.Log) into this logger.
     */
    private static final LogSink SINK = new LogSink() {
        @Override
        public void log(int priority, String tag, String message) {
            // The priority is passed through unchanged; only the file line clamps it.
            Logger.log(priority, tag, message, null);
        }
    };

    private Logger() {
    }

    /**
     * Sets the log directory (logs/ under the external files dir). enableFileLogging may be
     * called before this; the log file opens at the first line written afterwards.
     */
    public static synchronized void init(Context ctx) {
        // Keeps the application context, so a passed activity is not held by this static field.
        context = ctx.getApplicationContext();
        final File base = ctx.getExternalFilesDir(null);
        logDirectory = base != null ? new File(base, LOG_DIR_NAME) : null;
    }

    public static LogSink getLogger() {
        return SINK;
    }

    public static void enableFileLogging() {
        setFileLogging(true);
    }

    public static synchronized void setFileLogging(boolean enabled) {
        fileLogging = enabled;
        if (!enabled) {
            // Closing here means turning logging on again starts a new file with a new timestamp.
            closeLogFile();
        }
    }

    public static boolean isLoggingEnabled() {
        return fileLogging;
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugLogging;
    }

    /**
     * Same value as isDebugEnabled.
     */
    public static boolean isEnabledDebug() {
        return debugLogging;
    }

    public static void logVerbose(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void logVerbose(String tag, String message, Throwable t) {
        log(Log.VERBOSE, tag, message, t);
    }

    public static void logDebug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void logDebug(String tag, String message, Throwable t) {
        log(Log.DEBUG, tag, message, t);
    }

    public static void logInfo(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void logInfo(String tag, String message, Throwable t) {
        log(Log.INFO, tag, message, t);
    }

    public static void logWarn(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void logWarn(String tag, String message, Throwable t) {
        log(Log.WARN, tag, message, t);
    }

    public static void logError(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void logError(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    /**
     * Short aliases for logDebug, logInfo, logWarn and logError.
     */
    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void logException(String tag, Throwable t) {
        // String.valueOf turns a missing message into the text null, so the throwable is still
        // logged.
        log(Log.ERROR, tag, String.valueOf(t.getMessage()), t);
    }

    public static void logException(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    /**
     * Logs the method that called the method calling this one.
     */
    public static void logCaller(String tag) {
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            // Frame 0 is logCaller itself, 1 the method that called it and 2 that method's caller,
            // printed in full with class, file and line.
            log(Log.DEBUG, tag, stack[1].getMethodName() + " called from " + stack[2], null);
        }
    }

    /**
     * Writes the device, OS and app version, so a new recording starts with them.
     */
    public static void logDeviceInfo(Context ctx) {
        // Stays empty when the package lookup fails, so the device line is still logged.
        String version = "";
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            // leave it empty
        }
        log(Log.INFO, "DeviceInfo", "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", app version: " + version, null);
    }

    public static String stackTraceOf(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Hides the values of credentials (tokens, passwords, sessions, authorization headers) in a
     * URL or header line before it is logged.
     */
    public static String maskSensitive(String text) {
        if (text == null) {
            return null;
        }
        // Keeps the name and its = or : and replaces the value up to the next &, ;, comma,
        // whitespace or ] with ***, ignoring case; ?user=x&token=abc&y=1 becomes
        // ?user=x&token=***&y=1.
        return text.replaceAll(
                "(?i)((?:token|auth\\w*|password|passwd|session\\w*|ticket|secret|key|cookie)\\s*[=:]\\s*)[^&;,\\s\\]]+",
                "$1***");
    }

    public static File getLogDirectory() {
        // The folder is created only by the first file write, so this returns null until then.
        return logDirectory != null && logDirectory.isDirectory() ? logDirectory : null;
    }

    /**
     * @return the log files, or null when there is no log directory
     */
    public static File[] getLogFiles() {
        final File dir = getLogDirectory();
        return dir != null ? dir.listFiles() : null;
    }

    public static List<File> listLogFiles() {
        final File[] files = getLogFiles();
        // Copied into an ArrayList so callers get a mutable list, empty when there are no files.
        return files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
    }

    public static ArrayList<Uri> getLogFileUris() {
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File f : listLogFiles()) {
            uris.add(Uri.fromFile(f));
        }
        return uris;
    }

    /**
     * @return the total size of the log files, formatted for display
     */
    public static String getLogFilesSize() {
        long size = 0;
        for (File f : listLogFiles()) {
            size += f.length();
        }
        // Without init there is no context for Formatter, so the raw byte count is shown, such as
        // 2048 B.
        return context != null ? Formatter.formatShortFileSize(context, size) : size + " B";
    }

    public static synchronized void deleteLogFiles() {
        // The writer is closed first, so the next line opens a new file rather than writing to a
        // deleted one.
        closeLogFile();
        for (File f : listLogFiles()) {
            f.delete();
        }
    }

    private static void log(int priority, String tag, String message, Throwable t) {
        if (t != null) {
            message = message + '\n' + stackTraceOf(t);
        }
        // INFO and above always reach logcat; VERBOSE and DEBUG only when debug or file logging is
        // on.
        if (priority >= Log.INFO || debugLogging || fileLogging) {
            Log.println(priority, tag, message);
        }
        if (fileLogging) {
            // The flag is read here without the lock and checked again inside writeToFile, so a
            // line racing with setFileLogging(false) does not reopen a file.
            writeToFile(priority, tag, message);
        }
    }

    private static synchronized void writeToFile(int priority, String tag, String message) {
        if (!fileLogging || logDirectory == null) {
            return;
        }
        try {
            if (logWriter == null) {
                logDirectory.mkdirs();
                // Named by the local time of opening, pattern log_yyyyMMdd_HHmmss.txt; append mode
                // makes a reopen within the same second add to that file.
                final String name = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
                logWriter = new FileWriter(new File(logDirectory, name), true);
            }
            logWriter.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + "??VDIWEA".charAt(Math.min(Math.max(priority, 0), 7)) + "/" + tag + ": " + message + "\n");
            // Flushed after each line so the file holds everything written so far.
            logWriter.flush();
        } catch (IOException ex) {
            Log.w("Logger", "writing the log file failed: " + ex);
            // Dropping the writer makes the next line try a new file instead of reusing a failed
            // stream.
            closeLogFile();
        }
    }

    private static void closeLogFile() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException ex) {
                // nothing to do
            }
            // Reset even when close failed, so the next write opens a fresh file.
            logWriter = null;
        }
    }
}
