/*
 * Stores the time bar value under timeBar when the user releases it, then calls
 * promptOverlayPermission and updates the time text. Moves during a drag only update the progress
 * field, so nothing is saved while dragging.
 */
package settings.ui;

import android.widget.SeekBar;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class TimeBarListener implements SeekBar.OnSeekBarChangeListener {
    public int progress;
    public final MainActivity activity;

    public TimeBarListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Prefs.putInt2(seekBar.getProgress(), activity, "timeBar");

        activity.promptOverlayPermission();
        activity.updateTimeText();
    }
}
