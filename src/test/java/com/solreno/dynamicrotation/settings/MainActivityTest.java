/*
 * Drives the settings screen under Robolectric. Each test resets app state, grants the overlay
 * permission and launches MainActivity through AppStart. It then clicks views, dialog buttons and
 * seek bars and checks stored preferences, system settings, colours and started intents. Helpers
 * act and then idle the main looper, so posted work settles before the assertions. Tests call
 * AppStart.runServices() whenever the running OverlayService should have picked up a change.
 * Covered areas: stored prefs on launch, status colours, seek-bar storage, the rotation-lock alert
 * and its write-settings path, the about dialog, the changelog after an update, and donations.
 */
package com.solreno.dynamicrotation.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solreno.dynamicrotation.AppStart;
import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.donations.DonateActivity;
import com.solreno.dynamicrotation.filter.AppChangeDetectorService;
import com.solreno.dynamicrotation.overlayservice.OverlayService;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    ContentResolver cr;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // This is the file that all the asserted keys are read from.
        prefs = app.getSharedPreferences("com.solreno.dynamicrotation", 0);
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Robolectric keeps the last shown dialog as latest even after dismissal, which is why
        // tests can check isShowing() after a press. The cast holds only while that dialog is an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // button takes the DialogInterface.BUTTON_* constants. The idle lets work posted by the
        // click, such as a follow-up dialog, run before the caller checks.
        dialog().getButton(button).performClick();
        idle();
    }

    static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    static View byText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case, and throws when none is
        // found.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A finger drags the bar to p and lets go; p = -1 only taps the thumb. */
    static void drag(SeekBar bar, int p) {
        // The listener is called by hand because no real touch happens. With p = -1 the progress
        // stays as it is, so only the release handler runs; that is how a tap stores the value
        // already shown.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        if (p >= 0) bar.setProgress(p);
        l.onStopTrackingTouch(bar);
        idle();
    }

    static int appBarColor(MainActivity a) {
        // Works only while the app bar background is a plain ColorDrawable.
        return ((ColorDrawable) a.appBar.getBackground()).getColor();
    }

    @Test
    public void appBootsIntoSettings() throws Exception {
        MainActivity a = AppStart.<MainActivity>launch().get();
        assertEquals(View.GONE, a.findViewById(R.id.initBar).getVisibility());
        assertEquals(a.getString(R.string.status_notrunning), text(a, R.id.status_text).toString());
    }

    @Test
    public void settingsShowStoredPrefs() throws Exception {
        // All values are written before launch, so the screen has to read them while it is
        // created.
        prefs.edit().putBoolean("Autostart", true).putBoolean("force_rotation", true).putInt("sizeBar", 70)
                .putInt("sensBar", 60).putInt("timeBar", 20).putInt("styleSpinner", 0).putInt("colorSpinner", 2)
                .putInt("positionSpinner", 1).putBoolean("custom", true).putBoolean("filterActive", true)
                .putBoolean("autorotateAlert", false).commit();
        // Lists the filter's accessibility service as enabled.
        Settings.Secure.putString(cr, "enabled_accessibility_services",
                new ComponentName(app, AppChangeDetectorService.class).flattenToString());
        Settings.System.putInt(cr, "accelerometer_rotation", 1);
        ActivityController<MainActivity> c = AppStart.launch();
        MainActivity a = c.get();

        assertTrue(a.autostartSwitch.isChecked());
        assertTrue(a.forceSwitch.isChecked());
        assertEquals(70, a.sizeBar.getProgress());
        // With custom set, the size bar is expected disabled while its text stays visible.
        assertFalse(a.sizeBar.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sizeBar_text).getVisibility());
        assertEquals(60, ((SeekBar) a.findViewById(R.id.sensBar)).getProgress());
        // Sensitivity bar 60 is expected to read 63 in its description, not the raw bar value.
        assertEquals(a.getString(R.string.sensitivity_description, 63), text(a, R.id.sensbar_text).toString());
        assertEquals(20, ((SeekBar) a.findViewById(R.id.timeBar)).getProgress());
        // Time bar 20 is expected to read 0.6 s.
        assertEquals(a.getString(R.string.duration_description_custom, "0.6"), text(a, R.id.timeBar_text).toString());
        assertEquals(0, a.shapeSpinner.getSelectedItemPosition());
        assertEquals(2, a.colorSpinner.getSelectedItemPosition());
        assertEquals(1, a.positionSpinner.getSelectedItemPosition());
        assertTrue(a.blacklistSwitch.isChecked());
        assertEquals(a.getColor(R.color.colorAccent), a.blacklistEditView.getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.initBar).getVisibility());

        assertEquals(a.getString(R.string.status_notrunning), a.statusText.getText().toString());
        assertEquals(a.getColor(R.color.colorStoppedPrimary), appBarColor(a));
        assertEquals(a.getColor(R.color.colorStoppedSecondary), a.getWindow().getStatusBarColor());

        // Switching on while auto-rotate is still enabled gives the "running but" text, the paused
        // colour and the autorotate hint.
        a.statusSwitch.performClick();
        AppStart.runServices();
        assertEquals(a.getString(R.string.status_running_but), a.statusText.getText().toString());
        assertEquals(a.getColor(R.color.colorPausedPrimary), appBarColor(a));
        assertEquals(View.VISIBLE, a.autorotateText.getVisibility());

        // Changing the setting alone updates nothing; the focus loss and regain is when the screen
        // re-checks it and turns to the running colours.
        Settings.System.putInt(cr, "accelerometer_rotation", 0);
        c.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(a.getString(R.string.status_running), a.statusText.getText().toString());
        assertEquals(a.getColor(R.color.colorRunningPrimary), appBarColor(a));
        assertEquals(a.getColor(R.color.colorRunningSecondary), a.getWindow().getStatusBarColor());
    }

    @Test
    public void barsStoreOnReleaseAndRunningServiceRereadsThem() throws Exception {
        Settings.System.putInt(cr, "accelerometer_rotation", 0);
        MainActivity a = AppStart.<MainActivity>launch().get();
        SeekBar sens = a.findViewById(R.id.sensBar);
        // a tap on each thumb stores the value the bar shows
        drag(a.sizeBar, -1);
        drag(sens, -1);
        drag(a.findViewById(R.id.timeBar), -1);
        // These are the values each bar shows by default.
        assertEquals(50, prefs.getInt("sizeBar", -1));
        assertEquals(30, prefs.getInt("sensBar", -1));
        assertEquals(50, prefs.getInt("timeBar", -1));

        // stopped: stored, but mode 7 starts no service
        drag(sens, 80);
        AppStart.runServices();
        assertEquals(80, prefs.getInt("sensBar", -1));
        // Bar 80 is expected to read 54, so the description falls as the bar rises.
        assertEquals(a.getString(R.string.sensitivity_description, 54), text(a, R.id.sensbar_text).toString());
        assertFalse(OverlayService.running);

        a.statusSwitch.performClick();
        AppStart.runServices();
        OverlayService s = AppStart.service();
        // The running service's threshold is 40 for bar 80, and 20 for bar 40 below.
        assertEquals(40, s.sensitivityListener.threshold);

        drag(sens, 40);
        AppStart.runServices();
        assertEquals(20, s.sensitivityListener.threshold);
        assertEquals(a.getString(R.string.sensitivity_description, 72), text(a, R.id.sensbar_text).toString());

        drag(a.findViewById(R.id.timeBar), 10);
        AppStart.runServices();
        assertEquals(10, prefs.getInt("timeBar", -1));
        // Bar 10 gives 300 ms and "0.3"; together with bar 20 reading "0.6", both values fit 30 ms
        // per step.
        assertEquals(300, s.rotationDelay);
        assertEquals(a.getString(R.string.duration_description_custom, "0.3"), text(a, R.id.timeBar_text).toString());

        drag(a.sizeBar, 90);
        assertEquals(90, prefs.getInt("sizeBar", -1));
        // byText throws unless a snackbar with the size message is on screen.
        byText(a, a.getString(R.string.snackbar_size));
    }

    @Test
    public void lockAlertLocksRotationAndStops() throws Exception {
        Settings.System.putInt(cr, "accelerometer_rotation", 1);
        Settings.System.putInt(cr, "user_rotation", 0);
        // Auto-rotate is on, the stored user rotation is 0 and the display is at ROTATION_90.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<MainActivity> c = AppStart.launch();
        MainActivity a = c.get();
        // Launch alone shows no dialog; the dialog appears only once the switch turns on.
        assertNull(ShadowDialog.getLatestDialog());

        a.statusSwitch.performClick();
        AppStart.runServices();
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button locks to the current rotation: user_rotation becomes 1, the value of
        // ROTATION_90, and auto-rotate goes off.
        assertEquals(1, Settings.System.getInt(cr, "user_rotation"));
        assertEquals(0, Settings.System.getInt(cr, "accelerometer_rotation"));
        assertFalse(prefs.getBoolean("autorotateAlert", true));

        // onAutorotate shows it anyway; "got it" stops it too
        prefs.edit().putBoolean("autorotateAlert", true).commit();
        Settings.System.putInt(cr, "accelerometer_rotation", 1);
        a.findViewById(R.id.autorotate_text).performClick();
        AlertDialog shown = dialog();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(shown.isShowing());
        assertFalse(prefs.getBoolean("autorotateAlert", true));
        // A later focus change shows no new dialog, because the latest is still the dismissed one.
        c.windowFocusChanged(false);
        assertSame(shown, dialog());
    }

    void canWrite(int mode) {
        // Sets the write-settings app-op for this app's uid and package, which decides whether
        // system settings may be written.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void lockWaitsForWriteSettingsPermission() throws Exception {
        Settings.System.putInt(cr, "accelerometer_rotation", 1);
        MainActivity a = AppStart.<MainActivity>launch().get();
        a.statusSwitch.performClick();
        AppStart.runServices();
        // With the op errored, the positive button cannot lock, so auto-rotate stays 1 and a
        // permission dialog follows.
        canWrite(AppOpsManager.MODE_ERRORED);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.System.getInt(cr, "accelerometer_rotation"));

        press(DialogInterface.BUTTON_POSITIVE); // permission dialog: yes
        Intent screen = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.getAction());
        canWrite(AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, even a cancelled result from the settings screen completes the
        // lock.
        shadowOf(a).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(0, Settings.System.getInt(cr, "accelerometer_rotation"));
    }

    static int links(AlertDialog d) {
        CharSequence t = ((TextView) d.findViewById(android.R.id.message)).getText();
        // The cast fails if the message is not Spanned.
        return ((Spanned) t).getSpans(0, t.length(), URLSpan.class).length;
    }

    static ResolveInfo handler() {
        // A minimal resolver entry, so the package manager reports some app for the intent it is
        // added to.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        return info;
    }

    @Test
    public void aboutDialogMessageRateAndClose() throws Exception {
        MainActivity a = AppStart.<MainActivity>launch().get();
        View about = a.findViewById(R.id.impressum);
        about.performClick();
        // With no mail handler the message has no link; after a handler is registered for the
        // mailto intent, exactly one appears.
        assertEquals(0, links(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());

        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null)), handler());
        about.performClick();
        assertEquals(1, links(dialog()));
        // The neutral button first opens the store through a market URI.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.solreno.dynamicrotation",
                shadowOf(a).getNextStartedActivity().getDataString());

        // no market app: the web page
        String web = "https://play.google.com/store/apps/details?id=com.solreno.dynamicrotation";
        // With checkActivities on, starting an intent that no app resolves throws. Only the web
        // URL gets a handler here, so the dialog is expected to fall back to it.
        shadowOf(app).checkActivities(true);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler());
        about.performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
    }

    static String changelog(MainActivity a) {
        // Idles first so a pending fragment commit has run. Returns null when no dialog with this
        // tag is shown.
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("h3.ChangelogDialog");
        return f == null ? null : ((TextView) f.requireDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void changelogAfterUpdateOnceAndFromAbout() throws Exception {
        // The package-replaced broadcast is expected to post notification 101 and set
        // changelogAlert.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(101));
        assertTrue(prefs.getBoolean("changelogAlert", false));

        MainActivity a = AppStart.<MainActivity>launch().get();
        // A launch with the flag set shows the changelog for three versions, cancels the
        // notification and clears the flag.
        String log = changelog(a);
        assertTrue(log, log.contains("3.3.8") && log.contains("3.3.7") && log.contains("3.3.6"));
        assertNull(shadowOf(nm).getNotification(101));
        assertFalse(prefs.getBoolean("changelogAlert", true));

        MainActivity b = AppStart.<MainActivity>launch().get();
        // A second launch shows nothing; the about dialog's negative button opens the same text on
        // demand.
        assertNull(changelog(b));
        b.findViewById(R.id.impressum).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(log, changelog(b));
    }

    @Test
    public void donateShowsLinkAndCloses() throws Exception {
        MainActivity a = AppStart.<MainActivity>launch().get();
        byText(a, a.getString(R.string.donate)).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs the whole lifecycle, so the link text is already filled in.
        DonateActivity d = Robolectric.buildActivity(DonateActivity.class, started).setup().get();
        Spanned text = (Spanned) text(d, R.id.donate_text);
        assertEquals("mailto:contact@mail.example?subject=Donation",
                text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        byText(d, d.getString(R.string.close)).performClick();
        assertTrue(d.isFinishing());
    }
}
