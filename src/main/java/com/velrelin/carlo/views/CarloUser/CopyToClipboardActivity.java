/*
 * A screen with no UI of its own. It copies the intent data string to the clipboard, confirms with
 * a toast and closes in the same onCreate.
 */
package com.velrelin.carlo.views.CarloUser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.velrelin.carlo.R;

/**
 * The "copy" entry of the invite share chooser: copies the shared message, which arrives as the
 * intent data (see InviteFragment.shareInvite), to the clipboard and closes at once.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // Without data nothing is copied and no toast appears; the activity still closes.
        if (data != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "Invite link" is only the clip's label; the copied text is the full data string.
            clipboard.setPrimaryClip(ClipData.newPlainText("Invite link", data.toString()));
            Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
        // finish runs on every path, so the activity never stays on screen.
        finish();
    }
}
