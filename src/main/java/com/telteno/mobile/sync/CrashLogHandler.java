/*
 * Uncaught exception handler that logs the exception, appends a timestamped stack trace to
 * MobileCANCrash.log in the given folder, and then passes the exception to the handler it wraps.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Called after the crash log is written, so the normal crash processing still happens.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String logDirectory;

    public CrashLogHandler(String logFolderPath, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.defaultHandler = defaultExceptionHandler;
        this.logDirectory = logFolderPath;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        if (exception != null) {
            String threadName = "NULL";
            if (thread != null) {
                threadName = thread.getName();
            }
            Logger.logException("SyncApplication", new StringBuilder("Uncaught exception in Thread: ").append(threadName).toString(), exception);
            String message = exception.getMessage();
            if (message != null) {
                Logger.logError("SyncApplication", "Message of the uncaught exception: " + message);
            }
            // The mkdirs result is ignored, so a folder that cannot be created only shows up as an
            // exception from the writer.
            new File(this.logDirectory).mkdirs();
            String crashlogFilename = String.format("%s/MobileCANCrash.log", new Object[]{this.logDirectory});
            try {
                // The file is opened in append mode, so each crash adds a block between dashed
                // lines instead of replacing earlier entries.
                FileWriter fileWriter = new FileWriter(crashlogFilename, true);
                PrintWriter printWriter = new PrintWriter(fileWriter);
                printWriter.println("---------------------");
                printWriter.println(new Date().toString());
                exception.printStackTrace(printWriter);
                printWriter.println("---------------------");
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.defaultHandler.uncaughtException(thread, exception);
            return;
        }
        // A null throwable is only logged; no file is written and the wrapped handler is not
        // called.
        Logger.logError("SyncApplication", "Uncaught exception");
    }
}
