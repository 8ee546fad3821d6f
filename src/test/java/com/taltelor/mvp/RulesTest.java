/*
 * Runs a ShopServer for the whole class and checks that presenters report to an attached view as
 * loading, then hidden, then a success or an error message, sending their requests to the host
 * named by the shop.host property. It then checks, without the server, how ResponseParse turns
 * JSON text into maps and lists, and how DateUtils formats, parses and words relative times. The
 * default time zone is set to Asia/Shanghai so the fixed timestamps format alike on any machine.
 * Teardown stops the server, restores the zone and clears shop.host.
 */
package com.taltelor.mvp;

import com.belvenor.wwys.mvp.createorder.CreateOrderPresenter;
import com.belvenor.wwys.mvp.createorder.CreateOrderView;
import com.belvenor.wwys.mvp.update.UpdatePresenter;
import com.belvenor.wwys.mvp.update.UpdateView;
import com.belvenor.wwys.mvp.user.UserPresenter;
import com.belvenor.wwys.mvp.user.UserView;
import com.taltelor.mvp.utils.DateUtils;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the app rests on: how presenters read the server's answers, how answers are
 * parsed, and DateUtils.
 */
public class RulesTest {
    private static ShopServer server;
    private static TimeZone zone;

    @BeforeClass
    public static void start() throws Exception {
        server = new ShopServer(0);
        server.start();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
        TimeZone.setDefault(zone);
        System.clearProperty("shop.host");
    }

    /** What a screen is told, in order. */
    private static class Screen implements CreateOrderView, UpdateView, UserView {
        /**
         * Reports arrive on other threads while the test polls the size, so the list must be safe
         * to read and write concurrently.
         */
        final List<String> told = new CopyOnWriteArrayList<>();

        public void showLoading(String msg) { told.add("loading"); }
        public void showError(String msg) { told.add("error " + msg); }
        public void hideLoading() { told.add("hidden"); }
        public void createSuccess(ExtendMap<String, Object> data) { told.add("created " + data.getString("cartId")); }
        public void editionSuccess(ExtendMap<String, Object> data) { told.add("edition " + data.getInt("edition")); }
    }

    /**
     * Polls every 10 ms, 500 times at most (about 5 s), then demands the exact count, so a missing
     * or an extra report fails.
     */
    private static void await(Screen screen, int count) throws InterruptedException {
        for (int i = 0; i < 500 && screen.told.size() < count; i++) Thread.sleep(10);
        assertEquals(count, screen.told.size());
    }

    @Test
    public void presentersReportSuccessTheServersMessageOrTheFailure() throws Exception {
        System.setProperty("shop.host", server.url());
        Screen screen = new Screen();
        CreateOrderPresenter cart = new CreateOrderPresenter();
        cart.attachView(screen);
        cart.list("1", "1", "u", "1", "rules");
        await(screen, 3);
        assertTrue(screen.told.get(2).matches("created \\d+"));

        screen.told.clear();
        // With 99 as the first argument the server refuses, and its message 商品不存在 reaches
        // showError unchanged.
        cart.list("99", "1", "u", "1", "rules");
        await(screen, 3);
        assertEquals("[loading, hidden, error 商品不存在]", screen.told.toString());

        screen.told.clear();
        UpdatePresenter update = new UpdatePresenter();
        update.attachView(screen);
        update.list("208", "");
        await(screen, 3);
        assertEquals("edition 208", screen.told.get(2));

        // Nothing listens on port 1, so the call fails, and the error text begins with the
        // exception's class name.
        System.setProperty("shop.host", "http://127.0.0.1:1");
        screen.told.clear();
        update.list("208", "");
        await(screen, 3);
        assertTrue(screen.told.get(2).startsWith("error java.net.ConnectException"));

        // The # turns whatever path the presenter appends into a URL fragment, so each request
        // fetches the PNG, whose bytes fastjson cannot parse.
        System.setProperty("shop.host", server.url() + "/img/1.png#");
        screen.told.clear();
        update.list("208", "");
        await(screen, 3);
        assertTrue(screen.told.get(2).startsWith("error com.alibaba.fastjson.JSONException"));
        UserPresenter order = new UserPresenter();
        order.attachView(screen);
        screen.told.clear();
        order.list("1", "rules");
        await(screen, 3);
        assertTrue(screen.told.get(2).startsWith("error com.alibaba.fastjson.JSONException"));
    }

    @Test
    public void answersParseToMapsAndBadTextToNull() {
        // Nested objects come back as their JSON text, and a quoted number reads as an int. Null
        // or absent keys read as "" or 0.
        ExtendMap<String, Object> map = ResponseParse.parseMapData("{\"a\":{\"b\":1},\"n\":\"7\",\"empty\":null}");
        assertEquals("{\"b\":1}", map.getString("a"));
        assertEquals(7, map.getInt("n"));
        assertEquals("", map.getString("empty"));
        assertEquals("", map.getString("absent"));
        assertEquals(0, map.getInt("absent"));
        assertEquals(2, ResponseParse.parseMapListData("[{\"v\":1},{\"v\":2}]").size());
        // Text that is not JSON, or JSON of the wrong shape for the method, gives null rather than
        // an exception.
        assertNull(ResponseParse.parseMapData("not json"));
        assertNull(ResponseParse.parseMapData("[1]"));
        assertNull(ResponseParse.parseMapListData("{\"v\":1}"));
    }

    @Test
    public void dateUtilsFormatAndTellTimeAgoAndUntil() {
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(Long.parseLong(DateUtils.getTimeStamp()) - now) <= 1);
        assertEquals("", DateUtils.formatData("yyyy-MM-dd", 0));
        // formatData takes seconds while getDateToString takes milliseconds. The expected strings
        // assume UTC+8.
        assertEquals("2023-11-15 06:13", DateUtils.formatData("yyyy-MM-dd HH:mm", 1700000000));
        assertEquals("2023/11/15", DateUtils.getDateToString(1700000000000L, "yyyy/MM/dd"));
        // getTime keeps only whole minutes, so the 20 seconds past the minute are lost: 1700000000
        // − 20 = 1699999980.
        assertEquals("1699999980", DateUtils.getTime("2023/11/15 06:13"));
        assertNull(DateUtils.getTime("15.11.2023"));

        // Each age is padded 600 s past its whole unit so it sits clear of a boundary. For
        // example, 3 days and 10 minutes reads 3天前.
        assertEquals("3天前", DateUtils.getUserCreateTime(String.valueOf(now - 3 * 86400 - 600)));
        assertEquals("2小时前", DateUtils.getUserCreateTime(String.valueOf(now - 2 * 3600 - 600)));
        assertEquals("5分前", DateUtils.getUserCreateTime(String.valueOf(now - 300)));
        assertEquals("现在", DateUtils.getUserCreateTime(String.valueOf(now)));

        // Times 36 h ahead and 36 h past give "2" and "0". getUserCreateTime3 gives "2" at 26 h
        // ahead and "0" at 30 min ahead.
        assertEquals("2", DateUtils.getUserCreateTime1(String.valueOf(now + 36 * 3600)));
        assertEquals("0", DateUtils.getUserCreateTime1(String.valueOf(now - 36 * 3600)));
        assertEquals("2", DateUtils.getUserCreateTime3(String.valueOf(now + 26 * 3600)));
        assertEquals("0", DateUtils.getUserCreateTime3(String.valueOf(now + 1800)));
    }
}
