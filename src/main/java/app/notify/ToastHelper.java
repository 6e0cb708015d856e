/*
 * Shows a long toast for a string resource from any thread, by posting to the main looper and
 * resolving the string inside the runnable.
 */
package app.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastHelper {

    public static void showToast(final Context context, final int messageId) {
        // A new Handler is made on each call, so callers need no looper of their own.
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(
                                                context,
                                                context.getString(messageId),
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
    }
}
