/*
 * Logs to logcat with optional caller header, box border and daily file copy, all controlled by
 * static switches. Every d and e call goes through log, which reads the caller from the stack,
 * works out the tag, joins the contents and decorates the text before printing. The Builder writes
 * the same static fields, so one setter changes every later log in the process.
 */
package com.solrotra.sdk.library.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade. The {@link Builder} setters change the shared settings at once.
 */
public final class LogUtils {

    /**
     * Used above and below the message when the border is on.
     */
    private static final String LINE = "────────────────────────────────";

    /**
     * When false, log returns before any work, including the stack trace it would capture.
     */
    private static boolean logSwitch = true;
    /**
     * Null means each log is tagged with its caller's simple class name.
     */
    private static String globalTag = null;
    /**
     * Off by default; when on, each message is also appended to a daily file in the cache folder.
     */
    private static boolean log2FileSwitch = false;
    private static boolean logHeadSwitch = true;
    private static boolean borderSwitch = true;

    private LogUtils() {
    }

    public static void d(Object contents) {
        log(Log.DEBUG, null, contents);
    }

    public static void d(String tag, Object... contents) {
        log(Log.DEBUG, tag, contents);
    }

    public static void e(Object contents) {
        log(Log.ERROR, null, contents);
    }

    public static void e(String tag, Object... contents) {
        log(Log.ERROR, tag, contents);
    }

    private static void log(int level, String tag, Object... contents) {
        if (!logSwitch) {
            return;
        }
        // Index 0 is log itself, 1 the public d or e method, 2 the code that called it; any extra
        // wrapper layer would shift this and name the wrong caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        if (tag == null || tag.trim().isEmpty()) {
            if (globalTag != null) {
                tag = globalTag;
            } else {
                String name = caller.getClassName();
                // Keeps the text after the last dot, so com.a.LoginActivity becomes LoginActivity.
                tag = name.substring(name.lastIndexOf('.') + 1);
            }
        }
        StringBuilder body = new StringBuilder();
        // One item is logged as it is and a null array as "null"; several are joined with
        // newlines, so d("T", "a", 1) gives "a" and "1" on two lines.
        if (contents == null || contents.length == 1) {
            body.append(contents == null ? "null" : String.valueOf(contents[0]));
        } else {
            for (int i = 0; i < contents.length; i++) {
                body.append(i == 0 ? "" : "\n").append(contents[i]);
            }
        }
        String msg = body.toString();
        if (logHeadSwitch) {
            // The header names the caller as Class.method(File:line), e.g.
            // LoginActivity.onClick(LoginActivity.java:42), on its own line above the message.
            msg = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1) + "."
                    + caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")\n" + msg;
        }
        if (borderSwitch) {
            // Every line, header included, starts with "│ " between a top and a bottom rule.
            msg = "┌" + LINE + "\n│ " + msg.replace("\n", "\n│ ") + "\n└" + LINE;
        }
        Log.println(level, tag, msg);
        if (log2FileSwitch) {
            print2File(level, tag, msg);
        }
    }

    private static void print2File(int level, String tag, String msg) {
        Date now = new Date();
        // One file per calendar day under the cache folder's log directory, appended to by every
        // log of that day.
        File dir = new File(Utils.getContext().getCacheDir(), "log");
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + (level == Log.ERROR ? "E/" : "D/") + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure is reported to logcat and the log call still returns normally.
            Log.e(tag, "log to file failed: " + e.getMessage());
        }
    }

    /**
     * Setters return this so they can be chained, but each change is to the shared static settings
     * and applies at once.
     */
    public static class Builder {

        public Builder setLogSwitch(boolean logSwitch) {
            LogUtils.logSwitch = logSwitch;
            return this;
        }

        /**
         * A blank tag clears the global tag, so each log is tagged with its caller's class.
         */
        public Builder setGlobalTag(String tag) {
            LogUtils.globalTag = tag == null || tag.trim().isEmpty() ? null : tag;
            return this;
        }

        public Builder setLog2FileSwitch(boolean log2FileSwitch) {
            LogUtils.log2FileSwitch = log2FileSwitch;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            LogUtils.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            LogUtils.borderSwitch = borderSwitch;
            return this;
        }

        @Override
        public String toString() {
            // Reports the current shared settings, whichever Builder is asked.
            return "logSwitch: " + logSwitch + "\nglobalTag: " + globalTag + "\nlog2FileSwitch: " + log2FileSwitch
                    + "\nlogHeadSwitch: " + logHeadSwitch + "\nborderSwitch: " + borderSwitch;
        }
    }
}
