/*
 * Copies the checked state of the switch it is attached to onto the app-bar switch, so both show
 * the same value.
 */
package settings.ui;

import android.widget.CompoundButton;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class CheckedSyncListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public CheckedSyncListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.appBarSwitch.setChecked(b);
    }
}
