/*
 * Registers itself for activity lifecycle callbacks when the app is created and tracks the resumed
 * activity in a static field. Only resume and pause change that field; the other callbacks do
 * nothing.
 */
package com.solreno.dynamicrotation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the app's activity that is in front, or null; no permission notification is shown while
 * there is one.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on every resume, so after a switch between activities it holds the one that resumed
        // last.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on any pause, so between one activity's pause and the next one's resume the
        // field is null.
        currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
