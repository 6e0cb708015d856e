/*
 * Robolectric tests for the per-app filter. They check that the filter switch asks for the
 * accessibility service, and that the accessibility detector records the foreground app and marks
 * the running service as filtered. They also check that the editor lists launchable apps and
 * toggles them in the stored lists, that the quick tile toggles the current app, and the list
 * helpers' blacklist and whitelist rules. All tests read and write the
 * "com.solreno.dynamicrotation" preferences file that the app stores its lists in, install fake
 * packages through the shadow package manager, and use idle() to run queued main-thread work
 * before asserting.
 */
package com.solreno.dynamicrotation.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import appfilter.PackageFilter;
import applist.AppItem;
import com.solreno.dynamicrotation.*;
import com.solreno.dynamicrotation.overlayservice.OverlayService;
import com.solreno.dynamicrotation.settings.MainActivity;
import java.util.*;
import lists.AppListUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences the app writes "blacklist", "currentApp" and "filterActive"
     * to, as the assertions below read them back from here.
     */
    SharedPreferences prefs = app.getSharedPreferences("com.solreno.dynamicrotation", 0);

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        // Overlay permission is granted in every test, so only the accessibility and filter rules
        // decide the outcome.
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void idle() {
        // Runs the tasks posted to the main looper, so handler and AsyncTask callbacks have
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package. With a label, it also adds a launcher activity "pkg.Main" answering
     * MAIN/LAUNCHER. With a null label it returns early, leaving the package installed but not
     * launchable.
     */
    void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (label == null) return;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void switchNeedsTheAccessibilityService() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();
        Switch filter = activity.findViewById(R.id.blacklist_switch);
        filter.performClick();
        // With no accessibility service enabled, the click leaves the switch off and opens a
        // confirmation dialog instead.
        assertFalse(filter.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", request.intent.getAction());
        // The activity asks for the accessibility settings screen for a result, with request code
        // 6.
        assertEquals(6, request.requestCode);

        // The user turns the service on and comes back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                new ComponentName(app, AppChangeDetectorService.class).flattenToString());
        // The result is RESULT_CANCELED, yet the switch turns on, so the activity decides from the
        // enabled-services setting written above and not from the result code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(filter.isChecked());
        activity.findViewById(R.id.blacklistEditFilter).performClick();
        assertEquals(FilterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blacklistedAppIsFilteredAndGetsNoButton() throws Exception {
        install("com.example.game", "Game");
        // commit() writes synchronously, so the service reads the active filter and the JSON-array
        // blacklist when it starts.
        prefs.edit().putBoolean("filterActive", true).putString("blacklist", "[\"com.example.game\"]").commit();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Without an accelerometer the service would have no sensor to register its listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.startService(new Intent(app, OverlayService.class));
        AppStart.runServices();
        OverlayService service = AppStart.service();

        AppChangeDetectorService detector = Robolectric.buildService(AppChangeDetectorService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.game");
        event.setClassName("android.app.Dialog");
        detector.onAccessibilityEvent(event);
        // An event whose class is a dialog is not taken as an app change, so currentApp stays
        // unset.
        assertNull(prefs.getString("currentApp", null));
        event.setClassName("com.example.game.Main");
        detector.onAccessibilityEvent(event);
        idle();
        assertEquals("com.example.game", prefs.getString("currentApp", null));
        assertEquals("com.example.game.Main", prefs.getString("currentClass", null));
        // The blacklisted foreground app flags the service as filtered, and notification 201
        // switches to the filtered title.
        assertTrue(service.filtered);
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(201);
        assertEquals(app.getString(R.string.service_filtered), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The phone is turned: no button for a filtered app.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Gravity of 9.8 along x, with y and z at 0, is a phone lying on its side.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        idle();
        assertNull(service.controlListener.view.getParent());
    }

    /**
     * Renders each row as label plus "+" when selected or "-" when not. Only the first two rows
     * are compared, and subList throws if fewer than two are loaded.
     */
    List<String> shown(FilterActivity activity) {
        List<String> rows = new ArrayList<>();
        for (AppItem item : activity.apps) rows.add(item.label + (item.selected ? "+" : "-"));
        return rows.subList(0, 2);
    }

    @Test
    public void editorListsLaunchableAppsAndTogglesThem() throws Exception {
        install("com.example.b", "Beta");
        install("com.example.a", "alpha");
        install("com.example.lib", null);
        prefs.edit().putBoolean("filterActive", true).commit();
        // Running AsyncTasks inline on the calling thread makes the list load finish inside
        // setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<FilterActivity> screen = Robolectric.buildActivity(FilterActivity.class).setup();
        FilterActivity activity = screen.get();
        idle();
        assertEquals(3, activity.apps.size());
        // "alpha" before "Beta" shows that sorting ignores case, because a plain string order
        // would put "B" (66) ahead of "a" (97). With an empty blacklist, every row starts
        // selected.
        assertEquals(Arrays.asList("alpha+", "Beta+"), shown(activity));

        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Unselecting the first row stores its package as the only blacklist entry.
        assertEquals("[\"com.example.a\"]", prefs.getString("blacklist", null));
        assertEquals(Arrays.asList("alpha-", "Beta+"), shown(activity));

        activity.findViewById(R.id.filterDeselectAllButton).performClick();
        idle();
        assertEquals(Arrays.asList("alpha-", "Beta-"), shown(activity));
        activity.findViewById(R.id.filterSelectAllButton).performClick();
        idle();
        assertEquals(Arrays.asList("alpha-", "Beta+"), shown(activity));

        prefs.edit().putString("blacklist", "[\"com.example.b\"]").commit();
        // onRefresh reloads the selection from the stored blacklist, so the edit made directly to
        // preferences shows up.
        activity.onRefresh();
        idle();
        assertEquals(Arrays.asList("alpha+", "Beta-"), shown(activity));

        // Closed while a load runs: the load that ends afterwards leaves no receiver behind.
        List<Runnable> loads = new ArrayList<>();
        // Loads are now collected instead of run, so they can be finished after the activity has
        // been closed and destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        activity.onRefresh();
        activity.onFilterActivityClose(null);
        screen.pause().stop().destroy();
        loads.forEach(Runnable::run);
        idle();
        // The watcher's receiver is cleared even though the load finished after the screen was
        // gone.
        assertNull(activity.watcher.receiver);
    }

    @Test
    public void tileTogglesTheCurrentApp() {
        prefs.edit().putString("currentApp", "com.example.game").commit();
        FilterQuickTileService tile = Robolectric.buildService(FilterQuickTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), prompt.getComponent().getClassName());
        // With the filter inactive, a tile tap launches MainActivity with the "promptFilterEnable"
        // action, which shows the accessibility enable dialog.
        assertEquals("promptFilterEnable", prompt.getAction());
        Robolectric.buildActivity(MainActivity.class, prompt).setup();
        TextView asked = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.accessibility_permission_dialog_enable), asked.getText().toString());

        prefs.edit().putBoolean("filterActive", true).commit();
        tile.onClick();
        idle();
        // With the filter active, the first tap blacklists the current app and turns the tile
        // inactive.
        assertEquals("[\"com.example.game\"]", prefs.getString("blacklist", null));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        idle();
        assertEquals("[]", prefs.getString("blacklist", null));
        // The second tap takes the app off the blacklist, puts it on the whitelist and turns the
        // tile active again.
        assertEquals("[\"com.example.game\"]", prefs.getString("whitelist", null));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void listRules() {
        // Text that is not a JSON array gives an empty list rather than an exception.
        assertEquals(Collections.emptyList(), AppListUtils.parseAppList("not json"));
        AppListUtils.saveBlacklist(app, new ArrayList<>(Arrays.asList("a")));
        AppListUtils.saveWhitelist(app, new ArrayList<>(Arrays.asList("b")));
        assertEquals(Arrays.asList("a"), AppListUtils.parseAppList(prefs.getString("blacklist", null)));
        // Whitelist mode (the default): only blacklisted apps are filtered.
        assertTrue(AppListUtils.isBlacklisted(app, "a"));
        assertFalse(AppListUtils.isBlacklisted(app, "c"));
        // Blacklist mode: every app that is not whitelisted is filtered.
        prefs.edit().putBoolean("isWhitelist", false).commit();
        assertFalse(AppListUtils.isBlacklisted(app, "b"));
        assertTrue(AppListUtils.isBlacklisted(app, "c"));
        // With the filter off nothing is filtered.
        assertFalse(PackageFilter.isFiltered(app, "c"));
        prefs.edit().putBoolean("filterActive", true).commit();
        assertTrue(PackageFilter.isFiltered(app, "c"));
    }
}
