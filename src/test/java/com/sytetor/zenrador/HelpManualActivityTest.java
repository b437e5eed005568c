/*
 * Opens the manual activity with an explicit Intent and checks its WebView page and the two
 * JavaScript bridges that the page's buttons call. The back bridge steps the WebView back while it
 * has history, and the exit bridge finishes the activity.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/** The offline manual: started by Intent, it shows the asset page whose buttons call the two bridges. */
@RunWith(RobolectricTestRunner.class)
public class HelpManualActivityTest {

    @Test
    public void showsTheManualAndItsButtonsStepBackAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HelpManualActivity.class);
        // The Intent resolves only if the activity is declared in the manifest.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        HelpManualActivity manual = Robolectric.buildActivity(HelpManualActivity.class, intent).setup().get();

        ShadowWebView page = shadowOf((WebView) manual.findViewById(R.id.help_dialog_webview));
        assertEquals("file:///android_asset/manual/manual.html", page.getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("manual/manual.html")) {
            String html = new Scanner(in).useDelimiter("\\A").next();
            // The page's buttons call performClick on the objects registered under these two
            // names.
            assertTrue(html.contains("back.performClick()") && html.contains("exit.performClick()"));
        }

        // With history available, back is expected to step the page back and not close the
        // activity.
        page.setCanGoBack(true);
        Object back = page.getJavascriptInterface("back");
        // Called by reflection because only the registered object is at hand, not its type.
        back.getClass().getMethod("performClick").invoke(back);
        // Runs the work the back call posts to the main looper before goBack calls are counted.
        shadowOf(manual.getMainLooper()).idle();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(manual.isFinishing());

        Object exit = page.getJavascriptInterface("exit");
        exit.getClass().getMethod("performClick").invoke(exit);
        assertTrue(manual.isFinishing());
    }
}
