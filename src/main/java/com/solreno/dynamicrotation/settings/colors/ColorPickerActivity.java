/*
 * Shows a full-window color picker for two colors, a main color and a background color, read from
 * Prefs with defaults. The wheel and its opacity, saturation and value bars all call the same
 * pair: updatePreview tints the "new" preview of the selected target, and storePickedColor copies
 * the picker color into currentMainColor or currentBgColor, chosen by mainSelected. The radio
 * group switches targets by saving the picker color first, then loading the other target's working
 * color into the picker. Only the OK button writes both working colors back to Prefs.
 */
package com.solreno.dynamicrotation.settings.colors;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solreno.dynamicrotation.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import settings.ui.Prefs;

public class ColorPickerActivity extends AppCompatActivity {

	public ConstraintLayout popupLayout;
	public AppCompatImageView newFgPreview;
	public AppCompatImageView newBgPreview;
	public ColorPicker colorPicker;
	/**
	 * Colors read at start; they tint the "old" previews and set the picker's old center color,
	 * and are never changed afterwards.
	 */
	public int originalMainColor;
	public int originalBgColor;
	/**
	 * Working copies that storePickedColor updates; OK saves these.
	 */
	public int currentMainColor;
	public int currentBgColor;
	/**
	 * True means the picker edits currentMainColor, false means currentBgColor.
	 */
	public boolean mainSelected = true;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

		// Defaults are partially opaque white and black, with alpha 0xB3 (179 of 255).
		originalBgColor = Prefs.getInt2(0xB3FFFFFF, this, "colorBG");
		originalMainColor = Prefs.getInt2(0xB3000000, this, "colorMain");
		// The working colors start equal to the originals, so pressing OK with no edits saves the
		// same values.
		currentBgColor = Prefs.getInt2(0xB3FFFFFF, this, "colorBG");
		currentMainColor = Prefs.getInt2(0xB3000000, this, "colorMain");
		newBgPreview = findViewById(R.id.buttonPreviewNewBg);
		newFgPreview = findViewById(R.id.buttonPreviewNewFg);
		ImageView oldBgPreview = findViewById(R.id.buttonPreviewOldBg);
		ImageView oldFgPreview = findViewById(R.id.buttonPreviewOldFg);
		DrawableCompat.setTint(oldBgPreview.getDrawable(), originalBgColor);
		DrawableCompat.setTint(oldFgPreview.getDrawable(), originalMainColor);

		colorPicker = findViewById(R.id.picker);
		OpacityBar opacityBar = findViewById(R.id.opacitybar);
		SaturationBar saturationBar = findViewById(R.id.saturationbar);
		ValueBar valueBar = findViewById(R.id.valuebar);

		// The old center is hidden, but its color is still switched with the target below.
		colorPicker.setShowOldCenterColor(false);
		colorPicker.setOldCenterColor(originalMainColor);

		// Attach the bars to the picker and sync them with its current color.
		colorPicker.addOpacityBar(opacityBar);
		colorPicker.addSaturationBar(saturationBar);
		colorPicker.addValueBar(valueBar);

		// All four controls run the same two calls, so any change both retints the preview and
		// stores the color.
		colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				ColorPickerActivity.updatePreview(ColorPickerActivity.this);
				ColorPickerActivity.storePickedColor(ColorPickerActivity.this);
			}
		});

		opacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
			@Override
			public void onOpacityChanged(int opacity) {
				ColorPickerActivity.updatePreview(ColorPickerActivity.this);
				ColorPickerActivity.storePickedColor(ColorPickerActivity.this);
			}
		});

		valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
			@Override
			public void onValueChanged(int value) {
				ColorPickerActivity.updatePreview(ColorPickerActivity.this);
				ColorPickerActivity.storePickedColor(ColorPickerActivity.this);
			}
		});

		saturationBar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
			@Override
			public void onSaturationChanged(int saturation) {
				ColorPickerActivity.updatePreview(ColorPickerActivity.this);
				ColorPickerActivity.storePickedColor(ColorPickerActivity.this);
			}
		});

		popupLayout = findViewById(R.id.color_picker_popup);
		final ColorPickerActivity activity = ColorPickerActivity.this;
		// Setting the initial color waits for the first layout of popupLayout, and the listener
		// removes itself so later layout passes don't reset the picker.
		popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Remove it from the observers.
						popupLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						float[] hsv = new float[3];
						// colorToHSV drops alpha, so it is passed back to HSVToColor; for example
						// 0xB3000000 gives hsv (0, 0, 0) and rebuilds as 0xB3000000.
						Color.colorToHSV(originalMainColor, hsv);
						colorPicker.setColor(Color.HSVToColor(Color.alpha(originalMainColor), hsv));
						storePickedColor(activity);
						// Both new previews start out matching the old ones.
						DrawableCompat.setTint(newFgPreview.getDrawable(),
								originalMainColor);
						DrawableCompat.setTint(newBgPreview.getDrawable(),
								originalBgColor);
					}
				});

		RadioGroup rg = findViewById(R.id.radio_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				switch (checkedId) {
					case R.id.radio_background:
						// The color is stored before mainSelected flips, so it goes to the target
						// being left; flipping first would copy it onto the other target.
						storePickedColor(activity);
						mainSelected = false;
						colorPicker.setOldCenterColor(originalBgColor);
						float[] bgHsv = new float[3];
						Color.colorToHSV(currentBgColor, bgHsv);
						colorPicker.setColor(Color.HSVToColor(Color.alpha(currentBgColor), bgHsv));
						break;
					case R.id.radio_main:
						storePickedColor(activity);
						mainSelected = true;
						colorPicker.setOldCenterColor(originalMainColor);
						float[] mainHsv = new float[3];
						Color.colorToHSV(currentMainColor, mainHsv);
						colorPicker.setColor(Color.HSVToColor(Color.alpha(currentMainColor), mainHsv));
						break;
					// Any other checked id changes nothing.
					default:
				}
			}
		});

		TextView okButton = findViewById(R.id.okColorButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Both colors are current because every picker or bar change already stored into
				// the selected target.
				Prefs.putInt2(currentMainColor, ColorPickerActivity.this, "colorMain");
				Prefs.putInt2(currentBgColor, ColorPickerActivity.this, "colorBG");
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}

	/**
	 * Update the appropriate preview according to which
	 * radio button is selected. Main color is a default.
	 * Must be called when the color picker
	 * state changes.
	 */
	public static void updatePreview(final ColorPickerActivity a) {
		if (a.mainSelected) {
			DrawableCompat.setTint(a.newFgPreview.getDrawable(), a.colorPicker.getColor());
		} else {
			DrawableCompat.setTint(a.newBgPreview.getDrawable(), a.colorPicker.getColor());
		}
	}

	/**
	 * Saves the picked color as the current color of
	 * whichever target (main or background) is selected.
	 * Must be called just before the button gets switched
	 */
	public static void storePickedColor(final ColorPickerActivity a) {
		if (a.mainSelected) {
			a.currentMainColor = a.colorPicker.getColor();
		} else {
			a.currentBgColor = a.colorPicker.getColor();
		}
	}

	/**
	 * Dismisses without saving; Prefs stay unchanged and the working colors are dropped.
	 */
	public void onFrameClicked(final View view) {
		onBackPressed();
	}

	/**
	 * Same as a frame click: leaves without writing Prefs.
	 */
	public void onCancel(final View view) {
		onBackPressed();
	}
}
