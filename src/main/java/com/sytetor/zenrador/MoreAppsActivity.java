/*
 * Shows one button that opens the address in R.string.more_apps_url with whatever handles
 * ACTION_VIEW, then closes this screen.
 */
package com.sytetor.zenrador;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Points to the maker's other apps on its web site.
 */
public class MoreAppsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        findViewById(R.id.moreAppsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
                // Finishing right after the hand-off means going back skips this screen.
                finish();
            }
        });
    }
}
