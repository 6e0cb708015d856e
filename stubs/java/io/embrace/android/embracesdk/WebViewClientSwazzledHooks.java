// Stand-in for the outside monitoring SDK's WebView hook (no registry serves it): the call passes
// straight through and records nothing.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
    }
}
