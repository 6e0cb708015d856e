package r1;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;

import androidx.palette.graphics.Palette;

import java.io.IOException;

/**
 * Builds a palette from the wallpaper image. Without a readable wallpaper the palette has no
 * swatches, so callers fall back to the defaults.
 */
public class ColorPaletteLoader {
    public final Palette palette;
    public final int defaultPrimary = 0xB3000000;
    public final int defaultSecondary = 0xB3FFFFFF;

    public ColorPaletteLoader(Context context) {
        Bitmap wallpaper = null;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            // The drawable also covers the built-in wallpaper; without it, the image file that was set.
            Drawable drawable = manager.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                wallpaper = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try (ParcelFileDescriptor file = manager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
                    if (file != null) {
                        wallpaper = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
                    }
                }
            }
        } catch (SecurityException | IOException e) {
            // Reading the wallpaper needs the storage permission.
        }
        // A blank bitmap gives a palette without swatches; Palette.from rejects an empty list.
        palette = Palette.from(wallpaper != null ? wallpaper : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).generate();
    }
}
