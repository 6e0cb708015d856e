/*
 * Tracks which app is in the foreground by watching window-state changes and recording its package
 * and class in Prefs under "currentApp" and "currentClass". When the package changes and the
 * filter feature is active, it broadcasts the new package through ServiceStatusReceiver.
 * onServiceConnected limits delivery to window-state events, and onDestroy clears both keys so
 * readers fall back to their own defaults.
 */
package com.solreno.dynamicrotation.filter;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import logging.AppLogger;

import settings.ui.Prefs;

import servicestatus.ServiceStatusReceiver;

public class AppChangeDetectorService extends AccessibilityService {

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.getPackageName() != null && event.getClassName() != null) {
                ComponentName componentName = new ComponentName(
                    event.getPackageName().toString(),
                    event.getClassName().toString()
                );

                // A window whose class is not an activity registered by that package, such as a
                // dialog or a plain view, makes getActivityInfo throw NameNotFoundException;
                // activityInfo then stays null and the event is ignored.
                ActivityInfo activityInfo = null;
                try {
                    activityInfo = getPackageManager().getActivityInfo(componentName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                boolean isActivity = activityInfo != null;
                if (isActivity) {
                    String packageName = componentName.getPackageName();
                    // Only a change of package counts, so moving between two activities of the
                    // same app leaves "currentClass" as it was. With nothing stored, the default
                    // "accesibility_disabled" differs from any real package, so the first activity
                    // seen is always recorded.
                    if (!packageName.equals(Prefs.getString2(this, "currentApp", "accesibility_disabled"))) {
                        String className = componentName.getClassName();
                        Prefs.putString2(this, "currentApp", packageName);
                        Prefs.putString2(this, "currentClass", className);

                        // Prefs are updated whether or not the filter is active; only the
                        // broadcast depends on it.
                        boolean isFilterActive = Prefs.isFilterActive(getApplicationContext());
                        AppLogger.log("CurrentApp has changed. Package %s, Class %s, isFilterFeatureActive = %b", packageName, className, isFilterActive);
                        if (isFilterActive) {
                            ServiceStatusReceiver.broadcastAppChange(getApplicationContext(), packageName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onDestroy() {
        // After removal, the tile's onStartListening reads "accesibility_disabled" and its onClick
        // reads "", which toggles no list.
        Prefs.remove2(this, "currentApp");
        Prefs.remove2(this, "currentClass");
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // Replaces the service's configuration when it connects, so only TYPE_WINDOW_STATE_CHANGED
        // events reach onAccessibilityEvent.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(info);
    }
}
