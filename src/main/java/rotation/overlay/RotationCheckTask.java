/*
 * Runs after a delay to verify a requested rotation. It reads the display's actual rotation and,
 * if it differs from the requested one, writes the actual value back to user_rotation and shows a
 * failure toast.
 */
package rotation.overlay;

import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.solreno.dynamicrotation.R;

import app.notify.ToastHelper;

import java.util.Objects;

public final class RotationCheckTask implements Runnable {
    public final int startRotation;
    public final RotationApplier owner;

    public RotationCheckTask(RotationApplier w, int r) {
        owner = w;
        startRotation = r;
    }

    @Override
    public final void run() {
        // requireNonNull throws NullPointerException if no window manager is returned.
        int rotation =
                Objects.requireNonNull((WindowManager) owner.context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();
        if (startRotation != rotation) {
            Settings.System.putInt(owner.context.getContentResolver(), "user_rotation", rotation);

            ToastHelper.showToast(owner.context, R.string.toast_noSuccess);
        }
    }
}
