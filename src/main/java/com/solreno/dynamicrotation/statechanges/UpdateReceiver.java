/*
 * Handles the own-package-replaced broadcast by setting the changelogAlert preference and posting
 * an update notification on its own channel that opens MainActivity when tapped.
 */
package com.solreno.dynamicrotation.statechanges;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;

import app.notify.NotificationHelper;
import notifycompat.NotificationBuilder;
import settings.ui.Prefs;

/**
 * After an app update: the next settings start shows the changelog, and notification 101 tells of
 * the update (MainActivity cancels it).
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }
        Prefs.putBoolean2(context, "changelogAlert", true);

        NotificationHelper helper = new NotificationHelper(context);
        NotificationBuilder builder = new NotificationBuilder(context, "com.solreno.dynamicrotation.UPDATE");
        builder.contentTitle = context.getString(R.string.update_notification_title);
        builder.notification.icon = R.drawable.ic_notif_dr;
        // Request code 8 keeps this PendingIntent apart from others for MainActivity that use
        // another code. Android 12 and later require a mutability flag.
        builder.contentIntent = PendingIntent.getActivity(context, 8, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // build ORs this flag onto the built notification, so a tap removes it.
        builder.addFlag(android.app.Notification.FLAG_AUTO_CANCEL);
        // Because the id 101 is fixed, a later update replaces this notification instead of adding
        // a second one.
        helper.getManager().notify(101, builder.build());
    }
}
