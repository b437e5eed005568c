/*
 * Shows the bundled HTML manual in a WebView inside a window that fills the screen width and wraps
 * its height. The page can call the two injected JavaScript objects, "back" to step back through
 * its own history and "exit" to close the activity. The hardware back key also walks the WebView
 * history before it finishes the activity. Each resume reports a screen view to Google Analytics.
 */
package com.sytetor.zenrador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressLint("SetJavaScriptEnabled")
public class HelpManualActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_manual_dialog);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        webView = (WebView)findViewById(R.id.help_dialog_webview);
        // Zero is a fully transparent ARGB colour, so whatever lies behind the WebView shows
        // through the page.
        webView.setBackgroundColor(0);

        // Enable JavaScript and expose the back and exit handlers to the page
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new BackJsObject(), "back");
        webView.addJavascriptInterface(new ExitJsObject(), "exit");

        webView.loadData("", "text/html", null);
        webView.loadUrl("file:///android_asset/manual/manual.html");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Google Analytics
        Tracker tracker = ((ZenraDorFreeApplication)getApplication()).getTracker();
        // The name is the Class toString, e.g. "class
        // com.sytetor.zenrador.HelpManualActivity".
        tracker.setScreenName(getClass().toString());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first pops the WebView history, and the activity closes only when no page is
            // left to return to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    private class BackJsObject {

        @JavascriptInterface()
        public void performClick() {

            // Methods exposed through addJavascriptInterface run on a WebView background thread,
            // but the WebView must be used on the UI thread, so the history step is posted there.
            HelpManualActivity.this.runOnUiThread(new Runnable() {

                public void run() {

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }
    }

    private class ExitJsObject {

        @JavascriptInterface()
        public void performClick() {
            finish();
        }
    }
}
