/*
 * Moves the assistant forward on display rotation changes. Step 0 waits for a quarter turn and
 * picks the instruction for that side, and step 2 waits for the return to the start rotation. In
 * steps 1 and 3 the user is placing the button, so a rotation only brings up a warning toast.
 */
package overlay.button;

import android.widget.TextView;
import android.widget.Toast;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.button.TextViewSquareW;
import com.solreno.dynamicrotation.settings.MainActivity;

import orientation.RotationListener;

public final class AssistantRotationHandler extends RotationListener {
  public final AssistantFlow flow;
  
  public AssistantRotationHandler(AssistantFlow flow, MainActivity context) {
    super(context);
    this.flow = flow;
  }

  @Override
  public final void onRotationChanged(int newRotation, int previous) {
    switch (flow.step) {

      case 0: {
        // Only continue once the phone was turned by a quarter
        if (((newRotation + flow.rotation) % 2 != 0)) {
          flow.step = 1;
          // The 270 text is used when new minus start rotation is -1 or 3; for example, start 1
          // and new 0 gives -1. Any other odd difference picks the 90 text.
          flow.overlay.instructionText = (TextViewSquareW) flow.overlay.view.findViewById(newRotation - flow.rotation !=1 && newRotation - flow.rotation != -3 && (newRotation - flow.rotation == -1 || newRotation - flow.rotation == 3) ? R.id.firstInstruction270 : R.id.firstInstruction90);
          flow.overlay.instructionText.setText(R.string.position_assistant_instruction_1);
          ((TextView)flow.overlay.view.findViewById(R.id.assistantTitle)).setText("");
          ((TextView)flow.overlay.view.findViewById(R.id.assistantWelcome)).setText("");
          ((TextView)flow.overlay.view.findViewById(R.id.assistantWelcomeInstruction)).setText("");
          flow.overlay.showForRotation(newRotation);
        }
        break;
      }

      case 1: {
        Toast.makeText(flow.context, "Please keep your phone on the same side", Toast.LENGTH_LONG).show();
        break;
      }

      case 2: {
        // Only an exact return to the start rotation counts; a half turn away from it keeps step 2
        // waiting.
        if (newRotation == flow.rotation) {
          flow.step = 3;
          flow.overlay.instructionText.setText("");
          ((TextView)flow.overlay.view.findViewById(R.id.secondInstruction)).setText(R.string.position_assistant_instruction_2);
          flow.overlay.showForRotation(newRotation);
        }

        break;
      }

      case 3: {
        Toast.makeText(flow.context, "Please keep your phone on the same side", Toast.LENGTH_LONG).show();

        break;
      }
    }
  }
}
