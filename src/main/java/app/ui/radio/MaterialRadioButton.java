/*
 * Radio button that can tint its button with colors derived from the current theme. The
 * constructor wraps the context in a theme overlay, applies any explicit buttonTint attribute and
 * reads useMaterialThemeColors. When the view is attached, the theme tint is applied only if that
 * flag is set and no tint exists yet, so an explicit tint wins. The theme tint list is built once
 * and cached.
 */
package app.ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.solreno.dynamicrotation.R;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.internal.ThemeEnforcement;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * The four state sets pair enabled with checked. ColorStateList picks the first matching row,
     * so this order must stay aligned with the colors array.
     */
    public static final int[][] i;
    public boolean useMaterialThemeColors;
    public ColorStateList materialThemeColorsTintList;

    static {
        i =
                new int[][]{
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
                };
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The overlay wrap happens inline because super must come first. getContext() afterwards
        // returns the wrapped context, so attributes resolve against the overlay.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);

        Context context2 = getContext();

        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // An explicit buttonTint attribute is applied here. onAttachedToWindow then sees a
        // non-null tint and keeps it instead of the theme colors.
        if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, attributes, R.styleable.MaterialRadioButton_buttonTint));
        }
        useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray is recycled only after every attribute has been read from it.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColorsTintList == null) {
            // The colors are read only on the first call. Because the list is cached, later theme
            // changes do not reach it.
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

            int[][] states = i;
            // Each color is blended over colorSurface. Enabled and checked uses
            // colorControlActivated at full strength; enabled and unchecked uses colorOnSurface at
            // 0.54; both disabled rows use colorOnSurface at 0.38.
            int[] colors =
                    new int[]{
                            MaterialColors.layer(colorSurface, colorControlActivated, 1f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.54f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.38f),
                            MaterialColors.layer(colorSurface, colorOnSurface, 0.38f),
                    };
            materialThemeColorsTintList = new ColorStateList(states, colors);
        }
        return materialThemeColorsTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check keeps a tint set in the constructor, or set before attach, instead of
        // overwriting it.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clearing to null lets a later call with true apply the theme list again, and lets
            // onAttachedToWindow do so as well.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
