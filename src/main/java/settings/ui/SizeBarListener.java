/*
 * Tracks size bar movement and, when the user lets go, stores the value under sizeBar. It then
 * calls promptOverlayPermission and shows a short snackbar about the new size.
 */
package settings.ui;

import android.widget.SeekBar;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public final class SizeBarListener implements SeekBar.OnSeekBarChangeListener {
    public int progress;
    public final MainActivity activity;

    public SizeBarListener(MainActivity a) {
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
        // Saves what the bar shows: a tap on the thumb reaches no onProgressChanged.
        Prefs.putInt2(seekBar.getProgress(), activity, "sizeBar");
        activity.promptOverlayPermission();

        Snackbar.make(activity.mainLayout, R.string.snackbar_size, Snackbar.LENGTH_SHORT).show();
    }
}
