/*
 * Holds the paints, path and colour ramp for drawing a shadow. setShadowColor derives start,
 * middle and end colours from one base colour with alpha 68, 20 and 0 out of 255, and sets
 * shadowPaint to the start colour. For black this gives 0x44000000, 0x14000000 and 0.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowDrawer {
    public final Path shadowPath = new Path();

    public final Paint copyPaint;
    public final Paint blurPaint;
    public final Paint clearPaint = new Paint();
    public final Paint shadowPaint = new Paint();

    public int shadowEndColor;
    public int shadowMidColor;
    public int shadowStartColor;
    /**
     * These position and colour arrays are static, so every instance shares them.
     */
    public static final float[] shadowPositions = new float[]{0.0F, 0.5F, 1.0F};

    public static final float[] ambientPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    public static final int[] ambientColors = new int[4];
    public static final int[] shadowColors = new int[3];

    public ShadowDrawer() {
        setShadowColor(Color.BLACK);
        // Colour 0 is fully transparent black.
        clearPaint.setColor(0);

        blurPaint = new Paint(4);
        blurPaint.setStyle(Paint.Style.FILL);
        // The copy is made after the fill style is set, so copyPaint starts with the same flags
        // and style.
        this.copyPaint = new Paint(this.blurPaint);
    }

    public final void setShadowColor(int color) {
        shadowStartColor = ColorUtils.setAlphaComponent(color, 68);
        shadowMidColor = ColorUtils.setAlphaComponent(color, 20);
        shadowEndColor = ColorUtils.setAlphaComponent(color, 0);

        shadowPaint.setColor(shadowStartColor);
    }
}
