package com.solreno.dynamicrotation.notifications;

import android.app.IntentService;
import android.content.Intent;

import settings.ui.Prefs;

//This class is responsible for updating the count of times the notification has been dismissed
public class DismissHandler extends IntentService {

    public DismissHandler() {
        super("DismissHandler");
    }

    @Override
    public final void onHandleIntent(Intent intent) {

        // Starts from 0 when nothing is stored. IntentService handles one intent at a time, so
        // increments from here never interleave.
        int dismissCount = Prefs.getInt2(0, getApplicationContext(),"permissionNotifDismissCount");
        dismissCount++;
        Prefs.putInt2(dismissCount, getApplicationContext(), "permissionNotifDismissCount");
    }
}
