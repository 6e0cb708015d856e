/*
 * Robolectric tests that drive the overlay service through the settings screen, the rotated
 * button, notification actions, the status tile, the boot broadcast and the updater service. As
 * the assertions show, 201 is the service's foreground notification and 301 the permission
 * notification. The helpers are meant to be combined: start() gives a running service in mode 0
 * with its button, turn() feeds it accelerometer readings, mode() sends a mode to the updater
 * service, and canWrite() flips the write-settings app op. Most steps that start a service are
 * followed by AppStart.runServices() so the service has acted before the next assertion.
 */
package com.solreno.dynamicrotation.overlayservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solreno.dynamicrotation.AppStart;
import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;
import com.solreno.dynamicrotation.statusquicktile.StatusQuickTileService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import rotation.overlay.OverlayController;
import servicestatus.ServiceStatusReceiver;
import settings.ui.Prefs;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    Application app;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    /** Grants or denies write-settings (Robolectric: through its app op). */
    public static void canWrite(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // The app op is set for this process's uid and package; MODE_ERRORED is the denial.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    String title(int id) {
        // Throws NullPointerException if no notification with this id is posted; a posted one
        // without a title gives "null".
        return String.valueOf(shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    void mode(int mode) throws Exception {
        // The updater service reads the "toggleServiceMode" extra; running the services straight
        // away applies the mode before the caller asserts.
        app.startService(new Intent(app, OverlayServiceUpdaterService.class).putExtra("toggleServiceMode", mode));
        AppStart.runServices();
    }

    @Test
    public void j2_statusSwitchAppBarAndRowStartAndStop() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        MainActivity a = AppStart.<MainActivity>launch().get();
        TextView status = a.findViewById(R.id.status_text);
        // The status text's parent is the whole row, so the click lands on the row, not on the
        // text.
        View row = (View) status.getParent(); // the onStatus row
        row.performClick();
        AppStart.runServices();
        assertTrue(OverlayService.running);
        // The service runs in the foreground with notification 201, and starting it also stores
        // "enabled" as true.
        assertEquals(201, shadowOf(AppStart.service()).getLastForegroundNotificationId());
        assertEquals(a.getString(R.string.status_running), status.getText().toString());
        assertTrue(Prefs.getBoolean2(app, "enabled", false));

        row.performClick();
        AppStart.runServices();
        assertFalse(OverlayService.running);
        assertEquals(a.getString(R.string.status_notrunning), status.getText().toString());
        assertFalse(Prefs.getBoolean2(app, "enabled", true));

        // The status switch and the app bar switch toggle the same service as the row does.
        a.findViewById(R.id.status_switch).performClick();
        AppStart.runServices();
        assertTrue(OverlayService.running);
        a.findViewById(R.id.appBarSwitch).performClick();
        AppStart.runServices();
        assertFalse(OverlayService.running);

        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, the switch shows the permission dialog instead of starting
        // the service.
        a.findViewById(R.id.status_switch).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.permission_dialog), message.getText().toString());
    }

    /**
     * Sends one accelerometer reading with these x and y gravity values and z at 0 to every
     * registered listener.
     */
    void turn(float x, float y) {
        SensorManager sm = app.getSystemService(SensorManager.class);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, 0}).build());
    }

    /** Starts the service with an accelerometer, both permissions and this auto-rotate setting; gives the button. */
    View start(int autorotate) throws Exception {
        SensorManager sm = app.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowSettings.setCanDrawOverlays(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autorotate);
        // Mode 0 with no button requested starts the service, which then waits for the phone to
        // turn.
        OverlayController.updateMode(app, 0, false);
        AppStart.runServices();
        return AppStart.service().controlListener.view;
    }

    @Test
    public void j3_turningShowsTheButtonAndTapRotates() throws Exception {
        // With timeBar 20, the button stays up for 600 ms, as the 599 ms and 1 ms idles below
        // show.
        Prefs.putInt2(20, app, "timeBar");
        Prefs.putBoolean2(app, "custom", true);
        Prefs.putInt2(100, app, "xPosition_90");
        Prefs.putInt2(40, app, "yPosition_90");
        app.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putFloat("size_90", 150f).apply();
        View button = start(0);

        turn(9.8f, 0); // 270 degrees: ROTATION_90
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) button.getLayoutParams();
        assertNotNull(button.getParent());
        // the stored 90-degree offset, turned into the display's frame (rotation 0)
        assertEquals(-40, p.x);
        // The stored 90-degree offset (100, 40) becomes (-40, 100) in the display's frame, so x
        // takes minus the stored y and y takes the stored x.
        assertEquals(100, p.y);
        // The width comes from the stored "size_90" of 150.
        assertEquals(150, p.width);
        ShadowLooper.idleMainLooper(599, TimeUnit.MILLISECONDS);
        assertNotNull(button.getParent());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNull(button.getParent());

        turn(0, 9.8f);
        // Turning upright and back makes a fresh rotation change, so the button comes back after
        // it timed out.
        turn(9.8f, 0);
        AppStart.service().controlListener.button.performClick();
        assertNull(button.getParent());
        // A tap hides the button and writes user_rotation 1, which is ROTATION_90.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "user_rotation"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // the display stayed at 0
        assertEquals(app.getString(R.string.toast_noSuccess), ShadowToast.getTextOfLatestToast());
        // After 1000 ms with the display still at 0, the service shows the failure toast and puts
        // user_rotation back to 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "user_rotation"));

        Prefs.putBoolean2(app, "force_rotation", true);
        turn(0, 9.8f);
        turn(9.8f, 0);
        AppStart.service().controlListener.button.performClick();
        // With force_rotation on, a tap adds an overlay window whose screenOrientation requests
        // landscape, instead of relying on user_rotation alone.
        View window = AppStart.service().overlay.overlay.buttonLayout;
        assertNotNull(window.getParent());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ((WindowManager.LayoutParams) window.getLayoutParams()).screenOrientation);

        AppStart.service().controlListener.button.performLongClick();
        // A long press opens the settings screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Prefs.putBoolean2(app, "filterActive", true);
        Prefs.putString2(app, "blacklist", "[\"com.example.game\"]");
        ServiceStatusReceiver.broadcastAppChange(app, "com.example.game");
        ShadowLooper.idleMainLooper();
        turn(0, 9.8f);
        // Once the broadcast reports a blacklisted app as current, turning the phone shows no
        // button.
        assertNull(button.getParent());
    }

    @Test
    public void j3_autorotatePausesAndResumesTheButton() throws Exception {
        View button = start(1);
        // With auto-rotate on, the service is paused: the notification says so and turning shows
        // no button.
        assertEquals(app.getString(R.string.service_paused), title(201));
        turn(9.8f, 0);
        assertNull(button.getParent());

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Idling lets the service see the setting change, so it resumes and the button returns.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.service_running), title(201));
        turn(9.8f, 0);
        assertNotNull(button.getParent());
    }

    @Test
    public void j4_serviceNotificationTextsAndActions() throws Exception {
        start(0);
        // The notification is kept so its action intents can be sent again later in the test.
        Notification n = shadowOf(nm).getNotification(201);
        assertEquals(app.getString(R.string.service_running), title(201));
        assertEquals(app.getString(R.string.touch_open_settings),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first action opens the notification channel settings.
        n.actions[0].actionIntent.send();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        n.actions[1].actionIntent.send();
        AppStart.runServices();
        // The second action turns auto-rotate on and the service reports itself paused; sending it
        // again below resumes it.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(app.getString(R.string.service_paused), title(201));
        assertEquals(app.getString(R.string.service_paused_explanation),
                String.valueOf(shadowOf(nm).getNotification(201).extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        n.actions[1].actionIntent.send();
        AppStart.runServices();
        assertEquals(app.getString(R.string.service_running), title(201));

        Prefs.putBoolean2(app, "filterActive", true);
        ServiceStatusReceiver.broadcastAppChange(app, "com.example.game");
        AppStart.runServices();
        // After the filter is turned on and the app change is broadcast, the third action brings
        // the filtered title.
        shadowOf(nm).getNotification(201).actions[2].actionIntent.send();
        AppStart.runServices();
        assertEquals(app.getString(R.string.service_filtered), title(201));

        canWrite(false);
        n.actions[1].actionIntent.send();
        AppStart.runServices();
        // Without write permission the pause action cannot change auto-rotate, which stays 0, and
        // the permission notification 301 is posted instead.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(app.getString(R.string.action_required), title(301));
    }

    @Test
    public void j5_permissionsRowOpensTheSystemScreens() throws Exception {
        // With overlay permission also missing by default, this is state 3.
        canWrite(false); // state 3
        MainActivity a = AppStart.<MainActivity>launch().get();
        a.findViewById(R.id.permissions_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the newest first: write settings was started last, on top
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        canWrite(true);
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.permissions_text).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.permission_dialog_disable),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // With both permissions granted, the dialog offers to revoke, and its negative button
        // opens the same two screens in the same order.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // revoke
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void j5_permissionNotificationActionsAndDismissals() throws Exception {
        OverlayController.updateMode(app, 2, false); // overlay permission missing: state 1
        AppStart.runServices();
        assertEquals(app.getString(R.string.action_required), title(301));
        shadowOf(nm).getNotification(301).actions[0].actionIntent.send();
        AppStart.runServices();
        assertNull(shadowOf(nm).getNotification(301));
        // The notification's first action cancels it and opens the overlay permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        canWrite(false); // state 2
        mode(7);
        shadowOf(nm).getNotification(301).actions[0].actionIntent.send();
        AppStart.runServices();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // In state 2, only the write-settings screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<MainActivity> front = AppStart.launch();
        mode(7);
        // While MainActivity is in front, the permission notification is not posted.
        assertNull(shadowOf(nm).getNotification(301));
        front.pause();
        // The notification is swiped away twice, each time through its delete intent; after that,
        // mode 7 posts it no more.
        for (int dismissed = 0; dismissed < 2; dismissed++) {
            mode(7);
            Notification n = shadowOf(nm).getNotification(301);
            nm.cancel(301); // swiped away
            n.deleteIntent.send();
            AppStart.runServices();
        }
        mode(7);
        assertNull(shadowOf(nm).getNotification(301));
    }

    @Test
    public void j12_statusTileFollowsTheServiceAndToggles() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        StatusQuickTileService tile = Robolectric.buildService(StatusQuickTileService.class).create().get();
        tile.onStartListening();
        // The tile starts inactive because the service is not running, and each tap toggles the
        // service and the tile state together.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        AppStart.runServices();
        assertTrue(OverlayService.running);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        AppStart.runServices();
        assertFalse(OverlayService.running);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void j17_bootStartsTheServiceOnlyWithAutostart() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.runServices();
        // The boot broadcast starts the service only once "autostart" is set, and then also stores
        // "enabled" as true.
        assertFalse(OverlayService.running);
        Prefs.putBoolean2(app, "autostart", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.runServices();
        assertTrue(OverlayService.running);
        assertTrue(Prefs.getBoolean2(app, "enabled", false));
    }

    @Test
    public void j18_updaterServiceRunsModesAndDisableStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        app.startService(new Intent(app, OverlayServiceUpdaterService.class)
                .putExtra("toggleServiceMode", 2).putExtra("toggleServiceShowButton", true));
        AppStart.runServices();
        assertTrue(OverlayService.running);
        assertNotNull(AppStart.service().controlListener.view.getParent());

        ShadowSettings.setCanDrawOverlays(false);
        mode(7);
        // The second action of the permission notification disables the service: it stops,
        // "enabled" becomes false and notification 301 is cancelled.
        shadowOf(nm).getNotification(301).actions[1].actionIntent.send(); // disable
        AppStart.runServices();
        assertFalse(OverlayService.running);
        assertFalse(Prefs.getBoolean2(app, "enabled", true));
        assertNull(shadowOf(nm).getNotification(301));
    }
}
