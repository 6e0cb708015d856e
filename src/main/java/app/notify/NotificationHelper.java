/*
 * Wraps a Context to register three notification channels on API 26+ each time an instance is
 * built, and caches the NotificationManager on first use. The static methods post or cancel a
 * permission prompt under id 301 on the miscellaneous channel. showPermissionNotification runs a
 * chain of early exits (dismiss count, a current activity, service not running, ignored current
 * class). Only when every check passes does it build the notification with a tap intent, two
 * action intents and a delete intent.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.solreno.dynamicrotation.MyApplication;
import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.notifications.DismissHandler;
import com.solreno.dynamicrotation.overlayservice.OverlayService;
import com.solreno.dynamicrotation.overlayservice.OverlayServiceUpdaterService;
import com.solreno.dynamicrotation.settings.MainActivity;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;

import logging.AppLogger;

import notifycompat.LongTextStyle;
import notifycompat.NotificationBuilder;

import settings.ui.Prefs;

public final class NotificationHelper extends ContextWrapper {
    public NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        // Channels exist only from API 26. Calling createNotificationChannel again with an
        // existing id is allowed by the platform and does not reset the importance the user
        // picked, so repeated construction is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channelUpdate =
                    new NotificationChannel(
                            "com.solreno.dynamicrotation.UPDATE",
                            getString(R.string.update_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
            channelUpdate.setDescription(getString(R.string.update_channel_description));
            getManager().createNotificationChannel(channelUpdate);
            NotificationChannel statusChannel =
                    new NotificationChannel(
                            "com.solreno.dynamicrotation.PERSISTENT",
                            getString(R.string.status_channel_name),
                            NotificationManager.IMPORTANCE_LOW);
            statusChannel.enableVibration(false);
            statusChannel.setDescription(getString(R.string.status_channel_description));
            getManager().createNotificationChannel(statusChannel);
            NotificationChannel miscellaneousChannel =
                    new NotificationChannel(
                            "com.solreno.dynamicrotation.MISCELLANEOUS",
                            getString(R.string.misc_channel_name),
                            NotificationManager.IMPORTANCE_LOW);
            miscellaneousChannel.enableVibration(false);
            miscellaneousChannel.setDescription(getString(R.string.misc_channel_description));
            getManager().createNotificationChannel(miscellaneousChannel);
        }
    }

    /**
     * A helper is built only to reach the manager. The id 301 must match the one used in
     * showPermissionNotification.
     */
    public static void cancelPermissionNotification(Context context) {
        NotificationHelper helper = new NotificationHelper(context);
        helper.getManager().cancel(301);
    }

    public static void showPermissionNotification(Context context, String caller) {
        AppLogger.log("showPermissionNotification called from %s", caller);

        // A missing key reads as 0. Once the stored count reaches 2, this method never shows the
        // prompt again.
        int dismissCount = Prefs.getInt2(0, context, "permissionNotifDismissCount");
        if (dismissCount >= 2) {
            return;
        }

        // Any non-null currentActivity suppresses the notification, and the checkPermissions flag
        // below is not set in that case.
        if (MyApplication.currentActivity != null) {
            return;
        }

        // The flag is written before the running check, so it is set even when the service is
        // stopped and nothing is shown.
        Prefs.putBoolean2(context, "checkPermissions", true);
        if (!OverlayService.running) {
            return;
        }

        // The match is exact string equality. When the key is unset, the default value is compared
        // like any other entry.
        String[] stringArray = context.getResources().getStringArray(R.array.permission_ignored_classes);
        String currentClass = Prefs.getString2(context, "currentClass", "accesibility_disabled");
        for (String str : stringArray) {
            if (currentClass.equals(str)) {
                return;
            }
        }

        NotificationHelper helper = new NotificationHelper(context);

        // The request codes 1, 2, 3 and 7 are distinct, so these PendingIntents are not merged
        // with each other. Each one states FLAG_IMMUTABLE, which API 31+ requires.
        PendingIntent notifyIntent =
                PendingIntent.getActivity(
                        context,
                        1,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE);

        // This intent backs the "disable app" action added below, passing toggleServiceMode=1 to
        // OverlayServiceUpdaterService.
        PendingIntent goToSettingsIntent =
                PendingIntent.getService(
                        context,
                        2,
                        new Intent(context, OverlayServiceUpdaterService.class)
                                .putExtra(
                                        "toggleServiceMode",
                                        1),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // This intent backs the "grant permissions" action. The intentFromNotification extra lets
        // PermissionHandler tell this path apart.
        PendingIntent dismissIntent =
                PendingIntent.getService(
                        context,
                        3,
                        new Intent(context, PermissionHandler.class)
                                .putExtra("intentFromNotification", true),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // This becomes the deleteIntent, so DismissHandler runs when the user swipes the
        // notification away.
        PendingIntent onDismissIntent =
                PendingIntent.getService(
                        context,
                        7,
                        new Intent(context, DismissHandler.class),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder =
                new NotificationBuilder(
                        helper.getApplicationContext(),
                        "com.solreno.dynamicrotation.MISCELLANEOUS");
        builder.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.action_required));

        LongTextStyle style = new LongTextStyle();
        style.bigText = NotificationBuilder.limitLength(context.getString(R.string.permission_notification));
        builder.setStyle(style);

        builder.notification.icon = R.drawable.ic_notif_error;
        builder.contentIntent = notifyIntent;

        builder.addAction(R.drawable.ic_notif_check, context.getString(R.string.grant_permissions), dismissIntent);
        builder.addAction(R.drawable.ic_notif_dr_power, context.getString(R.string.disable_app), goToSettingsIntent);

        builder.localOnly = true;
        builder.showWhen = false;

        // With auto-cancel, tapping the content intent removes the notification.
        builder.addFlag(Notification.FLAG_AUTO_CANCEL);
        builder.notification.deleteIntent = onDismissIntent;
        builder.visibility = -1;
        // With ONLY_ALERT_ONCE, reposting under id 301 updates the notification without sounding
        // or vibrating again.
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE);

        Notification notification = builder.build();
        // Using the same id 301 replaces any earlier copy instead of stacking a second one.
        helper.getManager().notify(301, notification);
    }

    /**
     * The manager is looked up once and then reused by later calls on this instance.
     */
    public final NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
