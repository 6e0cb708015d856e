/*
 * Handles a user choice in the position spinner. Index 0 stores the default position, clears the
 * custom flag, calls promptOverlayPermission and re-enables the size bar. Index 1 starts
 * interactive placement: after the permission check it pauses the service with mode 9, locks the
 * activity to its current orientation, installs a CustomPositionAssistant as backPressHandler,
 * attaches its overlay view and starts its listener. The assistant's finish sends mode 10, so
 * modes 9 and 10 bracket placement; any other index only updates pendingPositionIndex.
 */
package settings.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import com.solreno.dynamicrotation.settings.MainActivity;

import java.util.Objects;

import overlay.button.AssistantFlow;
import overlay.button.RotatableOverlay;

import rotation.overlay.OverlayController;

public final class PositionSpinnerListener extends UserSelectionListener {
    public final MainActivity activity;

    public PositionSpinnerListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onUserSelected(int i) {
        // pendingPositionIndex is always set, but savedPositionIndex is copied only in case 0.
        activity.pendingPositionIndex = i;
        switch (i) {
            case 0:
                Prefs.putInt2(i, activity, "positionSpinner");
                Prefs.putBoolean2(activity, "custom", false);
                activity.savedPositionIndex = activity.pendingPositionIndex;
                activity.promptOverlayPermission();
                activity.setSizeBarEnabled(true);
                break;
            case 1:
                // A true result aborts before anything is paused or locked.
                if (activity.checkPermissions(3)) {
                    break;
                }
                OverlayController.updateMode(activity.getApplicationContext(), 9, false);

                // Display rotation is 0–3 for 0°, 90°, 180° and 270°.
                final int rotation = Objects.requireNonNull
                        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                int locked = 0;

                // Orientation 1 is portrait and 2 is landscape; any other value leaves locked at
                // 0, which equals SCREEN_ORIENTATION_LANDSCAPE.
                switch (activity.getResources().getConfiguration().orientation) {
                    case 1:
                        // In portrait, rotations 0 and 3 give the normal portrait lock and 1 and 2
                        // the reverse one; for example, rotation 2 gives REVERSE_PORTRAIT.
                        if (rotation == 0 || rotation == 3) {
                            locked = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        } else {
                            locked = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        }
                        break;
                    case 2:
                        // In landscape, rotations 0 and 1 map to LANDSCAPE and 2 and 3 to
                        // REVERSE_LANDSCAPE.
                        if (rotation == 0 || rotation == 1) {
                            locked = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        } else {
                            locked = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                        break;
                }
                // The activity stays at this orientation until finish resets it to UNSPECIFIED.
                activity.setRequestedOrientation(locked);

                // Finish undoes placement: stops listening, removes the view, drops references,
                // resumes the service and releases the orientation lock.
                activity.backPressHandler = new PositionSettings.CustomPositionAssistant(this) {
                    public final void finish() {
                        // The listener is stopped before the view it serves is removed.
                        listener.stop();
                        listener = null;
                        RotatableOverlay current = overlay;
                        View view = current.view;
                        if (view != null && view.getParent() != null) {
                            current.windowManager.removeView(current.view);
                        }
                        if (current.view != null) {
                            current.view = null;
                        }
                        overlay = null;
                        PositionSpinnerListener.this.activity.backPressHandler = null;
                        OverlayController.updateMode(PositionSpinnerListener.this.activity.getApplicationContext(), 10, false);
                        PositionSpinnerListener.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                };

                // Show the overlay view if it is not attached yet, then start listening
                AssistantFlow flow = activity.backPressHandler;
                // Each placement begins again at step 0.
                flow.step = 0;
                RotatableOverlay shown = flow.overlay;
                if (shown.view.getParent() == null) {
                    shown.windowManager.addView(shown.view, shown.layoutParams);
                }
                flow.listener.start();
        }
    }
}
