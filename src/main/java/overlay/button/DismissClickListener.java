/*
 * Handles a tap on the live button. It first calls the instrumentation hook, then removes the
 * window if it is attached, gives haptic feedback and calls the owner's onTap hook.
 */
package overlay.button;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class DismissClickListener implements View.OnClickListener {
	public final LiveButton owner;

	public DismissClickListener(LiveButton owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
		if (owner.view != null && owner.view.getParent() != null) {
			owner.windowManager.removeView(owner.view);
		}

		view.performHapticFeedback(0);
		owner.onTap();
	}
}
