/*
 * Writes one error line under the tag ErrorLogger, so log("upload", e, "failed") gives "upload:
 * failed (" + e + ")".
 */
package app.util;

import android.util.Log;

/**
 * Logs failed server calls. The detail is a RetrofitError or the reply's text.
 */
public class ErrorLogger {
    public static void log(String operation, Object detail, String message) {
        Log.e("ErrorLogger", operation + ": " + message + " (" + detail + ")");
    }
}
