/*
 * Connects ServiceMonitor's start and stop events to the settings screen; both events refresh the
 * status of activity a, while f goes to the superclass.
 */
package settings.ui;

import com.solreno.dynamicrotation.settings.MainActivity;

import monitor.ServiceMonitor;

public final class ActivityCallback extends ServiceMonitor {
    public final MainActivity activity;

    public ActivityCallback(MainActivity a, MainActivity f) {
        super(f);

        activity = a;
    }

    @Override
    public final void onServiceStarted() {
        activity.refreshStatus();
    }

    @Override
    public final void onServiceStopped() {
        activity.refreshStatus();
    }
}
