package lists;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import settings.ui.Prefs;

/**
 * The blacklist and whitelist are JSON arrays of package names in prefs "blacklist" and
 * "whitelist". In whitelist mode ("isWhitelist", the default) every app passes except the
 * blacklisted ones; otherwise only the whitelisted ones pass.
 */
public final class AppListUtils {

    public static boolean isBlacklisted(Context context, String packageName) {
        if (Prefs.getBoolean2(context, "isWhitelist", true)) {
            return parseAppList(Prefs.getString2(context, "blacklist", "[]")).contains(packageName);
        }
        return !parseAppList(Prefs.getString2(context, "whitelist", "[]")).contains(packageName);
    }

    /**
     * Stored JSON that does not parse counts as an empty list.
     */
    public static ArrayList<String> parseAppList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public static void saveBlacklist(Context context, ArrayList<String> blacklist) {
        Prefs.putString2(context, "blacklist", new JSONArray(blacklist).toString());
    }

    public static void saveWhitelist(Context context, ArrayList<String> whitelist) {
        Prefs.putString2(context, "whitelist", new JSONArray(whitelist).toString());
    }
}
