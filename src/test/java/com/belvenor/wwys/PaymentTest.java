/*
 * Checks how the payment screen, NullActivity, handles each way the page can pay and each answer
 * that comes back. buy plays the page's tapBuy and builds the NullActivity it starts. Results are
 * read from Robolectric's log, from alert dialogs and from the web view's last loaded URL. Each
 * path that ends a payment here is expected to send the web view to the page's user_url.
 */
package com.belvenor.wwys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvenor.wwys.wxapi.WXEntryActivity;
import com.pay.paytypelibrary.OrderInfo;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's payment, the payment services' answers and WeChat's callback.
 */
public class PaymentTest extends ShopTest {

    /** The page buys: tapBuy, then the NullActivity that it opens. */
    private static ActivityController<NullActivity> buy(Main1Activity main, int payType, String data) throws Exception {
        // data is spliced in as raw JSON, so an object goes in as is, while a plain string, as for
        // Alipay, must carry its own quotes.
        page(main, "tapBuy", "{\"result\":{\"return_url\":\"https://shop.example/paid\",\"user_url\":\"https://shop.example/user\","
                + "\"pay_type\":" + payType + ",\"data\":" + data + "}}");
        // Read without polling, because the start is expected by the time page has idled the main
        // looper.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NullActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NullActivity.class, intent).setup();
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void webPaymentOpensTheChosenPaymentAndReturnsToTheUserPage() throws Exception {
        Main1Activity main = startMain();
        // Cashier type 5 is expected to be kept in DisplayUtil.type and the order number to appear
        // in PayUtil's log, with the screen left open for the cashier.
        NullActivity cashier = buy(main, 1, "{\"type\":5,\"mer_order_no\":\"A100\"}").get();
        assertEquals(5, DisplayUtil.type);
        assertTrue(logged("PayUtil", "A100"));
        assertFalse(cashier.isFinishing());

        // pay_type 2 hands the WeChat fields to its SDK, seen through the appId and sign log tags,
        // and the screen closes at once.
        NullActivity wechat = buy(main, 2, "{\"appid\":\"wx-app\",\"partnerId\":\"p1\",\"prepayId\":\"pp1\",\"nonceStr\":\"n1\","
                + "\"timestamp\":\"1700000000\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s-1\"}").get();
        assertTrue(logged("appId", "wx-app") && logged("sign", "s-1"));
        assertTrue(wechat.isFinishing());

        // pay_type 3 closes only after the Alipay call returns, hence the polling; the page then
        // loads its user_url.
        NullActivity alipay = buy(main, 3, "\"app_id=2021&biz_content=x&sign=y\"").get();
        await(alipay::isFinishing);
        assertEquals("https://shop.example/user", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void answersOfTheCashierAndUnionPayReachTheScreen() throws Exception {
        Main1Activity main = startMain();
        NullActivity screen = buy(main, 1, "{\"type\":1}").get();

        OrderInfo unionPay = new OrderInfo();
        unionPay.setTradeNo("TN-7");
        // Request code 100 carries the cashier's OrderInfo; a trade number is expected to go to
        // UnionPay's assistant as tn.
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("orderInfo", unionPay));
        assertTrue(logged("UPPayAssistEx", "tn=TN-7"));

        OrderInfo refused = new OrderInfo();
        refused.setDcpRetCode("E01");
        refused.setDcpRetMsg("银行卡余额不足");
        // An error code with a message is expected to show that message in an alert.
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("orderInfo", refused));
        assertEquals("银行卡余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        OrderInfo miniProgram = new OrderInfo();
        miniProgram.setTokenId("tok-1");
        miniProgram.setWxAppId("wx-app");
        miniProgram.setGhOriId("gh_1");
        miniProgram.setPathUrl("pages/pay?");
        miniProgram.setMiniProgramType("0");
        // Cleared so that the check below for a missing tn= sees only the log of this mini-program
        // answer.
        ShadowLog.clear();
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("orderInfo", miniProgram));
        assertTrue(logged("MicroMsg.PaySdk.WXFactory", "appId = wx-app") && logged("MicroMsg.SDK.WXApiImplV10", "sendReq"));
        assertFalse(logged("UPPayAssistEx", "tn="));

        // Each UnionPay result word maps to its own alert message, and an unknown word such as
        // other gets the generic failure text.
        String[][] results = {{"fail", "支付失败"}, {"cancel", "用户取消支付"}, {"other", "支付异常"}, {"success", "支付成功"}};
        for (String[] result : results) {
            shadowOf(screen).callOnActivityResult(NullActivity.UNION_CODE, Activity.RESULT_OK, new Intent().putExtra("pay_result", result[0]));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(result[1], shadowOf(dialog).getMessage().toString());
            assertFalse(screen.isFinishing());
        }
        // Only the negative button of the last alert, the success one, is pressed; it is expected
        // to close the screen and load the user page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(screen::isFinishing);
        assertEquals("https://shop.example/user", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void theCashiersReturnLinkClosesTheScreen() throws Exception {
        Main1Activity main = startMain();
        ActivityController<NullActivity> screen = buy(main, 1, "{\"type\":1}");
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("sandcashier1://hmpay1?payCode=2"));
        assertEquals(NullActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name);

        // payCode 1, a non-number and no payCode at all are each expected to leave the screen
        // open; only payCode 2 closes it.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sandcashier1://hmpay1?payCode=1")));
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sandcashier1://hmpay1?payCode=x")));
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sandcashier1://hmpay1")));
        assertFalse(screen.get().isFinishing());
        screen.newIntent(back);
        assertTrue(screen.get().isFinishing());
        assertEquals("https://shop.example/user", shadowOf(webView(main)).getLastLoadedUrl());

        ShadowLog.clear();
        // A NullActivity started by the link alone, with no order behind it, is expected to finish
        // without logging a payment.
        assertTrue(Robolectric.buildActivity(NullActivity.class, back).setup().get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("PayUtil").isEmpty());
    }

    @Test
    public void weChatCallbackHandsTheIntentOnAndCloses() {
        WXEntryActivity request = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(request.isFinishing());
        // A request from WeChat closes the entry screen, and the payment response below does the
        // same.
        request.onReq(new ShowMessageFromWX.Req());
        assertTrue(request.isFinishing());

        WXEntryActivity response = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        response.onResp(new PayResp());
        assertTrue(response.isFinishing());
    }
}
