/*
 * Launches intents through the Context it is given: OpenUrl views a parsed URI and ShareLinkApp
 * sends plain text through a system chooser. Both go through start, which turns any launch
 * exception into a short toast instead of letting it reach the caller.
 */
package com.zaldanor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens links in a browser and shares text with other apps.
 */
public class ShareData {

    Context context;

    public ShareData(Context context) {
        this.context = context;
    }

    public void OpenUrl(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void ShareLinkApp(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's heading to the system.
        start(Intent.createChooser(intent, null));
    }

    void start(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, "No app was found to open this", Toast.LENGTH_SHORT).show();
        }
    }
}
