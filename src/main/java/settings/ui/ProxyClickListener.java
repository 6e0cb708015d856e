/*
 * After the instrumentation hook, forwards a click to the status switch via performClick, so
 * tapping this view toggles the switch and runs the switch's own listeners.
 */
package settings.ui;

import android.view.View;

import com.solreno.dynamicrotation.settings.MainActivity;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class ProxyClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ProxyClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        activity.statusSwitch.performClick();
    }
}
