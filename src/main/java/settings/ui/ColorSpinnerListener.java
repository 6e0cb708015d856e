/*
 * Reacts to a user choice in the colour spinner by storing the index and picking the colour
 * source. Index 0 applies a fixed pair of colours, index 1 loads theme colours once storage
 * reading is allowed, and index 2 opens the colour picker for a result. Only index 0 copies the
 * pending index into savedColorIndex here.
 */
package settings.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.solreno.dynamicrotation.settings.MainActivity;
import com.solreno.dynamicrotation.settings.colors.ColorPickerActivity;

import java.util.Arrays;

public final class ColorSpinnerListener extends UserSelectionListener {
    public final MainActivity activity;

    public ColorSpinnerListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onUserSelected(int i) {
        activity.pendingColorIndex = i;
        Prefs.putInt2(i, activity, "colorSpinner");

        switch (i) {
            case 0:
                activity.applyColors(new int[]{-1291845632, -1275068417});
                activity.savedColorIndex = activity.pendingColorIndex;
                break;
            case 1: {
                // Storage access is requested first if missing; colours load only when it is already granted
                boolean granted = true;
                // Runtime permissions exist only from API 23; below that granted stays true and
                // colours load at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    // A result other than 0 (PERMISSION_GRANTED) means storage reading is not yet
                    // allowed.
                    if (activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
                        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
                        for (int j = 0; j < permissions.length; j++) {
                            // The array is a one-element non-empty literal, so this check always
                            // passes.
                            if (TextUtils.isEmpty(permissions[j])) {
                                throw new IllegalArgumentException("Permission request for permissions "
                                        + Arrays.toString(permissions) + " must not contain null or empty values");
                            }
                        }
                        // Request code 10 is also the request code of the colour picker started in
                        // case 2.
                        ActivityCompat.requestPermissions(activity, permissions, 10);
                        granted = false;
                    }
                }
                if (granted)
                    activity.loadThemeColors();
                break;
            }
            case 2:
                activity.startActivityForResult(new Intent(activity,
                        ColorPickerActivity.class), 10);
        }
    }
}
