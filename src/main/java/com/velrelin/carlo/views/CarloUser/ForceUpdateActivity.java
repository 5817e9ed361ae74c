/*
 * The forced update screen. It shows the server's message when one is given. Its button opens the
 * store listing for this app's package, first in the store app and, if nothing handles that, on
 * the web.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelin.carlo.R;

/**
 * Shown when the server refuses this app version: it shows the server's "update_message" and
 * sends the user to the store listing.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        String message = getIntent().getStringExtra("update_message");
        // A missing or empty message leaves the layout's own text in place.
        if (message != null && !message.isEmpty()) {
            ((TextView) findViewById(R.id.tv_update_message)).setText(message);
        }
        findViewById(R.id.btn_update).setOnClickListener(v -> openStore());
    }

    private void openStore() {
        try {
            // The market: scheme opens the store app directly; getPackageName() picks this app's
            // listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            // The web address is used only when no activity handles market: links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
