package common.core.util;

import android.util.Log;

/**
 * Debug log of the EPUB engine (com.mitabex.epub). Messages are written only when debug is on;
 * exceptions are always written as warnings.
 */
public final class Analytics {

    /** Debug build switch: turns on message logging, WebView debugging and the page scripts' debug flag. */
    public static boolean debug = false;

    private static final String TAG = "epub";

    private Analytics() {
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (debug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    public static void log(Throwable e) {
        log(TAG, e);
    }

    public static void logException(Throwable e) {
        log(TAG, e);
    }
}
