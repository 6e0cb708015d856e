package appfilter;

import android.content.Context;

import lists.AppListUtils;

import settings.ui.Prefs;

/**
 * An app is filtered (gets no rotation button) while the filter is on and the app is blacklisted.
 */
public final class PackageFilter {

    public static boolean isFiltered(Context context, String packageName) {
        return Prefs.isFilterActive(context) && AppListUtils.isBlacklisted(context, packageName);
    }
}
