package com.solreno.dynamicrotation.statusquicktile;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.solreno.dynamicrotation.overlayservice.OverlayService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import rotation.overlay.OverlayController;
import servicestatus.ServiceStatusBroadcastReceiver;
import servicestatus.ServiceStatusReceiver;

/**
 * Quicktile fetching {@code OverlayService.running} to update itself
 * and allowing the user to toggle {@code OverlayService}.
 */
@TargetApi(Build.VERSION_CODES.N)
public class StatusQuickTileService extends TileService {

	public static final int NO_FLAGS = 0;

	public ServiceStatusReceiver statusReceiver;

	public final void updateTileState(final boolean serviceRunning) {
		Tile tile = getQsTile();
		int newState;
		if (serviceRunning) {
			newState = Tile.STATE_ACTIVE;
		} else {
			newState = Tile.STATE_INACTIVE;
		}
		try {
			tile.setState(newState);
			tile.updateTile();
		} catch (Exception e) {
			// May be the case if the tile hasn't been added
			// to the quick panel yet; onStartListening
			// updates it once it is.
		}
	}

	@Override
	public final void onClick() {
		// The tile only asks OverlayController to switch. Its state follows later through the
		// service status broadcasts.
		OverlayController.updateMode(getApplicationContext(), 0, false);
	}

	@Override
	public final void onStartListening() {
		// Show the current state first, because the broadcasts report only later changes.
		updateTileState(OverlayService.running);
		// A new receiver is built on every start, and onStopListening unregisters it, so at most
		// one is registered at a time.
		statusReceiver = new ServiceStatusReceiver(this) {
			@Override
			public void onServiceStarted() {
				updateTileState(true);
			}

			@Override
			public void onServiceStopped() {
				updateTileState(false);
			}
		};
		// Listen for service status broadcasts sent locally.
		statusReceiver.receiver = new ServiceStatusBroadcastReceiver(statusReceiver);
		LocalBroadcastManager.getInstance(statusReceiver.context)
				.registerReceiver(statusReceiver.receiver, new IntentFilter("serviceStatusChanged"));
	}

	@Override
	public final void onStopListening() {
		// statusReceiver is null if listening never started. Clearing the receiver keeps a
		// repeated stop from unregistering twice.
		if (statusReceiver != null && statusReceiver.receiver != null) {
			LocalBroadcastManager.getInstance(statusReceiver.context)
					.unregisterReceiver(statusReceiver.receiver);
			statusReceiver.receiver = null;
		}
	}
}
