package com.belderix.iydcore.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens an app link (the extra "url", an iyd: link; "ref" names the screen that asked) in the
 * screen of this app that takes it, then closes.
 */
public class HanlerSpecialUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Only screens of this app are offered the link; no outside app takes it.
            intent.setPackage(getPackageName());
            intent.putExtra("ref", getIntent().getStringExtra("ref"));
            // With no screen to take the link nothing starts, so startActivity never meets an
            // unknown link.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        // Closes in every case, taken or not.
        finish();
    }
}
