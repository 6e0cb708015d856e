/*
 * Posted by showAt to take the live button down after its timeout. The parent check makes a run
 * after an earlier removal do nothing.
 */
package overlay.button;

import android.view.View;

public final class RemoveViewRunnable implements Runnable {
	public final LiveButton owner;

    public RemoveViewRunnable(LiveButton owner) {
        this.owner = owner;
    }
	
    @Override
    public final void run() {
      View view = owner.view;
      if (view != null && view.getParent() != null) {
        owner.windowManager.removeView(view);
      }
    }
}
