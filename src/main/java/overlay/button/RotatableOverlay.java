/*
 * Runs the full-screen editing overlay where the user drags and pinches a copy of the button to
 * set its place and size. showForRotation turns a saved center-relative offset into view
 * coordinates. The drag touch listener feeds the pinch and gesture detectors, which scale and move
 * the button. A confirmed tap converts back, stores the result for the current orientation and
 * advances the assistant flow; on the second confirmed tap it saves both positions to preferences.
 */
package overlay.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.button.TextViewSquareW;
import com.solreno.dynamicrotation.settings.MainActivity;

import java.util.Objects;

import settings.ui.PositionSettings;
import settings.ui.Prefs;

public class RotatableOverlay {
	public final Context context;
	public View view;
	public AppCompatImageView button;
	public ButtonStyler styler;
	public WindowManager.LayoutParams layoutParams;
	public final WindowManager windowManager;
	/**
	 * Button size at scale 1, so the scale equals the visible size divided by this.
	 */
	public final float defaultSize;
	/**
	 * Last confirmed placements: position0 holds rotations 0 and 180, position90 holds 90 and 270.
	 */
	public ButtonPosition position0, position90;
	public int rotation, startRotation;
	public float scale;

	public ScaleGestureDetector scaleDetector;
	public GestureDetector gestureDetector;
	public TextViewSquareW instructionText;  

	@SuppressLint("InflateParams")
	public RotatableOverlay(MainActivity settings, int startRotation) {
		this.context = settings;
		this.startRotation = startRotation;
		defaultSize = context.getResources().getDimension(R.dimen.default_edit_button_size);
		windowManager = (WindowManager) settings.getSystemService(Context.WINDOW_SERVICE);

		// Fills the screen so the button can be dragged anywhere on it.
		layoutParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
			PixelFormat.TRANSLUCENT
	   	);

		// From Android 8 on, apps must use the application overlay type.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		final LayoutInflater layoutInflater = (LayoutInflater) settings.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = Objects.requireNonNull(layoutInflater).inflate(R.layout.assistant_button, new LinearLayout(settings), false);
		button =  view.findViewById(R.id.toggle_button_edit2);

		//Behaviour: drag, resize
		scaleDetector = new ScaleGestureDetector(settings, new ScaleListener());
		gestureDetector = new GestureDetector(settings, new GestureListener());
		view.setOnTouchListener(new DragTouchListener(this));

		styler = new ButtonStyler(settings, button);
		styler.applyStyle();
	}

	public final void showForRotation(int rotation) {
		this.rotation = rotation;

		ButtonPosition position = styler.loadPosition(rotation);

		//Position of the button = center of button
		// - center of screen (as anchor = center of screen)
		position.x = (int)(position.x - ((position.size - Resources.getSystem().getDisplayMetrics().widthPixels)/2));
		position.y = (int)(position.y - ((position.size - Resources.getSystem().getDisplayMetrics().heightPixels)/2));
		button.setX(position.x);
		button.setY(position.y);

		// The saved size becomes a scale relative to defaultSize; for example, a size 1.5 times
		// the default gives scale 1.5.
		scale = position.size/defaultSize;
		button.setScaleX(scale);
		button.setScaleY(scale);

		button.setVisibility(View.VISIBLE);
	}

	// Scaling button
  	public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			if (detector == null || !detector.isInProgress()) {
				return false;
			} else
				try {
					// Factors multiply, so two steps of 1.1 take the scale from 1.0 to 1.21.
					scale *= detector.getScaleFactor();
					button.setScaleX(scale);
					button.setScaleY(scale);
					button.invalidate();
					return true;
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
					return false;
				}
		}
	}

	// Moving button
	public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onDown(MotionEvent event) {
			// Accepting the down event is what lets the detector go on to report scrolls and taps.
			return true;
		}

		@Override
		public final boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
			// Only one-finger drags move the button; events with more pointers are left to the
			// pinch detector.
			if ((first == null || first.getPointerCount() <= 1) && (current == null || current.getPointerCount() <= 1)) {
				if (scaleDetector == null || !scaleDetector.isInProgress()) {
					// distanceX and distanceY are the previous position minus the current one, so
					// subtracting them makes the button follow the finger.
					button.setX(button.getX() - distanceX);
					button.setY(button.getY() - distanceY);
					button.invalidate();
					return true;
				}
			}
			return false;
		}

		@Override
		public final boolean onSingleTapConfirmed(MotionEvent event) {
			// Unscaled height times scale is the size shown on screen.
			float size = button.getHeight()*scale;
			ButtonPosition newButtonPosition = new ButtonPosition(size, (int)button.getX(), (int)button.getY());

			//Rescale to use screen center as anchor
			newButtonPosition.x = (int)(newButtonPosition.x+(newButtonPosition.size-Resources.getSystem().getDisplayMetrics().widthPixels)/2);
			newButtonPosition.y = (int)(newButtonPosition.y+(newButtonPosition.size-Resources.getSystem().getDisplayMetrics().heightPixels)/2);
			// Then turns the offset by the difference between the current rotation and the start
			// rotation.
			newButtonPosition.rotate(startRotation, rotation);

			switch (rotation){
				case Surface.ROTATION_0:
				case Surface.ROTATION_180: position0 = newButtonPosition; break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270: position90 = newButtonPosition; break;
			}

			button.performHapticFeedback(3);
			// This cast requires the overlay to be an AssistantOverlay.
			AssistantOverlay theThis = (AssistantOverlay) RotatableOverlay.this;
			theThis.flow.overlay.button.setVisibility(View.GONE);

			// Step 1, after the quarter turn, only asks the user to turn back; step 3, back at the
			// start rotation, saves. At other steps the tap still stores the placement and hides
			// the button.
			switch(theThis.flow.step){
				case 1: {
					theThis.flow.step = 2;
					theThis.flow.overlay.instructionText.setText(R.string.position_assistant_instruction_1to2);
					break;
				}
				case 3: {
					PositionSettings.CustomPositionAssistant flow = (PositionSettings.CustomPositionAssistant) theThis.flow;
					flow.step = 4;

					// Persist new values
					flow.overlay.context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putFloat("size_0",flow.overlay.position0.size).apply();
					Prefs.putInt2(flow.overlay.position0.x, flow.overlay.context, "xPosition_0");
					Prefs.putInt2(flow.overlay.position0.y, flow.overlay.context, "yPosition_0");
					flow.overlay.context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putFloat("size_90",flow.overlay.position90.size).apply();
					Prefs.putInt2(flow.overlay.position90.x, flow.overlay.context, "xPosition_90");
					Prefs.putInt2(flow.overlay.position90.y, flow.overlay.context, "yPosition_90");

					// Removes the view only if it is attached, because removing a detached view
					// throws.
					if (flow.overlay.view != null && flow.overlay.view.getParent() != null) {
						flow.overlay.windowManager.removeView(flow.overlay.view);
					}
					
					String successToast = flow.context.getString(R.string.position_assistant_successToast);
					Toast.makeText(flow.context, successToast, Toast.LENGTH_LONG).show();

					flow.finish();

					//Apply changes to UI
					Prefs.putInt2(flow.owner.activity.pendingPositionIndex, flow.owner.activity, "positionSpinner");
					Prefs.putBoolean2(flow.owner.activity, "custom", true);
					flow.owner.activity.savedPositionIndex = flow.owner.activity.pendingPositionIndex;
					// In custom mode the size comes from size_0 and size_90, not from the size
					// bar.
					flow.owner.activity.setSizeBarEnabled(false);
					break;
				}
			}
			
			return super.onSingleTapConfirmed(event);
		}
	}
}
