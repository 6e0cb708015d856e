package settings.ui;

import overlay.button.AssistantFlow;

/**
 * Custom button position: the assistant that PositionSpinnerListener starts.
 */
public final class PositionSettings {

    /**
     * finish undoes what the assistant set up; cancel and the last tap call it.
     */
    public abstract static class CustomPositionAssistant extends AssistantFlow {
        public final PositionSpinnerListener owner;

        public CustomPositionAssistant(PositionSpinnerListener owner) {
            super(owner.activity);
            this.owner = owner;
        }

        public abstract void finish();
    }
}
