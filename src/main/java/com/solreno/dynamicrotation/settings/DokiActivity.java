/*
 * Fetches device-maker guidance as JSON from a configurable API base and shows its "bodyplain"
 * HTML in a WebView. The progress bar stays visible until DokiWebViewClient reports that the page
 * has finished, and a failed request instead shows the error text. The request is tagged with the
 * activity so that onStop can cancel it if it is still pending.
 */
package com.solreno.dynamicrotation.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solreno.dynamicrotation.R;

import settings.ui.Prefs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DokiActivity extends AppCompatActivity {
    public TextView errorText;
    public ProgressBar progressBar;
    public WebView webView;
    public RequestQueue rq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doki);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView = findViewById(R.id.dokiWebView);
        progressBar = findViewById(R.id.dokiProgressBar);
        errorText = findViewById(R.id.dokiError);

        // Get the page content for the correct manufacturer
        // Replace any spaces with dashes because they're not legal URL characters
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT).replace(" ", "-");
        String url = Prefs.getString2(this, "dokiApiBase", "https://dontkillmyapp.com") + "/api/v2/" + manufacturer + ".json";

        rq = Volley.newRequestQueue(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String output;
                        try {
                            output = response.getString("bodyplain");
                            // An empty body is treated like a missing key, so both cases fall back
                            // to the error HTML.
                            if (output.length() == 0) throw new JSONException("bodyplain is empty");
                            // override font sizes set by the page
                            output = "<style type=\"text/css\">html, body, p {font-size: 100% !important;} p.cleardiv {font-size: 0%;}</style>" + output;
                        } catch (JSONException e) {
                            output = "<h2>Error Retrieving Doki</h2><br><a href=\"https://dontkillmyapp.com/\">DontKillMyApp</a>";
                        }

                        // The base URL lets relative links in the fetched body resolve against
                        // that site.
                        webView.loadDataWithBaseURL("https://dontkillmyapp.com", output, "text/html", "utf-8", null);
                        webView.setWebViewClient(new DokiWebViewClient(DokiActivity.this));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the WebView is never loaded, so only the error
                // text replaces the spinner.
                errorText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        jsObjRequest.setTag(this);
        rq.add(jsObjRequest);
    }

    public void onDokiClose(View v) {
        onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers onStop running before onCreate has created the queue.
        if (rq!=null)rq.cancelAll(this);
    }
}
