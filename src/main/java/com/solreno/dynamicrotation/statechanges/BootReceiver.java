/*
 * Reacts only to the boot-completed broadcast, and only when the autostart preference is set; any
 * other intent is ignored.
 */
package com.solreno.dynamicrotation.statechanges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rotation.overlay.OverlayController;
import settings.ui.Prefs;

/**
 * Starts the service after boot when autostart is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action simply fails the check.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Prefs.isAutostartEnabled(context)) {
            OverlayController.updateMode(context, 2, false);
        }
    }
}
