/*
 * Reads the saved button look and placement from preferences. loadPosition yields a size and an
 * offset from the screen center, and uses orientation-specific saved values only in custom mode.
 * applyStyle tints the icon and the chosen background shape, and sets elevation from the
 * background's opacity.
 */
package overlay.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solreno.dynamicrotation.R;

import java.util.Objects;

import settings.ui.Prefs;

public final class ButtonStyler {

  public final Context context;
  public AppCompatImageView buttonView;

	public ButtonStyler(Context context, AppCompatImageView buttonView) {
    this.context = context;
		this.buttonView = buttonView;
    applyStyle();
  }

  public final ButtonPosition loadPosition(final int rotation) {
    // Default size: 50 on the size bar gives 400. Outside custom mode the offset stays 0,0, which
    // is the screen center.
    float size = Prefs.getInt2(50, context, "sizeBar") * 8.0F;
    ButtonPosition buttonPosition = new ButtonPosition(size, 0, 0);
  
    // Load saved positions if any
    if (Prefs.getBoolean2(context,"custom", false)){
      // Rotations 0 and 180 share one saved set; 90 and 270 share the other.
      switch (rotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
          buttonPosition.x = Prefs.getInt2(0, context, "xPosition_0");
          buttonPosition.y = Prefs.getInt2(0, context, "yPosition_0");
          buttonPosition.size = context.getSharedPreferences("com.solreno.dynamicrotation", 0).getFloat("size_0", context.getResources().getDimension(R.dimen.default_edit_button_size));
          break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
          buttonPosition.x = Prefs.getInt2(0, context, "xPosition_90");
          buttonPosition.y = Prefs.getInt2(0, context, "yPosition_90");
          buttonPosition.size = context.getSharedPreferences("com.solreno.dynamicrotation", 0).getFloat("size_90", context.getResources().getDimension(R.dimen.default_edit_button_size));
          break;
      }

      //Adapt loaded position with current offset
      int offset =
          ((WindowManager)Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).
          getDefaultDisplay().
          getRotation();
      // Turns the saved offset by the gap between the requested and the current display rotation.
      // For example, rotation 0 with x 100, y 50 on a display at rotation 1 becomes x 50, y -100.
      buttonPosition.rotate(rotation,offset);
    }

    return buttonPosition;
  }

  public final void applyStyle() {
    final int shape = Prefs.getInt2(1, context, "styleSpinner");
    Drawable background = context.getResources().getDrawable(R.drawable.frame_round);
    
    // Shape 1, the default, gives rounded corners; 0 and any other value keep the round frame.
    switch (shape){
      case 0: background = context.getResources().getDrawable(R.drawable.frame_round); break;
      case 1: background = context.getResources().getDrawable(R.drawable.frame_rounded_corners); break;
    }

    final int styleBG = Prefs.getInt2(0xB3FFFFFF, context, "colorBG");
    final int styleButton = Prefs.getInt2(0xB3000000, context, "colorMain");

    final float elevation = context.getResources().getDimension(R.dimen.button_max_elevation);
    // The default background alpha is 0xB3, so it gets no shadow; only a fully opaque background
    // gets the maximum elevation.
    final float finalElevation = (Color.alpha(styleBG) < 255) ? 0 : elevation;
    buttonView.setElevation(finalElevation);

    Drawable buttonIcon = buttonView.getDrawable();
    DrawableCompat.setTint(buttonIcon, styleButton);
    
    background = DrawableCompat.wrap(background);
    DrawableCompat.setTint(background, styleBG);
    buttonView.setBackground(background);
  }
}
