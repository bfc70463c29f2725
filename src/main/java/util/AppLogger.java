/*
 * Logs an exception at error level under the tag, with its stack trace.
 */
package util;

import android.util.Log;

public class AppLogger {
    public static void logException(String tag, Exception e) {
        Log.e(tag, e.getMessage(), e);
    }
}
