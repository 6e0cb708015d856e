/*
 * Stores a user-chosen overlay style under styleSpinner, calls promptOverlayPermission and
 * confirms with a snackbar; the base class drops selections not preceded by a touch.
 */
package settings.ui;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public final class StyleSpinnerListener extends UserSelectionListener {
    public final MainActivity activity;

    public StyleSpinnerListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onUserSelected(int i) {
        Prefs.putInt2(i, activity, "styleSpinner");

        activity.promptOverlayPermission();

        Snackbar.make(activity.mainLayout, R.string.snackbar_shape, Snackbar.LENGTH_SHORT).show();
    }
}
