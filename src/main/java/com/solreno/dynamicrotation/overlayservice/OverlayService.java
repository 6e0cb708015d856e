/*
 * Runs as a foreground service that turns rotation changes reported by a sensitivity listener into
 * a floating button, and applies the last reported rotation when that button is tapped. A package
 * receiver and a pause monitor share the currentPackage, filtered and paused fields with
 * buildNotification, which rebuilds the persistent notification after each change. When a package
 * is filtered or the service pauses, the rotation goes back to 0 and the button view is detached.
 * onCreate wires up every listener, onStartCommand reloads delay and threshold on each start and
 * handles the pause, unpause and stop actions, and onDestroy undoes the setup from onCreate.
 */
package com.solreno.dynamicrotation.overlayservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.filter.FilterToggleService;
import com.solreno.dynamicrotation.settings.MainActivity;
import com.solreno.dynamicrotation.statechanges.AutorotateToggleService;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;

import appfilter.PackageFilter;
import overlay.button.LiveButton;
import app.notify.NotificationHelper;
import logging.AppLogger;
import notifycompat.LongTextStyle;
import notifycompat.NotificationBuilder;
import settings.ui.Prefs;
import rotation.overlay.OverlayWindow;
import rotation.overlay.RotationApplier;
import sensitivity.SensitivityListener;
import servicestatus.ServiceMonitor;
import servicestatus.ServiceStatusReceiver;

public class OverlayService extends Service {
    /**
     * Static flag that is set to true at the end of onCreate's foreground setup and back to false
     * in onDestroy, so it can be read without a reference to the service.
     */
    public static boolean running = false;
    public ServiceMonitor pauseListener;
    public boolean paused = false;
    public ServiceStatusReceiver packageListener;
    /**
     * Starts empty until the first package change and is passed as the "packageName" extra of the
     * filter action.
     */
    public String currentPackage = "";
    public boolean filtered = false;
    public RotationApplier overlay;
    public SensitivityListener sensitivityListener;
    public LiveButton controlListener;
    /**
     * Set in onStartCommand to the stored "timeBar" value times 30, for example 50 becomes 1500,
     * and passed to showAt each time the button appears.
     */
    public int rotationDelay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void updateNotification(OverlayService context) {
        // The notification is only reposted on API 26 and above, which matches where onCreate
        // calls startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification notification = context.buildNotification();
            // Uses ID 201, the same ID startForeground uses, so this call replaces the foreground
            // notification instead of adding a second one.
            new NotificationHelper(context).getManager().notify(201, notification);
        }
    }

    public final Notification buildNotification() {
        // The filter action icon shows a check when the current package is filtered and a block
        // otherwise.
        int notifID = R.drawable.ic_notif_block;
        if (filtered) {
            notifID = R.drawable.ic_notif_check;
        }

        String title;
        String text;
        // The title is chosen by priority: paused beats filtered, and filtered beats the plain
        // running state.
        if (paused) {
            title = getString(R.string.service_paused);
            text = getString(R.string.service_paused_explanation);
        } else if (filtered) {
            title = getString(R.string.service_filtered);
            text = getString(R.string.service_filtered_explanation);
        } else {
            title = getString(R.string.service_running);
            text = getString(R.string.touch_open_settings);
        }

        Context context = new NotificationHelper(this);
        // Each PendingIntent gets its own request code (1, 4, 5, 6), so the system does not merge
        // them into one.
        PendingIntent openSettings = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // FLAG_UPDATE_CURRENT is needed because extras are not part of PendingIntent matching, so
        // without it the older packageName would stay after the package changes.
        PendingIntent openFilter = PendingIntent.getService(this, 4,
                new Intent(this, FilterToggleService.class).putExtra("packageName", currentPackage), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The "mute" action opens the system settings page for this app's persistent notification
        // channel.
        PendingIntent openLockRotation = PendingIntent.getActivity(this, 5,
                new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, "com.solreno.dynamicrotation.PERSISTENT"),
                PendingIntent.FLAG_IMMUTABLE);

        PendingIntent lockRotation = PendingIntent.getService(this, 6,
                new Intent(this, AutorotateToggleService.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder notificationBuilder = new NotificationBuilder(context.getApplicationContext(), "com.solreno.dynamicrotation.PERSISTENT");
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(title);
        LongTextStyle bigTextStyle = new LongTextStyle();
        bigTextStyle.bigText = NotificationBuilder.limitLength(text);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.notification.icon = R.drawable.ic_notif_dr;
        notificationBuilder.contentIntent = openSettings;
        notificationBuilder.addAction(R.drawable.ic_notif_mute, getString(R.string.mute), openLockRotation);
        notificationBuilder.addAction(R.drawable.ic_notif_lock_rotation, getString(R.string.toggle_autorotate), lockRotation);
        notificationBuilder.addAction(notifID, getResources().getString(R.string.filteryn), openFilter);
        notificationBuilder.localOnly = true;
        notificationBuilder.showWhen = false;
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        notificationBuilder.visibility = Notification.VISIBILITY_SECRET;

        return notificationBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // notification
        if (Build.VERSION.SDK_INT >= 26){
            startForeground(201, buildNotification());
        }
        running = true;
        // Built before the listeners below because their callbacks read and write
        // overlay.lastRotation.
        overlay = new RotationApplier(this.getApplicationContext());

        controlListener = new LiveButton(OverlayService.this) {
            @Override
            public final void onTap() {
                // Applies the rotation that onChanged last stored, so a tap uses the most recent
                // reading.
                overlay.applyRotation(overlay.lastRotation, true);
            }

            @Override
            public final void onLongTap() {
                // open settings
                OverlayService context = OverlayService.this;
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };

        sensitivityListener = new SensitivityListener(OverlayService.this) {
            @Override
            public final void onChanged(int newRotation, int lastRotation) {
                // The button only appears when the rotation really changed and the current package
                // is not filtered, but the new rotation is recorded in every case.
                if (newRotation != lastRotation && !filtered) {
                    try {
                        controlListener.showAt(rotationDelay, sensitivityListener.sensitivity);
                    }
                    catch (NullPointerException ignored) {
                        // the button may already be gone while the service is stopping
                    }
                }
                overlay.lastRotation = newRotation;
            }
        };

        pauseListener = new ServiceMonitor(this) {
            @Override
            public final void pause() {
                paused = true;
                sensitivityListener.hide();
                OverlayService.updateNotification(OverlayService.this);
                // Resets the rotation to 0. The view is removed only when it has a parent, because
                // WindowManager.removeView throws for a view that is not attached.
                overlay.applyRotation(0, false);
                OverlayWindow window = overlay.overlay;
                if (window.buttonLayout.getParent() != null) {
                    window.windowManager.removeView(window.buttonLayout);
                }
            }
            @Override
            public final void resume() {
                paused = false;
                sensitivityListener.show();
                OverlayService.updateNotification(OverlayService.this);
            }
            @Override
            public final void release() {
                // Hides the sensitivity listener after the base release, so a "pause" action and
                // onDestroy both stop its display.
                super.release();
                sensitivityListener.hide();
            }
        };

        packageListener = new ServiceStatusReceiver(getApplicationContext()) {
            @Override
            public final void onPackageChanged(String newPackage) {
                currentPackage = newPackage;
                // Recomputes the filter flag before the notification is rebuilt, so the title and
                // filter icon match the new package.
                filtered = PackageFilter.isFiltered(OverlayService.this.getApplicationContext(), newPackage);
                OverlayService.updateNotification(OverlayService.this);
                if (filtered) {
                    overlay.applyRotation(0, false);
                    OverlayWindow window = overlay.overlay;
                    if (window.buttonLayout.getParent() != null) {
                        window.windowManager.removeView(window.buttonLayout);
                    }
                }
            }
        };
        // Paired with unregister in onDestroy.
        packageListener.register();

        // tell listeners that the service has started
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent("serviceStatusChanged")
                        .putExtra("serviceStarted", true));
    }

    @Override
    public void onDestroy() {
        // Releases the pause monitor first, which also hides the sensitivity listener.
        pauseListener.release();
        controlListener = null;
        running = false;
        // reset the rotation and remove the overlay view if it is attached
        overlay.applyRotation(0, false);
        OverlayWindow window = overlay.overlay;
        if (window.buttonLayout.getParent() != null) {
            window.windowManager.removeView(window.buttonLayout);
        }
        packageListener.unregister();
        // tell listeners that the service has stopped
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("serviceStatusChanged").putExtra("serviceStarted", false));
        // remove the notification
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, which String.valueOf logs as "null".
        AppLogger.log("Received start id %d: %s", startId, String.valueOf(intent));
        // warn when permissions are missing
        if (PermissionHandler.getPermissionState(getApplicationContext()) != 0)
            NotificationHelper.showPermissionNotification(getApplicationContext(), "OverlayService");

        // Reapplies the button style on every start command so style changes take effect.
        controlListener.styler.applyStyle();

        // read delay and sensitivity from the preferences
        rotationDelay = Prefs.getInt2(50, this, "timeBar") * 30;
        // Integer division, so a stored 30 gives 15 and a stored 31 also gives 15.
        sensitivityListener.threshold = Prefs.getInt2(30, this, "sensBar") / 2;
        if (intent != null && intent.getBooleanExtra("toggleServiceShowButton", false))
            controlListener.showAt(rotationDelay, sensitivityListener.sensitivity);

        // Every start command acquires the monitor. A "pause" action then releases it at once, and
        // "unpause" acquires it again.
        pauseListener.acquire();

        if (intent != null) {
            // String.valueOf turns a null action into "null", which matches no case, instead of
            // making the switch throw.
            switch (String.valueOf(intent.getAction())) {
                case "pause":
                    pauseListener.release();
                    break;
                case "unpause":
                    pauseListener.acquire();
                    break;
                case "stopService":
                    // Stores enabled as false before stopping.
                    Prefs.putBoolean2(this, "enabled", false);
                    stopSelf();
                    break;
            }
        }

        return START_STICKY;
    }
}
