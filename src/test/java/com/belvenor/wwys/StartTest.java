/*
 * Starts the main screen as a launcher would, waits for the app's edition check to reach the test
 * server, and prints what resulted: application class, activity, the WebView's loaded URL, the
 * PingShopping bridge, the server's request log, any showing dialog and the latest toast. It then
 * asserts the application type, the start URL's prefix and that the bridge is registered.
 */
package com.belvenor.wwys;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app starts as a phone starts it and says what its screen shows.
 */
public class StartTest extends ShopTest {

    @Test
    public void startLoadsTheShopWithItsBridgeAndChecksTheEdition() throws Exception {
        Main1Activity activity = startMain();
        WebView webView = webView(activity);
        // Waiting for this request lets the printed request log, and any dialog the check brings
        // up, settle first.
        await(() -> server.requests.contains("POST /api/edition {edition=208}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("bridge PingShopping: " + shadowOf(webView).getJavascriptInterface("PingShopping"));
        System.out.println("server asked: " + server.requests);
        // A dialog that was made and then dismissed prints as none.
        System.out.println("dialog: " + (dialog == null || !dialog.isShowing() ? "none" : dialog));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example/?mr="));
        assertNotNull(shadowOf(webView).getJavascriptInterface("PingShopping"));
    }
}
