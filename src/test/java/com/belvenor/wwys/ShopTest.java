package com.belvenor.wwys;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the shop stand-in server, which the app reaches through
 * the shop.host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ShopServer(0);
            server.start();
        }
        System.setProperty("shop.host", server.url());
    }

    /** Each test starts with a bus of its own, so no screen of an earlier test hears its events. */
    @After
    public void newBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds: requests answer on their own threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Main1Activity as the launcher starts it, for a user who has let it save files. */
    protected static Main1Activity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Main1Activity.class).setup().get();
    }

    protected static WebView webView(Main1Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** Calls a method of the PingShopping bridge, as the page does. */
    protected static void page(Main1Activity activity, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("PingShopping");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Saves an address for the user straight at the server, as an earlier visit would have. */
    protected static void savedAddress(String token, String name, String isDefault) throws Exception {
        String form = "real_name=" + URLEncoder.encode(name, "UTF-8") + "&phone=13800138000&detail=" + URLEncoder.encode("体育西路1号", "UTF-8")
                + "&is_default=" + isDefault + "&post_code=&address="
                + URLEncoder.encode("{\"province\":\"广东省\",\"city\":\"广州市\",\"district\":\"天河区\",\"city_id\":440100}", "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/address/edit").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":200"));
    }
}
