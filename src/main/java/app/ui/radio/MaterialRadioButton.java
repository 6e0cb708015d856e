package app.ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.solreno.dynamicrotation.R;

import material.MaterialHelper;

import overlay.ThemeOverlayWrapper;

import resources.ColorResources;

import theme.StyledAttributes;

public final class MaterialRadioButton extends AppCompatRadioButton {
    public static final int[][] i;
    public boolean useMaterialThemeColors;
    public ColorStateList materialThemeColorsTintList;

    static {
        // Row order must match the colors array built in getMaterialThemeColorsTintList.
        // ColorStateList takes the first row that matches, so each row names both enabled and
        // checked to keep the four cases apart.
        i =
                new int[][]{
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
                };
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super runs, so the superclass reads attrs with the overlay
        // theme applied. getContext() below returns that wrapped context.
        super(ThemeOverlayWrapper.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);

        Context context2 = getContext();

        TypedArray attributes = StyledAttributes.obtain(context2, attrs, MaterialHelper.MATERIAL_RADIO_BUTTON, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // An explicit button tint from attribute 0 is applied here. onAttachedToWindow then sees a
        // non-null tint and keeps it instead of the theme colors.
        if (attributes.hasValue(0)) {
            compat.CompoundButtonTint.Api21.setButtonTintList(this, ColorResources.getColorStateList(context2, attributes, 0));
        }
        useMaterialThemeColors = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    /**
     * Built once and cached. Each color is layered over colorSurface: enabled+checked uses
     * colorControlActivated at full alpha, enabled+unchecked uses colorOnSurface at 0.54, and both
     * disabled states use it at 0.38.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColorsTintList == null) {
            int colorControlActivated = MaterialHelper.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialHelper.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialHelper.getColor(this, R.attr.colorSurface);

            int[][] states = i;
            int[] colors =
                    new int[]{
                            MaterialHelper.layer(1f, colorSurface, colorControlActivated),
                            MaterialHelper.layer(0.54f, colorSurface, colorOnSurface),
                            MaterialHelper.layer(0.38f, colorSurface, colorOnSurface),
                            MaterialHelper.layer(0.38f, colorSurface, colorOnSurface),
                    };
            materialThemeColorsTintList = new ColorStateList(states, colors);
        }
        return materialThemeColorsTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Theme colors apply only while no tint is set, so a tint set earlier is never overwritten
        // on attach.
        if (useMaterialThemeColors && compat.CompoundButtonTint.Api21.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            compat.CompoundButtonTint.Api21.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clears the tint entirely, including one that came from XML.
            compat.CompoundButtonTint.Api21.setButtonTintList(this, null);
        }
    }
}
