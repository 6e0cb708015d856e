/*
 * Holds one overlay's context, its window manager, a new linear layout used as the overlay view,
 * and whether that view shows as a visible button.
 */
package rotation.overlay;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

public final class OverlayWindow {
    public Context context;

    public WindowManager windowManager;

    public LinearLayout buttonLayout;

    /**
     * A boxed flag that RotationApplier unboxes; it starts FALSE, so the overlay stays zero-sized.
     */
    public Boolean showButton = Boolean.FALSE;

    public OverlayWindow(Context c) {
        context = c;

        buttonLayout = new LinearLayout(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
