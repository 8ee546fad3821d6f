/*
 * Drives the checkout against the test server: the page's tapCreateOrder opens
 * CreateOrderActivity, addresses are seeded with savedAddress or typed into AddAddressActivity,
 * and payment leaves through NullActivity or the balance. Each test picks its own buyer token, and
 * the empty-list test relies on its token having nothing saved. Requests answer on their own
 * threads, so the tests poll with await, then settle runs the main looper a little further before
 * views are counted or read.
 */
package com.belvenor.wwys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native checkout, its addresses and its payment.
 */
public class CheckoutTest extends ShopTest {
    /**
     * Set by checkout on every call, so it is the Main1Activity behind the most recent checkout;
     * the balance payment reads returnUrl from it.
     */
    private Main1Activity main;

    /** The page hands a product to the app, which opens the checkout once the cart has it. */
    private CreateOrderActivity checkout(String token, int productId) throws Exception {
        main = startMain();
        // cartNum 2 is what later doubles the 59.00 unit price to 118.00 in the totals; the token
        // is spliced raw into the JSON, so it must not contain a quote.
        page(main, "tapCreateOrder", "{\"productId\":" + productId + ",\"cartNum\":2,\"uniqueId\":\"u1\",\"new\":1,\"token\":\"" + token + "\"}");
        // The start comes from an answer on a request thread, hence polling instead of reading the
        // started activity at once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The add-address check later expects this same token to be passed on again from the
        // checkout.
        assertEquals(token, intent.getStringExtra("token"));
        CreateOrderActivity checkout = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // A non-empty item count is the sign that the order data came back and was bound; callers
        // may still need settle before the list rows exist.
        await(() -> checkout.tvNum.getText().length() > 0);
        return checkout;
    }

    /**
     * Advances the main looper's clock by 100 ms, running what is posted within that span, so
     * lists and popups are laid out before their children are counted.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void productFromThePageOpensTheCheckoutWithItsLines() throws Exception {
        // Seeded as the default ("1"), so the checkout is expected to preselect this address and
        // tag it as the default.
        savedAddress("buyer13", "张三", "1");
        CreateOrderActivity checkout = checkout("buyer13", 1);
        settle();
        RecyclerView lines = checkout.findViewById(R.id.rvList);
        // One product line: its x2 quantity at 59.00 gives 2 × 59.00 = 118.00, the figure expected
        // in both totals since freight is free here.
        assertEquals(1, lines.getChildCount());
        View line = lines.getChildAt(0);
        assertEquals("x2", ((TextView) line.findViewById(R.id.tvNum)).getText().toString());
        assertEquals("有机大米 5kg", ((TextView) line.findViewById(R.id.tvName)).getText().toString());
        assertEquals("袋", ((TextView) line.findViewById(R.id.tvGg)).getText().toString());
        assertEquals("59.00", ((TextView) line.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("免运费", text(checkout, R.id.tvYunfei));
        assertEquals("￥118.00", checkout.tvPrice.getText().toString());
        assertEquals("￥118.00", text(checkout, R.id.tvTotalPrice));
        assertEquals("共1件商品", checkout.tvNum.getText().toString());
        assertEquals("张三", text(checkout, R.id.tvName));
        assertEquals("广东省广州市天河区体育西路1号", text(checkout, R.id.tvAddress));
        assertEquals("[默认]", text(checkout, R.id.tvMoren));
    }

    @Test
    public void addressPopupListsTheAddressesAndTheChosenOneGoesToTheCheckout() throws Exception {
        // Two addresses with only the first as default, so the popup's check mark starts on row 0
        // and choosing row 1 brings up a non-default address.
        savedAddress("buyer14", "张三", "1");
        savedAddress("buyer14", "李四", "0");
        CreateOrderActivity checkout = checkout("buyer14", 2);
        // Product 2, unlike product 1, is expected to carry a 10.00 freight charge.
        assertEquals("10.00", text(checkout, R.id.tvYunfei));
        checkout.findViewById(R.id.llAddress).performClick();
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView rows = popup.findViewById(R.id.rvList);
        assertEquals(2, rows.getChildCount());
        assertEquals(View.GONE, popup.findViewById(R.id.tvNull).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_gou).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_gou).getVisibility());

        // Choosing the second row is expected to close the popup and put 李四 on the checkout with
        // the default tag hidden.
        rows.getChildAt(1).performClick();
        settle();
        assertFalse(popup.isShowing());
        assertEquals("李四", text(checkout, R.id.tvName));
        assertEquals(View.GONE, checkout.findViewById(R.id.tvMoren).getVisibility());

        checkout.findViewById(R.id.llAddress).performClick();
        settle();
        // rlCancel in the address popup leads to the add-address screen, which must receive the
        // same buyer token.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        Intent add = shadowOf(checkout).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("buyer14", add.getStringExtra("token"));
    }

    @Test
    public void emptyAddressListShowsTheEmptyText() throws Exception {
        CreateOrderActivity checkout = checkout("buyer14b", 1);
        assertEquals("设置收货地址", text(checkout, R.id.tvAddress));
        // Waits until the server has logged the list request with an empty form, so the popup
        // opened next reflects an answered, empty list.
        await(() -> server.requests.contains("GET /api/address/list {}"));
        checkout.findViewById(R.id.llAddress).performClick();
        settle();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvNull).getVisibility());
    }

    /**
     * Opens the add-address screen directly and waits for its region list request, so the region
     * picker has provinces to offer.
     */
    private static AddAddressActivity addAddress(String token) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("token", token);
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        await(() -> server.requests.contains("GET /api/city_list {}"));
        settle();
        return screen;
    }

    private static void submit(AddAddressActivity screen, String expectedToast) {
        screen.findViewById(R.id.rlSummit).performClick();
        // The toast is read right after the click, so each form check is expected to report
        // synchronously, without a request.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the region row; the picker lists the provinces. */
    private static ListView openRegionPicker(AddAddressActivity screen) {
        screen.findViewById(R.id.tvChooseAddress).performClick();
        // Child 1 of the selector's view is taken as the list of choices; after each pick it is
        // expected to hold the next level down.
        return (ListView) ((ViewGroup) screen.selector.getView()).getChildAt(1);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                // Clicks by position only, passing no view; the id given equals the position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here means the name was not among the current level's choices.
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void addAddressChecksTheFormInOrderAndSavesIt() throws Exception {
        CreateOrderActivity checkout = checkout("buyer15", 1);
        AddAddressActivity screen = addAddress("buyer15");
        // Each submit leaves exactly one field wrong, so the toasts must arrive in this order:
        // name, phone, phone format, region, detail.
        submit(screen, "请输入姓名");
        ((EditText) screen.findViewById(R.id.etName)).setText("王五");
        submit(screen, "请输入电话号码");
        ((EditText) screen.findViewById(R.id.etPhone)).setText("1380013800");
        // The number just typed has ten digits, one short of an eleven-digit mobile number, so
        // only the format message is expected.
        submit(screen, "请输入正确的电话号码");
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13800138000");
        submit(screen, "请选择所在地区");

        ListView regions = openRegionPicker(screen);
        // The test server offers three provinces at the first level.
        assertEquals(3, regions.getAdapter().getCount());
        // A province picked on its own fills the row's text, but the region still counts as
        // unchosen, so the same toast comes back.
        pick(regions, "台湾省");
        assertEquals("台湾省", text(screen, R.id.tvChooseAddress));
        submit(screen, "请选择所在地区");

        regions = openRegionPicker(screen);
        pick(regions, "广东省");
        pick(regions, "深圳市");
        pick(regions, "南山区");
        // Picking all three levels is expected to close the picker dialog and show the joined
        // names.
        assertEquals("广东省深圳市南山区", text(screen, R.id.tvChooseAddress));
        assertFalse(screen.dialog.isShowing());
        submit(screen, "请输入详细地址");

        ((EditText) screen.findViewById(R.id.etwx)).setText("科技园 8 栋");
        // Ticking cbConfirm is what the saved request carries as is_default=1.
        screen.findViewById(R.id.cbConfirm).performClick();
        // Counting the address-list requests before saving lets the later await tell a new reload
        // apart from the ones already made.
        long listed = server.requests.stream().filter(r -> r.startsWith("GET /api/address/list")).count();
        screen.findViewById(R.id.rlSummit).performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // city_id 440300 is expected for the picked 深圳市, sent inside the address field's JSON next
        // to the district.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("real_name=王五") && r.contains("is_default=1")
                && r.contains("\"district\":\"南山区\"") && r.contains("\"city_id\":440300")));
        await(() -> server.requests.stream().filter(r -> r.startsWith("GET /api/address/list")).count() > listed);
        // Saving must not close the checkout beneath the add-address screen.
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void serverErrorOnSavingShowsItsMessageAndCloses() throws Exception {
        // With a null token BaseModel sends no Authorization header, and the server's refusal
        // message is expected as a toast before the screen closes.
        AddAddressActivity screen = addAddress(null);
        ((EditText) screen.findViewById(R.id.etName)).setText("王五");
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13800138000");
        ListView regions = openRegionPicker(screen);
        // 北京市 appears at both province and city level, so it is picked twice before the district.
        pick(regions, "北京市");
        pick(regions, "北京市");
        pick(regions, "朝阳区");
        ((EditText) screen.findViewById(R.id.etwx)).setText("建国路 1 号");
        screen.findViewById(R.id.rlSummit).performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payingFromTheCheckoutFollowsTheChosenWay() throws Exception {
        // A buyer with no saved address is refused at once with a toast, before any payment
        // request.
        CreateOrderActivity noAddress = checkout("buyer16a", 1);
        noAddress.findViewById(R.id.tvLj).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        savedAddress("buyer16", "赵六", "1");
        CreateOrderActivity checkout = checkout("buyer16", 1);
        checkout.findViewById(R.id.ll_weixin).performClick();
        // The chosen way turns orange (#ff8b00) and the others stay near black (#1b1b1b).
        assertEquals(Color.parseColor("#ff8b00"), ((TextView) checkout.findViewById(R.id.tvWx)).getCurrentTextColor());
        assertEquals(Color.parseColor("#1b1b1b"), ((TextView) checkout.findViewById(R.id.tvAli)).getCurrentTextColor());
        checkout.findViewById(R.id.tvLj).performClick();
        await(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent pay = shadowOf(checkout).getNextStartedActivity();
        assertEquals(NullActivity.class.getName(), pay.getComponent().getClassName());
        // Clearing the log first makes entry 0 of PayUtil's log the one for this order, whose
        // amount is 2 × 59.00 = 118.00.
        ShadowLog.clear();
        Robolectric.buildActivity(NullActivity.class, pay).setup();
        assertTrue(ShadowLog.getLogsForTag("PayUtil").get(0).msg.contains("\"order_amt\":\"118.00\""));

        CreateOrderActivity balance = checkout("buyer16", 1);
        balance.findViewById(R.id.ll_ye).performClick();
        assertEquals(Color.parseColor("#ff8b00"), ((TextView) balance.findViewById(R.id.tvye)).getCurrentTextColor());
        assertEquals(Color.parseColor("#1b1b1b"), ((TextView) balance.findViewById(R.id.tvWx)).getCurrentTextColor());
        balance.findViewById(R.id.tvLj).performClick();
        // Paying by balance is expected to close the checkout and leave Main1Activity a return URL
        // under /order/detail/ on the server.
        await(balance::isFinishing);
        assertTrue(main.returnUrl.startsWith(server.url() + "/order/detail/"));

        // The same buyer paying by balance a second time is expected to be refused for lack of
        // balance and to keep the checkout open.
        CreateOrderActivity shortOfBalance = checkout("buyer16", 1);
        shortOfBalance.findViewById(R.id.ll_ye).performClick();
        shortOfBalance.findViewById(R.id.tvLj).performClick();
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shortOfBalance.isFinishing());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheScreen() throws Exception {
        AddAddressActivity screen = addAddress("buyer18");
        float density = screen.getResources().getDisplayMetrics().density;
        // Under SlideBackActivity's rule, the first swipe starts 200 dp in, beyond the 24 dp edge,
        // and is ignored; the second starts 5 px in, inside the edge at any density above about
        // 0.21, and travels 200 dp less 5 px, past 100 dp, so it closes the screen.
        swipe(screen, 200 * density, 400 * density);
        assertFalse(screen.isFinishing());
        swipe(screen, 5, 200 * density);
        assertTrue(screen.isFinishing());
    }

    private static void swipe(AddAddressActivity screen, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events are at y 300 and go straight to dispatchTouchEvent, so only the x values and
        // the actions matter; the UP follows the DOWN by 100 ms.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
