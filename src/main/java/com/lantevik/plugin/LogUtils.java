/*
 * Formats timestamps for log lines and reports an exception by printing its stack trace, then
 * scanning its frames for the first one whose class name starts with "box.".
 */
package com.lantevik.plugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {
    public static String currentTimestamp() {
        return "(" + new SimpleDateFormat("MM月dd HH:mm:ss)", Locale.US).format(new Date()) + " ";
    }

    /**
     * Any exception raised while reporting is caught and ignored, so logging never passes a
     * failure back to the caller.
     */
    public static void logException(Exception e) {
        try {
            e.printStackTrace();
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().startsWith("box.")) {
                    new StringBuilder().append(currentTimestamp()).append("     at ").append(stackTraceElement);
                    break;
                }
            }
        } catch (Exception e1) {
        }
    }

    public static void logMessage(String string) {
        new StringBuilder().append(currentTimestamp()).append(string);
    }
}
