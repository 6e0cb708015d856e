/*
 * Listens only for the service-status broadcast, while register in the base class listens only for
 * appChanged.
 */
package monitor;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import servicestatus.ServiceStatusBroadcastReceiver;
import servicestatus.ServiceStatusReceiver;

/**
 * Hears the "serviceStatusChanged" broadcast between init and release.
 */
public class ServiceMonitor extends ServiceStatusReceiver {

    public ServiceMonitor(Context context) {
        super(context);
    }

    public final void init() {
        receiver = new ServiceStatusBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("serviceStatusChanged"));
    }

    public final void release() {
        // Goes through unregister, which clears receiver, so a second release does nothing.
        unregister();
    }
}
