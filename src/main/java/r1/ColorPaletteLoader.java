package r1;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;

/**
 * Builds a palette from the wallpaper. Without a readable wallpaper the palette has no swatches,
 * so callers fall back to the defaults.
 */
public class ColorPaletteLoader {
    public final Palette palette;
    public final int defaultPrimary = 0xB3000000;
    public final int defaultSecondary = 0xB3FFFFFF;

    public ColorPaletteLoader(Context context) {
        Drawable wallpaper = null;
        try {
            wallpaper = WallpaperManager.getInstance(context).getDrawable();
        } catch (SecurityException e) {
            // Reading the wallpaper needs the storage permission.
        }
        if (wallpaper == null) {
            palette = Palette.from(new ArrayList<Palette.Swatch>());
        } else if (wallpaper instanceof BitmapDrawable) {
            palette = Palette.from(((BitmapDrawable) wallpaper).getBitmap()).generate();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(wallpaper.getIntrinsicWidth(), 1),
                    Math.max(wallpaper.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            wallpaper.draw(new Canvas(bitmap));
            palette = Palette.from(bitmap).generate();
        }
    }
}
