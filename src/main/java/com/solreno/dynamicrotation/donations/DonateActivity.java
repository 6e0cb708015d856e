package com.solreno.dynamicrotation.donations;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solreno.dynamicrotation.R;

/**
 * Tells how to donate; the link in the text opens outside the app. There is no in-app payment.
 */
public class DonateActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        TextView text = findViewById(R.id.donate_text);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onDonateClose(View v) {
        finish();
    }
}
