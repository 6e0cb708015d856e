/*
 * Stores the force_rotation switch state. Turning it off also sends mode 8, which restarts the
 * overlay service only when it is running. Turning it on sends nothing, because RotationApplier
 * reads the preference on each rotation it applies.
 */
package settings.ui;

import android.widget.CompoundButton;

import com.solreno.dynamicrotation.settings.MainActivity;

import rotation.overlay.OverlayController;

public final class ForceRotationListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public ForceRotationListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            Prefs.putBoolean2(activity, "force_rotation", true);
        } else {
            Prefs.putBoolean2(activity, "force_rotation", false);
            OverlayController.updateMode(activity.getApplicationContext(), 8, false);
        }
    }
}
