/*
 * Robolectric tests for the rotation rules. They check how the rotation listener turns sensor
 * angles into display rotations and reports only changes within a tolerance, and how the
 * sensitivity bar sets the angle at which the overlay button appears. They also check how the
 * permission state number follows the overlay and write-settings grants, and when the permission
 * notification (id 301) is posted. Each test starts after AppStart.reset() and works on the
 * Robolectric application.
 */
package com.solreno.dynamicrotation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.view.Surface;

import com.solreno.dynamicrotation.overlayservice.OverlayService;
import com.solreno.dynamicrotation.overlayservice.OverlayServiceTest;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.notify.NotificationHelper;
import orientation.RotationListener;
import rotation.overlay.OverlayController;
import settings.ui.Prefs;

@RunWith(RobolectricTestRunner.class)
public class RotationRulesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rotationMappingChangesOnlyAndTolerance() {
        final List<String> reported = new ArrayList<>();
        RotationListener listener = new RotationListener(app) {
            @Override
            public void onRotationChanged(int newRotation, int previous) {
                reported.add(newRotation + "<-" + previous);
            }
        };
        // With a tolerance of 20, a reading is taken as a rotation only within 20 degrees of that
        // rotation's angle. Traced: 90 gives ROTATION_270; 95 repeats it, so nothing is reported;
        // 245 is ignored; 255 (15 from 270) gives ROTATION_90; -1 is ignored; 350 (10 from 360)
        // gives ROTATION_0.
        listener.tolerance = 20;
        listener.start(); // the display is at ROTATION_0
        listener.onOrientation(0); // no change
        listener.onOrientation(90);
        listener.onOrientation(95); // same rotation again
        listener.onOrientation(245); // 25 degrees off: beyond the tolerance
        listener.onOrientation(255);
        listener.onOrientation(-1); // ORIENTATION_UNKNOWN (flat)
        listener.onOrientation(350);
        // Each entry is "new<-previous". Only the three real changes appear, so repeated,
        // out-of-tolerance and unknown readings report nothing.
        assertEquals(Arrays.asList(Surface.ROTATION_270 + "<-" + Surface.ROTATION_0,
                Surface.ROTATION_90 + "<-" + Surface.ROTATION_270,
                Surface.ROTATION_0 + "<-" + Surface.ROTATION_90), reported);
    }

    @Test
    public void sensitivityThresholdIsHalfTheSensBar() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The argument order is value, context, key. A bar of 20 gives a 10-degree threshold: 78
        // is 12 degrees short of 90 and shows no button, while 81 is 9 short and shows it.
        Prefs.putInt2(20, app, "sensBar"); // threshold 10 degrees (default bar 30: 15)
        OverlayController.updateMode(app, 2, false);
        AppStart.runServices();
        OverlayService service = AppStart.service();
        service.sensitivityListener.onOrientation(78); // 12 degrees short of 90
        // A view with no parent is not attached to the window, so the button is hidden.
        assertNull(service.controlListener.view.getParent());
        service.sensitivityListener.onOrientation(81);
        assertNotNull(service.controlListener.view.getParent());
        // The sensitivity listener records ROTATION_270 for a reading near 90 degrees, the same
        // mapping the first test shows.
        assertEquals(Surface.ROTATION_270, service.sensitivityListener.sensitivity);
    }

    @Test
    public void permissionStateFromOverlayAndWriteSettings() {
        // The four states as asserted: 1 is write allowed but overlay missing (the starting state
        // here), 3 is both missing, 2 is overlay granted but write missing, and 0 is both granted.
        assertEquals(1, PermissionHandler.getPermissionState(app));
        OverlayServiceTest.canWrite(false);
        assertEquals(3, PermissionHandler.getPermissionState(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(2, PermissionHandler.getPermissionState(app));
        OverlayServiceTest.canWrite(true);
        assertEquals(0, PermissionHandler.getPermissionState(app));
    }

    @Test
    public void permissionNotificationOnlyWhileRunningOutsideSettingsScreens() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service is not running, so no notification is posted, but the checkPermissions flag
        // is still set.
        NotificationHelper.showPermissionNotification(app, "test");
        assertNull(shadowOf(nm).getNotification(301));
        assertTrue(Prefs.getBoolean2(app, "checkPermissions", false));

        ShadowSettings.setCanDrawOverlays(true);
        OverlayController.updateMode(app, 2, false);
        AppStart.runServices();
        // While the recorded foreground class is a system settings screen, the notification is
        // held back; any other class lets it through.
        Prefs.putString2(app, "currentClass", "com.android.settings.SubSettings");
        NotificationHelper.showPermissionNotification(app, "test");
        assertNull(shadowOf(nm).getNotification(301));
        Prefs.putString2(app, "currentClass", "com.example.Game");
        NotificationHelper.showPermissionNotification(app, "test");
        assertNotNull(shadowOf(nm).getNotification(301));
    }
}
