package android.app.wallpaper;

/** Stands in for the Android 16 class that Robolectric's wallpaper shadow names; SDK 35 lacks it. */
public final class WallpaperDescription {
}
