package app.util.log;

import android.util.Log;

/** Writes the extension's log lines under one tag. */
public class Logger {

    /**
     * All lines of the extension share this tag, so one filter shows them all.
     */
    private static final String TAG = "Toggles";

    public static void log(String message) {
        // Lines are written at debug level.
        Log.d(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }
}
