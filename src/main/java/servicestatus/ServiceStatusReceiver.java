/*
 * Wraps local-broadcast listening for a context: register attaches a
 * ServiceStatusBroadcastReceiver built around this instance, filtered to the "appChanged" action
 * only, and unregister detaches it. broadcastAppChange sends that same action with the package
 * name in the "packageName" extra, so it is the sender that this filter matches. The three
 * callbacks have empty bodies here.
 */
package servicestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hears the app's local broadcasts: "serviceStatusChanged" from OverlayService and "appChanged"
 * from the app-change detector. Subclasses override the callbacks they need.
 */
public class ServiceStatusReceiver {
    public final Context context;
    public BroadcastReceiver receiver;

    public ServiceStatusReceiver(Context context) {
        this.context = context;
    }

    public void onServiceStarted() {
    }

    public void onServiceStopped() {
    }

    public void onPackageChanged(String packageName) {
    }

    /**
     * Listens for app changes until unregister.
     */
    public final void register() {
        receiver = new ServiceStatusBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("appChanged"));
    }

    public final void unregister() {
        // The null check makes unregister do nothing before register or on a repeated call, and
        // clearing the field keeps a second call from unregistering again.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void broadcastAppChange(Context context, String packageName) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("appChanged").putExtra("packageName", packageName));
    }
}
