/*
 * Stores the filter switch state and reconciles it with whether AppChangeDetectorService is
 * enabled as an accessibility service. Turning the filter on with the service enabled opens the
 * blacklist editor. Turning it on without the service unchecks blacklistSwitch, disables the
 * editor and shows the accessibility dialog with FALSE. Turning it off always disables the editor
 * and, when the service is still enabled, shows the dialog with TRUE.
 */
package settings.ui;

import android.widget.CompoundButton;

import com.solreno.dynamicrotation.filter.AppChangeDetectorService;
import com.solreno.dynamicrotation.settings.MainActivity;

public final class FilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public FilterSwitchListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The value is saved before the service check, so the stored state always matches the
        // switch the user touched.
        Prefs.putBoolean2(activity, "filterActive", checked);

        boolean isEnabled = MainActivity.isAccessibilityServiceEnabled(activity,
                AppChangeDetectorService.class);

        if (checked) {
            if (isEnabled) {
                activity.enableBlacklistEditor();
            } else {
                activity.blacklistSwitch.setChecked(false);

                MainActivity.disableBlacklistEditor(activity);

                activity.showAccessibilityDialog(Boolean.FALSE);
            }
        } else {
            MainActivity.disableBlacklistEditor(activity);

            if (isEnabled) {
                activity.showAccessibilityDialog(Boolean.TRUE);
            }
        }
    }
}
