/*
 * Handles a long press on the live button with haptic feedback and the owner's onLongTap hook.
 * Returning true consumes the press, so no tap follows.
 */
package overlay.button;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class LongPressListener implements View.OnLongClickListener {
	public final LiveButton owner;

    public LongPressListener(LiveButton owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean onLongClick(View view) {
        ViewSwazzledHooks.OnLongClickListener._preOnLongClick(this, view);
        view.performHapticFeedback(3);
        owner.onLongTap();
        return true;
    }
}
