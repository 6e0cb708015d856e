/*
 * Formats the message with String.format and logs it at debug level under one tag.
 */
package logging;

import android.util.Log;

public final class AppLogger {

    public static void log(String format, Object... args) {
        Log.d("DynamicRotation", String.format(format, args));
    }
}
