/*
 * Turns an integer mode into start or stop requests for OverlayService. Some modes also record the
 * enabled flag in preferences and clear the permission notification. Each request uses one
 * explicit intent, which may carry the show-button extra or an action string. Modes 0, 3, 6, 7 and
 * 8 branch on the service's static running flag, and a mode outside 0–10 does nothing.
 */
package rotation.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solreno.dynamicrotation.overlayservice.OverlayService;

import logging.AppLogger;

import app.notify.NotificationHelper;

import androidx.core.content.ContextCompat;

import settings.ui.Prefs;

public final class OverlayController {

    /**
     * From API 26 the compat helper starts the service as a foreground service; older releases use
     * a plain startService.
     */
    public static void startOverlayService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26)
            ContextCompat.startForegroundService(context, intent);
        else
            context.startService(intent);
    }

    public static void updateMode(Context context, int mode, boolean showButton) {
        AppLogger.log("update: mode = %d, showButton = %b", mode, showButton);
        Intent intent = new Intent(context, OverlayService.class);

        // The extra is put only when true; otherwise the intent carries no such key.
        if (showButton) {
            intent.putExtra("toggleServiceShowButton", true);
        }

        switch (mode) {
            // Mode 0 toggles by the running flag and persists the result; stopping also clears the
            // permission notification and its dismiss counter.
            case 0:
                if (OverlayService.running) {
                    context.stopService(intent);

                    NotificationHelper.cancelPermissionNotification(context);
                    Prefs.putBoolean2(context, "enabled", false);
                    Prefs.remove2(context, "permissionNotifDismissCount");
                } else {
                    startOverlayService(context, intent);

                    Prefs.putBoolean2(context, "enabled", true);
                }
                break;
            // Mode 1 always stops and disables; mode 2 below always starts and enables.
            case 1:
                context.stopService(intent);

                NotificationHelper.cancelPermissionNotification(context);
                Prefs.putBoolean2(context, "enabled", false);
                Prefs.remove2(context, "permissionNotifDismissCount");
                break;
            case 2:
                startOverlayService(context, intent);

                Prefs.putBoolean2(context, "enabled", true);
                break;
            // Modes 3 and 4 mirror 0 and 1 but leave the enabled preference and dismiss counter
            // untouched; mode 5 only starts.
            case 3:
                if (OverlayService.running) {
                    context.stopService(intent);

                    NotificationHelper.cancelPermissionNotification(context);
                } else {
                    startOverlayService(context, intent);
                }
                break;
            case 4:
                context.stopService(intent);

                NotificationHelper.cancelPermissionNotification(context);
                break;
            case 5:
                startOverlayService(context, intent);
                break;
            // When the service is not running, mode 6 still starts it, but with the stopService
            // action; when it is running, mode 6 sends the plain intent.
            case 6:
                if (!OverlayService.running)
                    intent.setAction("stopService");
                startOverlayService(context, intent);
                break;
            // Mode 7 delivers the intent again only to a running service; mode 8 restarts a
            // running one with stop then start.
            case 7:
                if (OverlayService.running)
                    startOverlayService(context, intent);
                break;
            case 8:
                if (OverlayService.running) {
                    context.stopService(intent);
                    startOverlayService(context, intent);
                }
                break;
            // Modes 9 and 10 deliver the pause and unpause actions through startService, which
            // also creates the service if it is not running.
            case 9:
                intent.setAction("pause");
                startOverlayService(context, intent);
                break;
            case 10:
                intent.setAction("unpause");
                startOverlayService(context, intent);
                break;
        }
    }
}
