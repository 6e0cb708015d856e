/*
 * Checks the overlay and write-settings permissions and opens the matching system Settings
 * screens. getPermissionState encodes which permissions are missing as 0 to 3. On API 23 and up it
 * cancels the permission notification when nothing is missing. onHandleIntent uses that code to
 * launch the screens or show a resolved toast. When started from the notification, it first
 * cancels the notification and sends ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.solreno.dynamicrotation.statechanges;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.solreno.dynamicrotation.R;

import app.notify.NotificationHelper;
import app.notify.ToastHelper;

/**
 * IntentService which triggers the appropriate Settings Activity
 * when the user taps on the Permission notification.
 */
public class PermissionHandler extends IntentService {

	public PermissionHandler() {
		super("PermissionHandler");
	}

	/**
	 * Returns 0 when both permissions are granted, 1 when only the overlay
	 * permission is missing, 2 when only the write-settings permission is
	 * missing and 3 when both are missing.
	 */
	public static int getPermissionState(final Context context) {
		// Below API 23 these permissions are granted at install, so the method falls through to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean overlayDenied = !Settings.canDrawOverlays(context);
			boolean writeDenied = !Settings.System.canWrite(context);
			if (overlayDenied && !writeDenied) {
				return 1;
			} else if (!overlayDenied && writeDenied) {
				return 2;
			} else if (overlayDenied) {
				return 3;
			}
			// Reached only when both permissions are granted.
			NotificationHelper.cancelPermissionNotification(context);
		}
		return 0;
	}

	@Override
	public final void onHandleIntent(final Intent intent) {
		if (intent.getBooleanExtra("intentFromNotification", false)) {
			NotificationHelper.cancelPermissionNotification(getApplicationContext());
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		int permission = getPermissionState(getApplicationContext());
		// Below API 23 the state is always 0, but no toast is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			switch (permission) {
				case 1:
					startSettingsActivity("android.settings.action.MANAGE_OVERLAY_PERMISSION");
					break;
				case 2:
					startSettingsActivity("android.settings.action.MANAGE_WRITE_SETTINGS");
					break;
				case 3:
					// Both screens are started in turn; if the first throws
					// ActivityNotFoundException, the second is skipped.
					startSettingsActivity("android.settings.action.MANAGE_OVERLAY_PERMISSION");
					startSettingsActivity("android.settings.action.MANAGE_WRITE_SETTINGS");
					break;
				case 0:
					ToastHelper.showToast(getApplicationContext(),
							R.string.permission_resolved);
					break;
				default:
					return;
			}
		} catch (ActivityNotFoundException e) {
			ToastHelper.showToast(getApplicationContext(),
					R.string.permission_dialog_error);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final void startSettingsActivity(final String action) {
		Intent settingsActivity = new Intent(action,
				Uri.parse("package:" + getApplicationContext().getPackageName()));
		// NEW_TASK is required because the activity is started from a service, not an activity.
		settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(settingsActivity);
	}
}
