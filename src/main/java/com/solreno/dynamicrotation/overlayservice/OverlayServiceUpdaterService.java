/*
 * Reads a mode (default 0) and a show-button flag from each intent and passes both to
 * OverlayController.updateMode, running on IntentService's worker thread one intent at a time.
 */
package com.solreno.dynamicrotation.overlayservice;

import android.app.IntentService;
import android.content.Intent;

import rotation.overlay.OverlayController;

public class OverlayServiceUpdaterService extends IntentService {
    public OverlayServiceUpdaterService() {
        super("OverlayServiceUpdaterService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int mode = intent.getIntExtra("toggleServiceMode", 0);
        boolean showButton = intent.getBooleanExtra("toggleServiceShowButton", false);

        OverlayController.updateMode(getApplicationContext(), mode, showButton);
    }
}
