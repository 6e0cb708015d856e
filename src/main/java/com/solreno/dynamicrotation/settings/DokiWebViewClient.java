/*
 * Keeps link clicks inside the activity's WebView and, when a page finishes loading, hides the
 * activity's progress bar and shows the WebView. Page starts are passed to the Embrace SDK hook
 * before the default handling.
 */
package com.solreno.dynamicrotation.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

public final class DokiWebViewClient extends WebViewClient {
    public final DokiActivity activity;

    public DokiWebViewClient(DokiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the link in the same view and returns true so the system does not open another
        // app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs for every finished page, including the first one loaded from the fetched HTML.
        activity.progressBar.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
