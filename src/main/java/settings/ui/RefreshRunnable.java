/*
 * Runnable that calls promptOverlayPermission on the activity, so the call can be scheduled as a
 * task.
 */
package settings.ui;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class RefreshRunnable implements Runnable {
    public final MainActivity activity;

    public RefreshRunnable(MainActivity a) {
        activity = a;
    }

    @Override
    public final void run() {
        activity.promptOverlayPermission();
    }
}
