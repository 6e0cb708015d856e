/*
 * Stores the autostart switch under the lowercase autostart key, which Prefs.isAutostartEnabled
 * prefers; turning it on also runs a permission check with code 1.
 */
package settings.ui;

import android.widget.CompoundButton;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class AutostartListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public AutostartListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            Prefs.putBoolean2(activity, "autostart", true);
            activity.checkPermissions(1);
        } else {
            Prefs.putBoolean2(activity, "autostart", false);
        }
    }
}
