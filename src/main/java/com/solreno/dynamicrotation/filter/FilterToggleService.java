/*
 * Moves a package between the blacklist and the whitelist, both stored in Prefs as strings that
 * AppListUtils parses. Either onHandleIntent, using the "packageName" extra, or a direct call as
 * from the tile reaches toggleApp. With the filter active, it edits the lists and broadcasts the
 * package. With the filter inactive, it closes system dialogs and opens MainActivity with the
 * action "promptFilterEnable".
 */
package com.solreno.dynamicrotation.filter;

import lists.AppListUtils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solreno.dynamicrotation.settings.MainActivity;

import logging.AppLogger;

import java.util.ArrayList;

import settings.ui.Prefs;

import servicestatus.ServiceStatusReceiver;

public class FilterToggleService extends IntentService {

    public FilterToggleService() {
        super("FilterToggleService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {

        String packageName = intent.getStringExtra("packageName");
        toggleApp(getApplicationContext(), packageName);
    }

    public static void toggleApp(Context context, String packageName) {

        boolean filterEnabled = Prefs.isFilterActive(context);
        if (filterEnabled) {
            // An empty name skips both lists but still reaches the broadcast below.
            if (!packageName.equals("")) {
                if (AppListUtils.isBlacklisted(context, packageName)) {

                    if (AppListUtils.isBlacklisted(context, packageName)) {
                        // Moves the package from the blacklist to the whitelist. For example, with
                        // blacklist ["a","b"], toggling "a" leaves ["b"] and adds "a" to the
                        // whitelist unless it is already there.
                        ArrayList<String> blacklist = AppListUtils.parseAppList(Prefs.getString2(context, "blacklist", "[]"));
                        blacklist.remove(packageName);
                        AppListUtils.saveBlacklist(context, blacklist);

                        ArrayList<String> whitelist = AppListUtils.parseAppList(Prefs.getString2(context,"whitelist","[]"));
                        if (!whitelist.contains(packageName)) {
                            whitelist.add(packageName);
                            AppListUtils.saveWhitelist(context, whitelist);
                        }
                    }
                }

                else if (!AppListUtils.isBlacklisted(context, packageName)) {

                    // The reverse move: the whitelist is always saved, even when the package was
                    // not in it, and the blacklist gains the package only if absent.
                    ArrayList<String> whitelist = AppListUtils.parseAppList(Prefs.getString2(context, "whitelist", "[]"));
                    whitelist.remove(packageName);
                    AppListUtils.saveWhitelist(context, whitelist);

                    ArrayList<String> blacklist = AppListUtils.parseAppList(Prefs.getString2(context,"blacklist","[]"));
                    if (!blacklist.contains(packageName)) {
                        blacklist.add(packageName);
                        AppListUtils.saveBlacklist(context, blacklist);
                    }
                }
            }

            // Sent after the saves, so receivers that re-query isBlacklisted, as the tile and
            // FilterActivity do, see the new lists.
            ServiceStatusReceiver.broadcastAppChange(context, packageName);
        }
        else {

            // Collapses open system panels such as Quick Settings, so the activity started below
            // is visible.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);

            Intent invokeFilterDialog = new Intent();
            invokeFilterDialog.setClass(context, MainActivity.class);
            // Required here because the context may be a service or the application rather than an
            // activity.
            invokeFilterDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            invokeFilterDialog.setAction("promptFilterEnable");
            AppLogger.log("onHandleIntent: starting activity");
            context.startActivity(invokeFilterDialog);
        }
    }
}
