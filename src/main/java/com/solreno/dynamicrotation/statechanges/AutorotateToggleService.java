/*
 * Flips the system auto-rotate setting once per intent, but only after checking the write-settings
 * permission.
 */
package com.solreno.dynamicrotation.statechanges;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.notify.NotificationHelper;

/**
 * Turns the system's auto-rotate on or off from the service notification.
 */
public class AutorotateToggleService extends IntentService {

    public AutorotateToggleService() {
        super("AutorotateToggleService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Without the write-settings permission it changes nothing and asks for the permission
        // through a notification instead.
        if (!Settings.System.canWrite(context)) {
            NotificationHelper.showPermissionNotification(context, "AutorotateToggleService");
            return;
        }
        // A missing setting reads as 0, so the toggle then turns auto-rotate on; any nonzero value
        // turns it off.
        int autorotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autorotate == 0 ? 1 : 0);
    }
}
