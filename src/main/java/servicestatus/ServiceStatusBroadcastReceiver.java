/*
 * Routes each local broadcast to exactly one callback of its owner.
 */
package servicestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the local broadcasts on to its ServiceStatusReceiver.
 */
public final class ServiceStatusBroadcastReceiver extends BroadcastReceiver {
    public final ServiceStatusReceiver owner;

    public ServiceStatusBroadcastReceiver(ServiceStatusReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // appChanged goes to onPackageChanged with the packageName extra, which is null if absent.
        // Any other action counts as a status broadcast: serviceStarted true means started, and a
        // false or missing extra means stopped.
        if ("appChanged".equals(intent.getAction())) {
            owner.onPackageChanged(intent.getStringExtra("packageName"));
        } else if (intent.getBooleanExtra("serviceStarted", false)) {
            owner.onServiceStarted();
        } else {
            owner.onServiceStopped();
        }
    }
}
