/*
 * Shows the styled floating button in a system overlay window centered on the screen. showAt
 * places and sizes it from the saved position, then adds it if overlay permission is granted or
 * posts a notification otherwise, and schedules its removal. Taps and long presses go through
 * listeners to the onTap and onLongTap hooks, which subclasses override.
 */
package overlay.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.statechanges.PermissionHandler;

import java.util.Objects;

import app.notify.NotificationHelper;

public class LiveButton {
  public final Context context;

  public View view;
  public WindowManager.LayoutParams params;
  public final WindowManager windowManager;
  public AppCompatImageView button;
  public ButtonStyler styler;
  /**
   * Bound to the constructing thread's looper, which must exist; it runs the delayed removals.
   */
  public final Handler handler = new Handler();

  @SuppressLint("InflateParams")
  public LiveButton(Context context) {
    this.context = context;

    // Not focusable and not touch modal, so keys and touches outside the button reach the apps
    // beneath. The no-limits flag lets it sit past the screen edges.
    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

    // From Android 8 on, apps must use the application overlay type instead of the system alert
    // type.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    // With center gravity, params.x and params.y are offsets from the screen center, which matches
    // the saved positions.
    params.gravity = Gravity.CENTER;

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    final LayoutInflater layoutInflater =  (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    view = layoutInflater.inflate(R.layout.button_layout_live, new LinearLayout(context), false);
    button =  view.findViewById(R.id.toggle_button_live);
    button.setScaleType(ImageView.ScaleType.FIT_CENTER);

    //Behaviour: tap to dismiss
    button.setOnClickListener(new DismissClickListener(this));
    button.setOnLongClickListener(new LongPressListener(this));

    //Presentation
    styler = new ButtonStyler(context, button);
    styler.applyStyle();

	}

  public final void showAt(int timeout_ms, int rotation){
    ButtonPosition buttonPosition = styler.loadPosition(rotation);

    //Resize
    params.x = buttonPosition.x;
    params.y = buttonPosition.y;
    params.width = params.height = (int)buttonPosition.size;
    //Show
    if(PermissionHandler.getPermissionState(context) == 0) {
      // Skips adding when the view is already attached, since adding an attached view again
      // throws.
      if (view.getParent() == null) {
        windowManager.addView(view, params);
      }
    } else{
      NotificationHelper.showPermissionNotification(context, LiveButton.class.getSimpleName());
    }

    //Timeout
    // A removal still pending from an earlier call is dropped first.
    handler.removeCallbacksAndMessages(null);
    // A negative timeout keeps the button on screen until it is tapped.
    if(timeout_ms>-1) {
      handler.postDelayed(new RemoveViewRunnable(this), timeout_ms);
    }
  }

  // Hooks for subclasses
  public void onTap() {}
  public void onLongTap() {}
}
