package orientation;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.Objects;

/**
 * Tells, from the accelerometer, which display rotation the device is held in. A new rotation is
 * reported once the device is within tolerance degrees of its angle, and only when it differs from
 * the last one; the first comparison is against the display's rotation at start.
 */
public class RotationListener {
    public final Context context;
    public int tolerance;
    public int previous;
    public final OrientationEventListener orientationListener;

    public RotationListener(Context context) {
        this.context = context;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                onOrientation(degrees);
            }
        };
    }

    public final void start() {
        previous = ((WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation();
        orientationListener.enable();
    }

    public final void stop() {
        orientationListener.disable();
    }

    public final void onOrientation(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int quarter = ((degrees + 45) / 90) % 4;
        int distance = Math.abs(degrees - quarter * 90);
        distance = Math.min(distance, 360 - distance);
        // The display turns against the device: held at 90 degrees it shows ROTATION_270, at 270
        // degrees ROTATION_90.
        int rotation = (4 - quarter) % 4;
        if (rotation != previous && isTurned(distance)) {
            int last = previous;
            previous = rotation;
            onRotationChanged(rotation, last);
        }
    }

    public boolean isTurned(int distance) {
        return distance <= tolerance;
    }

    public void onRotationChanged(int newRotation, int previous) {
    }
}
