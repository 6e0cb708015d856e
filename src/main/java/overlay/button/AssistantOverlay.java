/*
 * Gives the rotatable overlay a link back to its assistant flow, so tap handling can read and
 * advance the flow's step.
 */
package overlay.button;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class AssistantOverlay extends RotatableOverlay {

  public final AssistantFlow flow;

  public AssistantOverlay(AssistantFlow flow, MainActivity activity, int rotation) {
    super(activity, rotation);
    this.flow = flow;
  }
}
