/*
 * Shows every launchable installed app with a selection flag that is true when the app is not
 * blacklisted, and lets the user select all, deselect all or swipe to reload. Each load runs in
 * LoadAppsTask. onPreExecute starts the spinner, unregisters the watcher and greys the buttons.
 * doInBackground builds and sorts the items off the main thread. onPostExecute swaps in a fresh
 * adapter and registers the watcher again. While registered, the watcher updates only the item
 * whose package was announced. onStop unregisters it.
 */
package com.solreno.dynamicrotation.filter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solreno.dynamicrotation.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import lists.AppListUtils;

import logging.AppLogger;

import applist.AppComparator;
import applist.AppItem;
import applist.AppListAdapter;

import settings.ui.Prefs;

import servicestatus.ServiceStatusReceiver;

public class FilterActivity extends Activity  implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by a new list on every load; it is the same list the current adapter was built
     * from.
     */
    public ArrayList<AppItem> apps;
    /**
     * Null until the first load finishes; a new instance replaces it on every load.
     */
    public AppListAdapter adapter;
    public RecyclerView recyclerView;

    public SwipeRefreshLayout swipeRefresh;
    public ServiceStatusReceiver watcher;

    public TextView selectAllButton, deselectAllButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1,-1);

        selectAllButton = findViewById(R.id.filterSelectAllButton);
        deselectAllButton = findViewById(R.id.filterDeselectAllButton);

        apps = new ArrayList<>();

        recyclerView = findViewById(R.id.filterRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources( R.color.colorPrimary,
                                              android.R.color.holo_green_dark,
                                              android.R.color.holo_orange_dark,
                                              android.R.color.holo_blue_dark);

        // Set up listener for app changes
        watcher = new ServiceStatusReceiver(getApplicationContext()) {
            @Override
            public void onPackageChanged(String packageName) {

                // Selection is re-read from the blacklist instead of flipped, so the item matches
                // the stored state even if several broadcasts arrive.
                boolean isSelected = !AppListUtils.isBlacklisted(FilterActivity.this.getApplicationContext(), packageName);

                AppListAdapter adapter = FilterActivity.this.adapter;
                // Scans every item, because items are matched by package name and no index is
                // kept.
                for (AppItem item : adapter.items) {
                    if (item.packageName.equals(packageName)) {
                        item.selected = isSelected;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };


        // Start loading items
        new LoadAppsTask().execute("Dummy");
    }

    // Reload the app list on swipe
    @Override
    public void onRefresh() {
        // The "Dummy" argument is never read by doInBackground.
        new LoadAppsTask().execute("Dummy");
    }

    @Override
    public final void onStop() {
        super.onStop();
        watcher.unregister();
    }

    public void onFilterActivityClose(View v) {
        onBackPressed();
    }

    public void onSelectAll(View v) {
        // execute() runs onPreExecute right away on this thread, so refreshing is already true
        // before any click can arrive. Passing this check therefore means at least one load has
        // finished and adapter is set.
        if (!swipeRefresh.isRefreshing()) {          // If not refreshing
            // Writes "isWhitelist" as true; onDeselectAll writes false.
            Prefs.putBoolean2(this, "isWhitelist", true);
            AppListAdapter adapter = this.adapter;
            Iterator<AppItem> iterator = adapter.items.iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = true;
            }
            adapter.refreshAll();
            // The reload rebuilds every item's selection from AppListUtils.isBlacklisted,
            // replacing the flags set just above once it completes.
            new LoadAppsTask().execute("Dummy");
            AppLogger.log("onRefresh: ");
        }
    }

    public void onDeselectAll(View v) {
        if (!swipeRefresh.isRefreshing()) {          // If not refreshing
            Prefs.putBoolean2(this, "isWhitelist", false);
            AppListAdapter adapter = this.adapter;
            Iterator<AppItem> iterator = adapter.items.iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }
            adapter.refreshAll();
            new LoadAppsTask().execute("Dummy");
            AppLogger.log("onRefresh: ");
        }
    }

    public final class LoadAppsTask extends AsyncTask {

        @Override
        public final void onPreExecute() {
            swipeRefresh.setRefreshing(true);
            // While the list is being rebuilt, no broadcast can change items of the adapter about
            // to be discarded. The new items read the blacklist themselves in doInBackground.
            watcher.unregister();
            // Grey out the buttons while loading
            selectAllButton.setTextColor(getResources().getColor(R.color.colorTextTertiary));
            deselectAllButton.setTextColor(getResources().getColor(R.color.colorTextTertiary));
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            Context applicationContext = FilterActivity.this.getApplicationContext();
            ArrayList<AppItem> appItems = new ArrayList<>();
            PackageManager packageManager = applicationContext.getPackageManager();
            // Only apps that can be launched are listed
            for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
                // Apps without a launch intent, such as most system components, are left out of
                // the list.
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                    AppItem item = new AppItem();
                    String packageName = info.packageName;
                    PackageManager labelPackageManager = applicationContext.getPackageManager();
                    String label;
                    try {
                        ApplicationInfo applicationInfo = labelPackageManager.getApplicationInfo(packageName, 0);
                        if (applicationInfo != null) {
                            label = labelPackageManager.getApplicationLabel(applicationInfo).toString();
                        } else {
                            // "Unknown" is used both when the info is null and when the package
                            // has gone since getInstalledApplications ran.
                            label = "Unknown";
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        label = "Unknown";
                    }
                    item.label = label;
                    String itemPackageName = item.packageName = info.packageName;
                    Drawable icon;
                    try {
                        icon = applicationContext.getPackageManager().getApplicationIcon(itemPackageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A package removed during the scan falls back to the bundled ic_stop
                        // drawable, so icon is never left unset by this path.
                        icon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_stop);
                    }
                    item.icon = icon;
                    item.selected = !AppListUtils.isBlacklisted(applicationContext, info.packageName);
                    appItems.add(item);
                }
            }
            // Sorting happens here on the background thread, so onPostExecute only has to bind the
            // ready list.
            Collections.sort(appItems, new AppComparator());
            return appItems;
        }

        @Override
        public final void onPostExecute(Object result) {
            ArrayList<AppItem> appItems = (ArrayList<AppItem>) result;
            swipeRefresh.setRefreshing(false);
            // Registering before the adapter is set is fine, because broadcasts arrive on this
            // same main thread after this method returns.
            // A screen that was left or destroyed during the load registers nothing, as onStop
            // has already unregistered.
            if (!isFinishing() && !isDestroyed()) {
                watcher.register();
            }
            // Restore the button colours
            selectAllButton.setTextColor(getResources().getColor(R.color.colorAccent));
            deselectAllButton.setTextColor(getResources().getColor(R.color.colorAccent));

            apps = appItems;
            // A new adapter is built instead of updating the old one, so items the watcher may
            // have held are dropped along with it.
            adapter = new AppListAdapter(getApplicationContext(), apps);
            recyclerView.setAdapter(adapter);
            // Replays the RecyclerView's layout animation for the newly bound rows.
            recyclerView.scheduleLayoutAnimation();
        }
    }
}
