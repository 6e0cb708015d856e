package servicestatus;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches the system's auto-rotate setting (accelerometer_rotation) from acquire to release:
 * auto-rotate on pauses, off resumes. acquire applies the current state, and every change of the
 * setting applies it again; release only stops the watching.
 */
public class ServiceMonitor {
    public final Context context;
    public ContentObserver observer;
    /** The state applied last: 1 auto-rotate on (paused), 0 off, -1 none since acquire. */
    public int applied = -1;

    public ServiceMonitor(Context context) {
        this.context = context;
    }

    public final void acquire() {
        if (observer == null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    apply();
                }
            };
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
        }
        apply();
    }

    public void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            applied = -1;
        }
    }

    /** Reads the setting as MainActivity.updateStatusUi does: a missing setting counts as on. */
    public final void apply() {
        int autorotate = 1;
        try {
            autorotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0 ? 0 : 1;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        if (autorotate != applied) {
            applied = autorotate;
            if (autorotate == 1) pause();
            else resume();
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
