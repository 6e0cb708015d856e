package sensitivity;

import android.content.Context;

import orientation.RotationListener;

/**
 * The overlay service's rotation listener. threshold is read from the sensitivity bar; sensitivity
 * holds the rotation reported last.
 */
public class SensitivityListener extends RotationListener {
    public int threshold;
    public int sensitivity;

    public SensitivityListener(Context context) {
        super(context);
    }

    public final void show() {
        start();
    }

    public final void hide() {
        stop();
    }

    @Override
    public final boolean isTurned(int distance) {
        return distance <= threshold;
    }

    @Override
    public final void onRotationChanged(int newRotation, int previous) {
        sensitivity = newRotation;
        onChanged(newRotation, previous);
    }

    public void onChanged(int newRotation, int lastRotation) {
    }
}
