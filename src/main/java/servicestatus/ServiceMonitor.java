package servicestatus;

import android.content.Context;

/**
 * Pause lock of the overlay service: acquire resumes it and release pauses it, each only when the
 * state changes, so repeated calls do nothing.
 */
public class ServiceMonitor {
    public final Context context;
    public boolean acquired = false;

    public ServiceMonitor(Context context) {
        this.context = context;
    }

    public final void acquire() {
        if (!acquired) {
            acquired = true;
            resume();
        }
    }

    public void release() {
        if (acquired) {
            acquired = false;
            pause();
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
