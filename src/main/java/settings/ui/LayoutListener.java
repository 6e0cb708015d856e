/*
 * Layout callback that, once real view heights are known, sizes the translucent background to the
 * impressum view's height plus 1.8 times the text-to-edge margin.
 */
package settings.ui;

import android.view.ViewTreeObserver;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public LayoutListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes this run only once; the height change below causes another
        // layout pass that would otherwise call it again.
        activity.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The dimension is truncated to int before scaling and again after: a margin of 20.6 px
        // gives 20, then 36, so a 300 px impressum makes the background 336 px.
        int offset = (int) (1.8D * (int) activity.getResources().getDimension(R.dimen.margin_textToEdge));

        activity.findViewById(R.id.background_translucent).getLayoutParams().height =
                activity.findViewById(R.id.impressum).getHeight() + offset;
        // The height changed after layout, so it takes a new layout pass to apply.
        activity.findViewById(R.id.background_translucent).requestLayout();
    }
}
