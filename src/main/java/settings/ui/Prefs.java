/*
 * Static helpers over one private SharedPreferences file named after the app package. Writes use
 * apply, which updates memory at once and saves in the background. remove2 instead uses commit,
 * which blocks until saved and whose result is ignored. The int helpers take the value or default
 * first, unlike the others.
 */
package settings.ui;

import android.content.Context;

public final class Prefs {
    public static final Boolean booleanFalse = Boolean.FALSE;
    public static final Boolean booleanTrue = Boolean.TRUE;

    public static void remove2(Context context, String key) {
        context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().remove(key).commit();
    }

    /**
     * Prefers the lowercase autostart key when it is stored; otherwise it reads the capitalised
     * Autostart key and defaults to false. For example, with only Autostart=true stored, it
     * returns true.
     */
    public static boolean isAutostartEnabled(Context context) {
        if (context.getSharedPreferences("com.solreno.dynamicrotation", 0).contains("autostart"))
            return getBoolean2(context, "autostart", false);
        return getBoolean2(context, "Autostart", false);
    }

    public static boolean isFilterActive(Context context) {
        // Boolean.FALSE is unboxed to the primitive default.
        return getBoolean2(context, "filterActive", booleanFalse);
    }

    /**
     * Returns a boxed Boolean, which callers unbox when testing it.
     */
    public static Boolean getBoolean2(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("com.solreno.dynamicrotation", 0).getBoolean(key, defValue);
    }

    public static int getInt2(int defValue, Context context, String key) {
        return context.getSharedPreferences("com.solreno.dynamicrotation", 0).getInt(key, defValue);
    }

    public static String getString2(Context context, String key, String defValue) {
        return context.getSharedPreferences("com.solreno.dynamicrotation", 0).getString(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putBoolean(key, value).apply();
    }

    public static void putInt2(int value, Context context, String key) {
        context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putInt(key, value).apply();
    }

    public static void putString2(Context context, String key, String value) {
        context.getSharedPreferences("com.solreno.dynamicrotation", 0).edit().putString(key, value).apply();
    }
}
