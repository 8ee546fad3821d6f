/*
 * Drives the main screen from both sides of its WebView. page(activity, name, args) calls a
 * PingShopping bridge method as the web page would, and each test checks the effects through
 * Robolectric shadows: started intents, dialogs, toasts, the clipboard, the status bar, files,
 * broadcasts and logs. The WebView's own WebViewClient and WebChromeClient are called directly to
 * check link routing and the file picker. Tests that change process-wide state (a system property,
 * the security manager, a WebViewFactory static) restore it in finally blocks, so later tests
 * start from the defaults.
 */
package com.belvenor.wwys;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.Permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the page asks of the app through the PingShopping bridge, and the WebView's own clients.
 */
public class WebBridgeTest extends ShopTest {

    /**
     * Returns a dialog that is showing now and whose view with this id shows exactly this text,
     * taking the first in ShadowDialog's recorded order. Dismissed dialogs are skipped, so null
     * means no such dialog is showing.
     */
    private static Dialog shownWith(int id, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && view.getText().toString().equals(text)) return dialog;
        }
        return null;
    }

    @Test
    public void newerEditionAsksToUpdateAndDownloadsTheApk() throws Exception {
        // An edition of 209, above the 208 the app reports, is what brings up both update dialogs.
        // The finally clears the property so it cannot leak into other tests.
        System.setProperty("shop.edition", "209");
        try {
            Main1Activity activity = startMain();
            // Two dialogs must appear: one whose content reads 请更新版本, and the version checker's,
            // which shows 209.
            await(() -> shownWith(R.id.tv_content, "请更新版本") != null && shownWith(R.id.tvVersion, "209") != null);

            shownWith(R.id.tv_content, "请更新版本").findViewById(R.id.tv_confirm).performClick();
            assertEquals(Uri.parse(server.url() + "/app.apk"), shadowOf(activity).getNextStartedActivity().getData());

            Dialog version = shownWith(R.id.tvVersion, "209");
            // The checker's dialog can be cancelled and shows its cancel button. Committing
            // replaces it with a progress dialog that holds the pb bar.
            assertTrue(shadowOf(version).isCancelable());
            assertEquals(View.VISIBLE, version.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());
            version.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing() && progress.findViewById(R.id.pb) != null);
            File[] apk = new File[1];
            // The && looks for the file only after the progress dialog has closed. The lambda
            // stores the first .apk in the cache directory in apk[0], because a lambda may set an
            // element of a captured array but not a local variable.
            await(() -> !progress.isShowing() && (apk[0] = activity.getCacheDir().listFiles((d, n) -> n.endsWith(".apk"))[0]) != null);
            // The saved file must hold all 256 × 1024 = 262144 bytes, so a cut-off download fails
            // here.
            assertEquals(256 * 1024, apk[0].length());
        } finally {
            System.clearProperty("shop.edition");
        }
    }

    @Test
    public void checkingTheVersionWithNothingNewerSaysSo() throws Exception {
        Main1Activity activity = startMain();
        // The start-up edition check is awaited first, so a toast or dialog it causes is not taken
        // for the answer to tapCheckVer.
        await(() -> server.requests.contains("POST /api/edition {edition=208}"));
        page(activity, "tapCheckVer");
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shownWith(R.id.tv_content, "请更新版本"));
    }

    @Test
    public void barColourFollowsThePageAndMovesTheWebViewBelowTheBar() throws Exception {
        Main1Activity activity = startMain();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView(activity).getLayoutParams();
        // Each name is paired by index with the colour it should give. unknown pairs with
        // colorUser, the colour a name the app does not know falls back to.
        String[] names = {"colorCulture", "colorWallet", "colorTeam", "colorWhite", "colorUser", "unknown"};
        int[] colours = {R.color.colorCulture, R.color.colorWallet, R.color.colorTeam, R.color.colorWhite, R.color.colorUser, R.color.colorUser};
        assertTrue(activity.pdheight > 0);
        for (int i = 0; i < names.length; i++) {
            page(activity, "setBarColor", names[i]);
            assertEquals(names[i], activity.getColor(colours[i]), activity.getWindow().getStatusBarColor());
            assertEquals(activity.pdheight, params.topMargin);
            // Only colorWhite turns on SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark status
            // icons; every other name leaves it off.
            boolean darkIcons = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
            assertEquals(names[i].equals("colorWhite"), darkIcons);
        }
        // colorHome is the exception: the WebView goes back to the top, and the bar colour is 0,
        // which is fully transparent in ARGB.
        page(activity, "setBarColor", "colorHome");
        assertEquals(0, params.topMargin);
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        Main1Activity activity = startMain();
        page(activity, "tapCopy", "邀请码 A1B2");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a fake activity in packageName that answers ACTION_VIEW for this exact link, so
     * the package manager resolves the link to it.
     */
    private static void browser(String link, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    @Test
    public void openUrlUsesTheDefaultBrowserOrElseTheSystemOne() throws Exception {
        Main1Activity activity = startMain();
        browser("https://news.example/a", "com.example.browser");
        page(activity, "tapOpenUrl", "https://news.example/a");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://news.example/a"), opened.getData());
        // With a real browser as the handler, the intent goes out without a component, and the
        // system picks the app.
        assertNull(opened.getComponent());

        // The package android is what the system's chooser resolves as. While com.android.browser
        // is not installed, the app still sends a plain view intent.
        browser("https://news.example/b", "android");
        page(activity, "tapOpenUrl", "https://news.example/b");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://news.example/b"), opened.getData());
        assertNull(opened.getComponent());

        // Once the system browser's activity exists, a link whose handler is the android package
        // goes straight to its BrowserActivity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        page(activity, "tapOpenUrl", "https://news.example/b");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.browser.BrowserActivity", opened.getComponent().getClassName());
    }

    @Test
    public void saveImageStoresAJpegAndTellsTheGallery() throws Exception {
        Main1Activity activity = startMain();
        page(activity, "saveImage", "");
        assertEquals("图片链接为空", ShadowToast.getTextOfLatestToast());

        page(activity, "saveImage", server.url() + "/img/1.png");
        await(() -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The image is fetched from a .png link but saved under a .jpg name, as the single such
        // file in the root of external storage.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        Application app = RuntimeEnvironment.getApplication();
        // The first broadcast asks the media scanner to scan that very file, which is how the
        // gallery learns of it.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        page(activity, "saveImage", server.url() + "/img/none.png");
        await(() -> "图片保存失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quitEndsTheAppAndTheOthersOnlyLog() throws Exception {
        Main1Activity activity = startMain();
        // tapRegUid and openTeam only log: the user id under tag setUserId, and a vaule2 line
        // under tag zuoquan.
        page(activity, "tapRegUid", "u-42");
        page(activity, "openTeam", "https://team.example");
        assertEquals("u-42", ShadowLog.getLogsForTag("setUserId").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("zuoquan").stream().anyMatch(l -> l.msg.equals("vaule2")));

        SecurityManager previous = System.getSecurityManager();
        // This security manager lets every permission through, which also lets the finally put the
        // old manager back. It turns System.exit into a SecurityException carrying the status, so
        // the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            page(activity, "tapQuit");
            fail("the app did not end");
        } catch (InvocationTargetException e) {
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void backGoesBackInTheWebViewHistory() throws Exception {
        Main1Activity activity = startMain();
        WebView webView = webView(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        // Once the WebView can go back, the back key and a "back" string posted on the default
        // EventBus each call goBack once. That makes 2, because the first press, made without
        // history, called it none.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        EventBus.getDefault().post("back");
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void pickedFileGoesBackToThePage() throws Exception {
        Main1Activity activity = startMain();
        WebView webView = webView(activity);
        Uri[][] received = new Uri[1][];
        boolean opened = shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> received[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                });
        // true means the app took over the request and started a picker for a result, here a
        // GET_CONTENT intent.
        assertTrue(opened);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // FileChooserParams.parseResult asks WebViewFactory's provider for its statics, which
        // Robolectric does not supply. The fake provider is put in only around receiveResult and
        // reset to null in finally, so nothing else sees it.
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, deviceWebViewProvider());
        try {
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        } finally {
            provider.set(null, null);
        }
        assertArrayEquals(new Uri[]{picked}, received[0]);
    }

    /** What a device's WebView does with a picker's answer, which Robolectric's WebView lacks. */
    private static Object deviceWebViewProvider() throws Exception {
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // The statics proxy answers parseFileChooserResult only for RESULT_OK with an intent,
        // giving that intent's data as a one-element array. A cancel, a null intent and every
        // other method give null.
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (p, m, args) ->
                m.getName().equals("parseFileChooserResult") && (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[]{((Intent) args[1]).getData()} : null);
        Class<?> factory = Class.forName("android.webkit.WebViewFactoryProvider");
        // The provider proxy returns that statics object for getStatics and null for every other
        // call.
        return Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[]{factory},
                (p, m, args) -> m.getName().equals("getStatics") ? parser : null);
    }

    @Test
    public void ownLinksLoadForeignOnesOpenInTheBrowserAndOtherSchemesAreIgnored() throws Exception {
        Main1Activity activity = startMain();
        WebView webView = webView(activity);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String start = shadowOf(webView).getLastLoadedUrl();
        // A link with a non-web scheme is claimed (true) and dropped: nothing loads, and the start
        // URL stays the last one loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://webapp.example/goods/1"));
        assertEquals("https://webapp.example/goods/1", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        browser("https://news.example/a", "com.example.browser");
        // A foreign web link is claimed too, but it goes to the resolved browser as a view intent.
        // The WebView stays on its page and the activity keeps running.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/a"));
        assertEquals("https://webapp.example/goods/1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Uri.parse("https://news.example/a"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(activity.isFinishing());
    }
}
