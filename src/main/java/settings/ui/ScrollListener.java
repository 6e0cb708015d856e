/*
 * Fades in the app-bar switch as the page scrolls past 270 px: alpha is (scrollY - 270) / 100, so
 * 320 gives 0.5 and 370 gives full opacity. At or below 270 the switch is hidden and alpha is set
 * to 0; values above 370 are not capped.
 */
package settings.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final MainActivity activity;

    public ScrollListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float alpha = (scrollY - 270.0F) / 100.0F;
        if (alpha <= 0.0F) {
            activity.appBarSwitch.setVisibility(View.GONE);
            alpha = 0.0F;
        } else {
            activity.appBarSwitch.setVisibility(View.VISIBLE);
        }

        activity.appBarSwitch.setAlpha(alpha);
    }
}
