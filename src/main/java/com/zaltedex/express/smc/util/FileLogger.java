/*
 * Writes debug messages to logcat through LogUtil. When external storage was mounted at class
 * load, it also appends them with a timestamp to smc.log at the root of external storage. A single
 * eager instance sets enabled and logPath once in its constructor. log tags the logcat copy with
 * the calling thread, file and line, found by scanning the stack, while the file copy gets the
 * bare message. readAll returns the file's contents and then empties it through reset, so each
 * read consumes the log.
 */
package com.zaltedex.express.smc.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    private final static String tag = "Logger";
    private static String logDir = "";
    private static String fileName = "smc.log";
    private static String logPath = "";
    private static boolean enabled = false;
    /**
     * Created when the class loads, so the storage check runs only once; storage mounted later
     * does not turn file logging on.
     */
    private static FileLogger instance = new FileLogger();

    private FileLogger() {
        enabled = isStorageMounted();
        if (enabled) {
            logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/";
            logPath = logDir + fileName;
        }
    }

    public static FileLogger getInstance() {
        return instance;
    }

    /**
     * Reset the log file. Truncate all other contents.
     */
    public static void reset() {
        File f = new File(logPath);
        f.delete();
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Log the message to logcat with the caller's file, line and thread information, and to the log file
     * when external storage is mounted.
     */
    public static void logMessage(String msg) {
        instance.log(msg);
    }

    private String formatWithCaller(String msg) {
        String callerInfo = findCallerInfo();
        if (callerInfo != null) {
            return callerInfo + " - " + msg;
        }
        return msg;
    }

    /**
     * Scans the stack for the first frame that is not native and belongs neither to Thread nor to
     * this class, which is the code that called into the logger. The result has the form "[thread
     * name(thread id): file:line]", or null when no frame qualifies.
     */
    private String findCallerInfo() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (!stackTraceElement.isNativeMethod()
                        && !stackTraceElement.getClassName().equals(Thread.class.getName())
                        && !stackTraceElement.getClassName().equals(getClass().getName())) {
                    return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): "
                            + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]";
                }
            }
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    private void writeToFile(String msg) {
        try {
            File f = new File(logPath);
            if (!f.exists()) {
                f.createNewFile();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try (FileWriter fw = new FileWriter(f, true)) {
                fw.write(dateFormat.format(new Date()) + " " + msg + "\n");
                fw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The logcat copy carries the caller tag and appears only while LogUtil is enabled. The file
     * copy is the plain message.
     */
    public void log(String msg) {
        String finalMessage = formatWithCaller(msg);
        LogUtil.debug(tag, finalMessage);
        if (enabled) {
            instance.writeToFile(msg);
        }
    }

    /**
     * Appends the line as it is, with no timestamp and whether or not file logging is enabled.
     */
    public void appendLine(String str) {
        try {
            File f = new File(logPath);
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileWriter fw = new FileWriter(f, true)) {
                fw.write(str + "\n");
                fw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isStorageMounted() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * On a read failure, the text gathered so far is returned. The finally block still tries to
     * close the reader, swallowing any exception, including the one when the file never opened. It
     * then calls reset.
     */
    public String readAll() {
        File f = new File(logPath);
        StringBuilder loggerStr = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                loggerStr.append(line);
                loggerStr.append('\n');
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
            reset();
        }
        return loggerStr.toString();
    }
}
