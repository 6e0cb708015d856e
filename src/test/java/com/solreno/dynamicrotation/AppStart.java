/*
 * A Robolectric test that boots the app through its manifest launcher activity, taps the status
 * switch, lets the requested services run, then dumps the visible views and a PNG of the window.
 * The helpers are static so other tests can share them. runServices fills the services registry
 * and service reads from it. reset clears this registry and the other static state, which would
 * otherwise outlive each test.
 */
package com.solreno.dynamicrotation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solreno.dynamicrotation.overlayservice.OverlayService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start: boots the app as Android would (the Application from the manifest, the launcher
 * activity with window focus), clicks the status switch, prints the screen and writes
 * target/screenshot.png. Run: mvn -q test -Dtest=AppStart. Tests use its system helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Maps a service class name to its live controller. An entry exists only while that service is
     * created and not yet destroyed.
     */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Forgets what an earlier test left in static state: running services, the front activity and
     * the receivers in the static LocalBroadcastManager.
     */
    public static void reset() throws Exception {
        // mInstance is LocalBroadcastManager's private singleton field. Setting it to null by
        // reflection makes the next getInstance build a fresh manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        services.clear();
        OverlayService.running = false;
        MyApplication.currentActivity = null;
    }

    /** Opens the launcher activity from its launcher intent and gives it window focus. */
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component, so the test follows
        // whatever the manifest marks as the launcher.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, resume and visible; windowFocusChanged(true) then delivers
        // focus as the system does once the window is shown.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
    }

    /**
     * Plays the system's part for the services the app asked for: stops first, then creates and
     * starts; an IntentService handles its intent and ends.
     */
    public static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Repeats until a whole pass finds no stop and no start request, because starting one
        // service can request others or stop itself.
        for (boolean again = true; again; ) {
            // Idling the main looper first runs posted work, which may queue more service
            // requests.
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            // Stops are handled before starts, so a stop followed by a start of the same service
            // yields a fresh instance. A stop for a service that was never created is ignored.
            for (Intent stopped; (stopped = app.getNextStoppedService()) != null; again = true) {
                ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
                if (controller != null) controller.destroy();
            }
            for (Intent started; (started = app.getNextStartedService()) != null; again = true) {
                String name = started.getComponent().getClassName();
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(name);
                // A service that is already running is reused, so a repeated start reaches the
                // same instance as another onStartCommand.
                if (controller == null) services.put(name, controller = Robolectric.buildService(type, started).create());
                if (controller.get() instanceof IntentService) {
                    // onHandleIntent is called directly on the test thread rather than on
                    // IntentService's worker, and the service is destroyed right after.
                    type.getMethod("onHandleIntent", Intent.class).invoke(controller.get(), started);
                    services.remove(name).destroy();
                } else {
                    controller.withIntent(started).startCommand(0, 1);
                    // A service that called stopSelf during its start is destroyed and dropped at
                    // once.
                    if (shadowOf(controller.get()).isStoppedBySelf()) services.remove(name).destroy();
                }
            }
        }
    }

    /** The running OverlayService that runServices() created. */
    public static OverlayService service() {
        // Throws NullPointerException when no OverlayService is held in services.
        return (OverlayService) services.get(OverlayService.class.getName()).get();
    }

    /** The visible views below root, one line each. */
    public static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // The checks run from most specific to most general. A TextView with empty text falls past
        // the TextView branch and is not a ViewGroup, so it prints nothing.
        if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "[on]  " : "[off] ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ProgressBar) {
            // Each bar is labelled by the entry name of its view id.
            out.append("bar ").append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(((ProgressBar) view).getProgress()).append('\n');
        } else if (view instanceof AdapterView) {
            // An AdapterView prints only its selected item and never its children.
            out.append("choice: ").append(((AdapterView<?>) view).getSelectedItem()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        // The user has granted the overlay permission on the system screen.
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = AppStart.<Activity>launch().get();
        // The click runs the switch's listener as a tap would; any services it starts are only
        // queued until runServices.
        activity.findViewById(R.id.status_switch).performClick();
        runServices();

        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.print(screen);
        System.out.println("OverlayService running: " + OverlayService.running);

        // Drawing the decor view itself captures the whole window at its laid-out size.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
