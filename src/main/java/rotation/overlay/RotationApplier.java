/*
 * Applies a requested screen rotation of 0–3 by writing the user_rotation system setting. When the
 * force_rotation preference is on, it also keeps an overlay window whose requested orientation
 * matches. Without permission nothing is written; the checkPermissions flag is set and a
 * notification is shown instead. With forcing off, any attached overlay is removed and, on
 * request, RotationCheckTask runs a second later to compare the real display rotation with the one
 * asked for.
 */
package rotation.overlay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;

import app.notify.NotificationHelper;

import settings.ui.Prefs;

public final class RotationApplier {
    public final Context context;

    public OverlayWindow overlay;

    public int lastRotation = -1;

    public RotationApplier(Context c) {
        context = c;
        overlay = new OverlayWindow(context);
    }

    public final void applyRotation(int rotation, boolean toggleForceRotation) {
        // Values outside 0–3 are ignored without any effect.
        if (rotation <= 3 && rotation >= 0) {
            // Any non-zero permission state counts as missing permission.
            if (PermissionHandler.getPermissionState(context) != 0) {
                Prefs.putBoolean2(context, "checkPermissions", true);

                NotificationHelper.showPermissionNotification(context, RotationApplier.class.getSimpleName());
            } else {
                Settings.System.putInt(context.getContentResolver(), "user_rotation", rotation);

                if (Prefs.getBoolean2(context, "force_rotation", false)) {
                    // Each of 0–3 maps to the matching portrait, landscape, reverse-portrait or
                    // reverse-landscape lock, so the initial 0 is always replaced.
                    int orien = 0;
                    switch (rotation) {
                        case 0:
                            orien = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case 1:
                            orien = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case 2:
                            orien = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case 3:
                            orien = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                    }
                    // The window takes no focus, does not block touches outside it and may extend
                    // past the screen edges.
                    WindowManager.LayoutParams layout = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

                    // From Android O, overlays must use TYPE_APPLICATION_OVERLAY instead of
                    // TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        layout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    layout.screenOrientation = orien;

                    // Zero size keeps the window invisible while its screenOrientation is still
                    // requested; with showButton it becomes a 100×100 pixel square with the
                    // assistant background.
                    layout.height = 0;
                    layout.width = 0;

                    if (overlay.showButton) {
                        layout.height = 100;
                        layout.width = 100;
                        overlay.buttonLayout.setBackgroundColor
                                (overlay.context.getResources().getColor(R.color.colorAssistantBackground));
                    }

                    // addView on an already attached view throws, so an attached overlay is
                    // updated in place instead.
                    boolean appear = overlay.buttonLayout.getParent() != null;
                    if (appear)
                        overlay.windowManager.updateViewLayout(overlay.buttonLayout, layout);
                    else
                        overlay.windowManager.addView(overlay.buttonLayout, layout);
                } else {
                    // removeView on a view that is not attached throws, so the overlay is removed
                    // only when it has a parent.
                    boolean appear = overlay.buttonLayout.getParent() != null;
                    if (appear)
                        overlay.windowManager.removeView(overlay.buttonLayout);
                    // new Handler() binds to the calling thread's looper, so this must run on a
                    // looper thread; the check fires after 1000 ms.
                    if (toggleForceRotation)
                        new Handler().postDelayed(new RotationCheckTask(this, rotation), 1000);
                }
            }
        }
    }
}
