/*
 * Logs a throwable at error level; String.valueOf turns a null message into the text "null".
 */
package tw.com.qualevia.yesbear.kay.api;

import android.util.Log;

public class Utils {
    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
