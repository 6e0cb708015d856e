/*
 * Robolectric tests for the button's appearance settings. The shape spinner restyles the running
 * button's background, the colour spinner takes fixed colours or wallpaper colours after a storage
 * permission request, and the colour picker edits the main or background colour but stores them
 * only on OK. setUp launches MainActivity and starts the service through its status switch, so
 * each test has a live button to inspect. The helpers pick spinner items, answer the permission
 * request, draw views to check pixels, and touch the colour wheel and opacity bar.
 */
package com.solreno.dynamicrotation.settings;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import java.util.Arrays;

import com.google.android.material.color.MaterialColors;
import com.solreno.dynamicrotation.AppStart;
import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.overlayservice.OverlayService;
import com.solreno.dynamicrotation.settings.colors.ColorPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import app.ui.radio.MaterialRadioButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorsTest {
    private MainActivity activity;
    private OverlayService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppStart.reset();
        ShadowSettings.setCanDrawOverlays(true);
        activity = AppStart.<MainActivity>launch().get();
        activity.findViewById(R.id.status_switch).performClick();
        AppStart.runServices();
        service = AppStart.service();
        prefs = activity.getSharedPreferences("com.solreno.dynamicrotation", 0);
    }

    private void choose(Spinner spinner, int index) throws Exception {
        // A touch goes down on the spinner before the selection is set, so the choice arrives as
        // it would from a user.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(index);
        AppStart.runServices();
    }

    private void setColors(int main, int bg) {
        prefs.edit().putInt("colorMain", main).putInt("colorBG", bg).commit();
    }

    private void assertColors(int main, int bg) {
        assertEquals(main, prefs.getInt("colorMain", 0));
        assertEquals(bg, prefs.getInt("colorBG", 0));
    }

    /** The system answers the storage permission request of the colour spinner; no result is a cancelled request. */
    private void answer(int... grants) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The request's names are cut to the length of grants, so answer() with no arguments
        // delivers empty arrays, which stands for a cancelled request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 10, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", Arrays.copyOf(request.requestedPermissions, grants.length))
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
        AppStart.runServices();
    }

    /** True when the drawn view has a pixel of this colour. */
    private static boolean shows(View view, int color) {
        // ARGB_8888 pixels are 0xAARRGGBB ints, so they compare directly with colour constants.
        // Only exact matches count, so blended edge pixels are not found.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        for (int pixel : pixels) if (pixel == color) return true;
        return false;
    }

    /** A finger down, moved and up at this point of the view. */
    private static void touch(View view, float x, float y) {
        // All three events use the same point, so the move carries no displacement.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** A finger on the colour wheel's ring at this angle (0 is right, pi/2 down). */
    private static void wheel(View picker, double angle) {
        // The ring is taken as 20 px inside the view's edge. For a 400 px wide view, c is 200 and
        // r is 180, so angle 0 touches (380, 200).
        float c = picker.getWidth() / 2f, r = c - 20;
        touch(picker, (float) (c + r * Math.cos(angle)), (float) (c + r * Math.sin(angle)));
    }

    private static ColorPickerActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the picker is ready for touches.
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        AppStart.runServices();
        return picker;
    }

    @Test
    public void shapeSpinnerRestylesTheButton() throws Exception {
        choose(activity.shapeSpinner, 0);
        assertEquals(0, prefs.getInt("styleSpinner", 1));
        // Choosing a shape stores "styleSpinner" and confirms with a snackbar; the button's
        // background then comes from frame_round for item 0 and frame_rounded_corners for item 1.
        assertEquals(activity.getString(R.string.snackbar_shape),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(R.drawable.frame_round, shadowOf(service.controlListener.button.getBackground()).getCreatedFromResId());
        choose(activity.shapeSpinner, 1);
        assertEquals(R.drawable.frame_rounded_corners, shadowOf(service.controlListener.button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void colourSpinnerTakesFixedOrWallpaperColours() throws Exception {
        setColors(1, 2);
        choose(activity.colorSpinner, 0);
        // Item 0 stores fixed colours: black for the button and white behind it, both with alpha
        // 0xB3.
        assertColors(0xB3000000, 0xB3FFFFFF);
        assertEquals(activity.getString(R.string.snackbar_color),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        setColors(1, 2);
        choose(activity.colorSpinner, 1);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, activity.colorSpinner.getSelectedItemPosition());
        assertEquals(0, prefs.getInt("colorSpinner", -1));
        // A denied request sets the spinner and the stored choice back to item 0 and keeps the old
        // colours 1 and 2.
        assertColors(1, 2);
        choose(activity.colorSpinner, 1);
        answer();
        assertEquals(0, activity.colorSpinner.getSelectedItemPosition());

        // No wallpaper: the defaults.
        choose(activity.colorSpinner, 1);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, activity.colorSpinner.getSelectedItemPosition());
        // Granted, but with no wallpaper set, the fixed defaults are stored.
        assertColors(0xB3000000, 0xB3FFFFFF);

        // A dark red and a light red wallpaper: dark vibrant for the button, light vibrant behind it.
        int[] pixels = new int[200];
        // A 10 by 20 bitmap whose first 100 pixels, the top ten rows, are dark red and the rest
        // light red.
        for (int i = 0; i < 200; i++) pixels[i] = i < 100 ? 0xFF800000 : 0xFFF88080;
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(pixels, 10, 20, Bitmap.Config.ARGB_8888));
        choose(activity.colorSpinner, 1);
        answer(PackageManager.PERMISSION_GRANTED);
        assertColors(0xFF800000, 0xFFF88080);
        // The light red background is drawn on the button.
        assertTrue(shows(service.controlListener.button, 0xFFF88080));
    }

    @Test
    public void pickerEditsTheChosenColourAndStoresOnlyOnOk() throws Exception {
        setColors(0xFF0000FF, 0xFF00FF00);
        choose(activity.colorSpinner, 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Item 2 opens the picker for a result with request code 10; a cancelled result sets the
        // spinner and the stored choice back to item 0.
        assertEquals(10, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, activity.colorSpinner.getSelectedItemPosition());
        assertEquals(0, prefs.getInt("colorSpinner", 2));

        // The picker is built from the captured intent, because the started activity is only
        // recorded, not run.
        ColorPickerActivity picker = open(started.intent);
        MaterialRadioButton background = picker.findViewById(R.id.radio_background);
        // The background radio button's checked tint is the theme's colorControlActivated colour.
        assertEquals(MaterialColors.getColor(background, R.attr.colorControlActivated), CompoundButtonCompat.getButtonTintList(background)
                .getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        wheel(picker.colorPicker, 0);
        // Angle 0 on the wheel is pure red, and the new main colour preview draws it.
        assertEquals(0xFFFF0000, picker.currentMainColor);
        assertTrue(shows(picker.newFgPreview, 0xFFFF0000));
        View opacity = picker.findViewById(R.id.opacitybar);
        touch(opacity, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        int main = picker.colorPicker.getColor();
        // A touch in the middle of the opacity bar lowers the alpha but keeps the red RGB.
        assertEquals(0xFF0000, main & 0xFFFFFF);
        assertNotEquals(0xFF, Color.alpha(main));
        assertEquals(main, picker.currentMainColor);
        // After switching to the background radio, the wheel edits the background colour and
        // leaves the main one alone.
        background.performClick();
        wheel(picker.colorPicker, Math.PI / 2);
        int bg = picker.colorPicker.getColor();
        assertEquals(bg, picker.currentBgColor);
        assertNotEquals(0xFF00FF00, bg);
        assertTrue(shows(picker.newBgPreview, bg));
        picker.findViewById(R.id.okColorButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // OK ends with RESULT_OK and stores both edited colours.
        assertColors(main, bg);

        // Cancel, a tap on the frame and back store nothing.
        for (int way = 0; way < 3; way++) {
            picker = open(started.intent);
            wheel(picker.colorPicker, Math.PI);
            if (way == 0) picker.onCancel(null);
            else if (way == 1) picker.popupLayout.performClick();
            else picker.onBackPressed();
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
            assertColors(main, bg);
        }
    }
}
