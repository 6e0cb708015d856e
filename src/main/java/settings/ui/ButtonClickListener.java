/*
 * Handles the main toggle button. After the instrumentation hook, it checks permissions with code
 * 2 only when the overlay service is not running. It then always sends mode 0, which starts or
 * stops the service by its running flag.
 */
package settings.ui;

import android.view.View;

import com.solreno.dynamicrotation.overlayservice.OverlayService;
import com.solreno.dynamicrotation.settings.MainActivity;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import rotation.overlay.OverlayController;

public final class ButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ButtonClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        if (!OverlayService.running)
            activity.checkPermissions(2);
        OverlayController.updateMode(activity.getApplicationContext(), 0, false);
    }
}
