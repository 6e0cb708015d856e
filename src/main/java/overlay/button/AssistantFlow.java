/*
 * Drives the two-orientation position assistant. It records the display rotation at start, then
 * builds the overlay that shows the draggable button and a rotation handler, and keeps the step
 * counter that both of them advance. Cancelling resets the step, takes the overlay down and puts
 * the position spinner back to its saved entry.
 */
package overlay.button;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.settings.MainActivity;

import java.util.Objects;

import settings.ui.PositionSettings;
import settings.ui.Prefs;

public class AssistantFlow {
  public final Context context;
  /**
   * Display rotation when the assistant began. Step 0 waits for a quarter turn away from it, and
   * step 2 waits for the return to it.
   */
  public final int rotation;
  public AssistantRotationHandler listener;
  public AssistantOverlay overlay;
  public int step;

  public AssistantFlow(MainActivity context) {
    this.context = context;

    this.rotation =  ((WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation();

    overlay = new AssistantOverlay(this, context, rotation);
    listener = new AssistantRotationHandler(this, context);
    listener.tolerance = 30;
  }

  public final void cancel() {
    String message = context.getString(R.string.position_assistant_cancelToast);
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    // Because of this cast, cancel works only when this object is a CustomPositionAssistant.
    PositionSettings.CustomPositionAssistant assistant = (PositionSettings.CustomPositionAssistant) this;
    assistant.step = 0;
    if (assistant.overlay.view != null && assistant.overlay.view.getParent() != null) {
      assistant.overlay.windowManager.removeView(assistant.overlay.view);
    }

    if (assistant.overlay.view != null && assistant.overlay.view.getParent() != null) {
      assistant.overlay.windowManager.removeView(assistant.overlay.view);
    }

    assistant.finish();
    // Restores the spinner to the last saved index, both in preferences and on screen.
    Prefs.putInt2(assistant.owner.activity.savedPositionIndex, assistant.owner.activity, "positionSpinner");
    assistant.owner.activity.positionSpinner.setSelection(assistant.owner.activity.savedPositionIndex);
  }
}
