/*
 * Runs the custom-position assistant from end to end. setUp launches MainActivity with auto-rotate
 * off, adds an accelerometer and switches the status on so an OverlayService is running. choose()
 * opens the assistant through the position spinner, hold() feeds accelerometer readings, and
 * touch() sends down/move/up sequences to the assistant overlay. Each helper lets the main looper
 * run afterwards. The tests check the preferences the assistant stores, how the service's live
 * button and the requested orientation follow it, cancelling with back, and the step rule of
 * AssistantFlow together with ButtonPosition's rotation arithmetic.
 */
package com.solreno.dynamicrotation.settings;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.solreno.dynamicrotation.AppStart;
import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.overlayservice.OverlayService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import overlay.button.AssistantFlow;
import overlay.button.ButtonPosition;
import overlay.button.LiveButton;

@RunWith(RobolectricTestRunner.class)
public class PositionAssistantTest {
    private SensorManager sensors;
    private MainActivity activity;
    private OverlayService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        ShadowSettings.setCanDrawOverlays(true);
        // With auto-rotate off, switching the status on gives a plain running service.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Registers an accelerometer so getDefaultSensor finds one, both for hold() and for the
        // app's listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = AppStart.<MainActivity>launch().get();
        activity.findViewById(R.id.status_switch).performClick();
        AppStart.runServices();
        service = AppStart.service();
        prefs = activity.getSharedPreferences("com.solreno.dynamicrotation", 0);
    }

    /** The user taps the position title and picks an entry. */
    private void choose(int index) throws Exception {
        // The title click comes before the selection, then runServices lets the service react.
        activity.onPositionTitleClicked(null);
        activity.positionSpinner.setSelection(index);
        AppStart.runServices();
    }

    /** Accelerometer: upright is (0, 9.8), turned left (9.8, 0). */
    private void hold(float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build());
        // 100 ms of looper time for the work the sensor event posts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A finger down, moved by (dx, dy), up: a tap when both are 0, else a drag. */
    private static void touch(View view, float dx, float dy) {
        // All three events share one timestamp. Up lands where move went, so a drag's offset is
        // exactly (dx, dy). The 400 ms lets posted and delayed work finish.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void assistantStoresTheCustomPosition() throws Exception {
        choose(1);
        View overlay = activity.backPressHandler.overlay.view;
        // While the assistant is up, the activity is held in portrait and its overlay is attached.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(overlay.getParent());

        // Turned left, the finger drags by (30, 20) and taps; then the phone is held upright and
        // tapped again to finish.
        hold(9.8f, 0);
        assertNull(service.controlListener.view.getParent()); // no live button while it is up
        touch(overlay, 30, 20);
        touch(overlay, 0, 0);
        hold(0, 9.8f);
        touch(overlay, 0, 0);
        AppStart.runServices();

        // Dragged 30 right, 20 down from the centre while turned to ROTATION_90; the default size 50 * 8.
        assertTrue(prefs.getBoolean("custom", false));
        assertEquals(1, prefs.getInt("positionSpinner", 0));
        // (30, 20) is stored as (20, -30), the same mapping ButtonPosition.rotate(0, 1) gives in
        // the last test.
        assertEquals(20, prefs.getInt("xPosition_90", 0));
        assertEquals(-30, prefs.getInt("yPosition_90", 0));
        assertEquals(400, prefs.getFloat("size_90", 0), 0.01);
        assertEquals(400, prefs.getFloat("size_0", 0), 0.01);
        // The rotation-0 entries only need to exist; their values are not checked.
        assertTrue(prefs.contains("xPosition_0") && prefs.contains("yPosition_0"));
        assertFalse(activity.sizeBar.isEnabled());
        assertNull(overlay.getParent());
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Turned again, the live button shows where it was dropped.
        hold(9.8f, 0);
        LiveButton live = service.controlListener;
        assertNotNull(live.view.getParent());
        // The live button uses the dragged offset as drawn, not the stored rotated pair.
        assertEquals(30, live.params.x);
        assertEquals(20, live.params.y);
        assertEquals(400, live.params.width);

        // Entry 0 clears custom and re-enables the size bar.
        choose(0);
        assertFalse(prefs.getBoolean("custom", true));
        assertEquals(0, prefs.getInt("positionSpinner", 1));
        assertTrue(activity.sizeBar.isEnabled());
    }

    @Test
    public void backCancelsTheAssistant() throws Exception {
        choose(1);
        View overlay = activity.backPressHandler.overlay.view;
        hold(9.8f, 0);
        // Back cancels: a toast, spinner and pref back to 0, and the flow is dropped from the
        // activity.
        activity.onBackPressed();
        AppStart.runServices();

        assertEquals(activity.getString(R.string.position_assistant_cancelToast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.positionSpinner.getSelectedItemPosition());
        assertEquals(0, prefs.getInt("positionSpinner", 1));
        assertFalse(prefs.getBoolean("custom", false));
        assertNull(activity.backPressHandler);
        assertNull(overlay.getParent());
        assertTrue(activity.sizeBar.isEnabled());
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        hold(9.8f, 0); // listening again
        assertNotNull(service.controlListener.view.getParent());
    }

    @Test
    public void stepsNeedAQuarterTurnThenTheStartRotation() throws Exception {
        choose(1);
        AssistantFlow flow = activity.backPressHandler;
        // 180 and 50 leave step 0; only 90 advances it.
        flow.listener.onOrientation(180);
        flow.listener.onOrientation(50);
        assertEquals(0, flow.step);
        flow.listener.onOrientation(90);
        assertEquals(1, flow.step);
        // At step 1, returning to 0 only gives the toast; the tap is what moves to step 2.
        flow.listener.onOrientation(0);
        assertEquals("Please keep your phone on the same side", ShadowToast.getTextOfLatestToast());
        touch(flow.overlay.view, 0, 0);
        assertEquals(2, flow.step);
        // At step 2, 180 is refused and 0 advances to 3.
        flow.listener.onOrientation(180);
        assertEquals(2, flow.step);
        flow.listener.onOrientation(0);
        assertEquals(3, flow.step);

        ButtonPosition position = new ButtonPosition(1, 30, 20);
        // The asserted values fit rotate(from, to) turning (x, y) into (y, -x) once per quarter
        // step, counted modulo 4. 0→1 is one step: (30, 20) to (20, -30). 0→2 is two steps: (-20,
        // 30). 3→0 wraps to one step and restores (30, 20).
        position.rotate(0, 1);
        assertEquals(20, position.x);
        assertEquals(-30, position.y);
        position.rotate(0, 2);
        assertEquals(-20, position.x);
        assertEquals(30, position.y);
        position.rotate(3, 0);
        assertEquals(30, position.x);
        assertEquals(20, position.y);
    }
}
