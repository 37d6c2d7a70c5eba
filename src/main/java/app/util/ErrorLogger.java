package app.util;

import android.util.Log;

/**
 * Logs failed server calls. The detail is a RetrofitError or the reply's text.
 */
public class ErrorLogger {
    public static void log(String operation, Object detail, String message) {
        Log.e("ErrorLogger", operation + ": " + message + " (" + detail + ")");
    }

    public static void logError(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logException(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logFailure(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logRetrofitError(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logMessage(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logResponseError(String operation, Object detail, String message) { log(operation, detail, message); }

    public static void logWarning(String operation, Object detail, String message) { log(operation, detail, message); }
}
