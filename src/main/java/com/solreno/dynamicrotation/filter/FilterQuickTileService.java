/*
 * Quick Settings tile that shows whether the recorded foreground app is not blacklisted and
 * toggles it on tap. onStartListening sets the state from "currentApp" and registers a receiver
 * that re-checks the blacklist for each announced package. onStopListening unregisters that
 * receiver. A tap goes through FilterToggleService.toggleApp, whose broadcast reaches the receiver
 * and updates the tile.
 */
package com.solreno.dynamicrotation.filter;

import lists.AppListUtils;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import settings.ui.Prefs;

import servicestatus.ServiceStatusReceiver;

@TargetApi(Build.VERSION_CODES.N)
public class FilterQuickTileService extends TileService {

    public static final int tileIndex = 0;

    public ServiceStatusReceiver listener;

    public final void updateTileState(boolean sensorStat) {
        Tile tile = getQsTile();
        // Active means the package is not blacklisted; for example, a blacklisted package gives
        // STATE_INACTIVE.
        int newState = sensorStat ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        // getQsTile can return null outside listening; any exception is caught and leaves the tile
        // unchanged.
        try
        {
            tile.setState(newState);
            tile.updateTile();
        } catch (Exception e){}
    }

    @Override
    public final void onClick() {

        // With no recorded app, an empty name is passed on, which changes neither list.
        String packageName = Prefs.getString2(getApplicationContext(),"currentApp","");

        FilterToggleService.toggleApp(getApplicationContext(), packageName);
    }

    @Override
    public final void onStartListening() {
        // A new receiver is created on each call, replacing the reference held from any earlier
        // call.
        String packageName = Prefs.getString2(getApplicationContext(), "currentApp", "accesibility_disabled");
        boolean notBlacklisted = !AppListUtils.isBlacklisted(getApplicationContext(), packageName);
        updateTileState(notBlacklisted);

        listener = new ServiceStatusReceiver(this) {

            @Override
            public void onPackageChanged(String packageName) {
                boolean notBlacklisted = !AppListUtils.isBlacklisted(FilterQuickTileService.this.getApplicationContext(), packageName);
                updateTileState(notBlacklisted);
            }
        };
        listener.register();
    }

    @Override
    public final void onStopListening() {
        ServiceStatusReceiver listener = this.listener;
        if (listener != null) {
            listener.unregister();
        }
    }
}
