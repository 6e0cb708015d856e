/*
 * Saves the sensitivity bar when the user releases it, sends mode 7 so a running overlay service
 * receives the intent again, and refreshes the sensitivity text. The progress field tracks every
 * change, but the saved value is read from the bar itself.
 */
package settings.ui;

import android.widget.SeekBar;

import com.solreno.dynamicrotation.settings.MainActivity;

import rotation.overlay.OverlayController;

public final class SensitivityBarListener implements SeekBar.OnSeekBarChangeListener {
    public int progress;
    public final MainActivity activity;

    public SensitivityBarListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Prefs.putInt2(seekBar.getProgress(), activity, "sensBar");

        OverlayController.updateMode(activity.getApplicationContext(), 7, false);

        activity.updateSensitivityText();
    }
}
