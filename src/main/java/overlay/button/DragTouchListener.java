/*
 * Sends overlay touches to the pinch detector, and to the drag and tap detector only while no
 * pinch is running.
 */
package overlay.button;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {

	public final RotatableOverlay overlay;

	public DragTouchListener(RotatableOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		overlay.scaleDetector.onTouchEvent(motionEvent);
		if (!overlay.scaleDetector.isInProgress()) {
			overlay.gestureDetector.onTouchEvent(motionEvent);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

}
