/*
 * Starts a payment from the launch intent and the shared DisplayUtil state, then hands control
 * back by copying DisplayUtil.user_url into return_url, finishing, and posting "start" on
 * EventBus. onCreate first passes the intent through onNewIntent, so a return deep link can close
 * the screen before any payment starts. DisplayUtil.pay_type then picks the cashier, an Alipay
 * call on a worker thread that reports back through mHandler, or a WeChat pay request.
 * onActivityResult reads an OrderInfo for request code 100 and branches to a WeChat mini program
 * or UnionPay; the UnionPay result returns under UNION_CODE. The orderInfo field carries the order
 * string from onCreate to payV2 and payWX.
 */
package com.belvenor.wwys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;
import com.pay.paytypelibrary.OrderInfo;
import com.pay.paytypelibrary.PayUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen with no content of its own. It starts the payment chosen by DisplayUtil.pay_type,
 * handles the return from each payment app, and then finishes, posting "start" on EventBus.
 */
public class NullActivity extends AppCompatActivity {

    /**
     * The message code that payV2's worker thread sends and that mHandler matches to close the
     * screen after Alipay returns.
     */
    private static final int SDK_PAY_FLAG = 1;
    String orderInfo = "";
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can finish the activity after the background Alipay call.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Alipay result map in msg.obj is not read. Success, failure and cancel all
                // copy user_url into return_url, close this screen and post "start".
                case SDK_PAY_FLAG: {
                    // 支付宝返回后回到页面，不区分支付结果
                    DisplayUtil.return_url = DisplayUtil.user_url;
                    finish();
                    EventBus.getDefault().post("start");
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_null);
        Intent intent = getIntent();
        // The launch intent goes through onNewIntent as well, so a deep link carrying payCode is
        // handled on first launch too, not only on re-delivery. A return link that closes the
        // screen starts no payment.
        onNewIntent(intent);
        // onNewIntent may already have finished the screen for a payCode=2 return link, and then
        // no payment is started.
        if (isFinishing()) {
            return;
        }

        // A "json" extra wins and keeps whatever pay_type DisplayUtil already holds. Only when it
        // is absent is the cashier key read, and then pay_type is forced to 1.
        String json = intent.getStringExtra("json");
        if (json == null && intent.hasExtra("sandcashier1://hmpay1")) {
            // The checkout hands the cashier's data under "sandcashier1://hmpay1".
            json = intent.getStringExtra("sandcashier1://hmpay1");
            DisplayUtil.pay_type = 1;
        }
        // String.valueOf logs the text "null" when neither extra is present, instead of throwing.
        Log.e("enter pay ",String.valueOf(json));

        // 1 opens the cashier, 3 opens Alipay and 2 opens WeChat, each using the payment data. Any
        // other value starts no payment and leaves this empty screen open.
        if(DisplayUtil.pay_type == 1){
            Log.e("is cloudpay ","1");
            PayUtil.CashierPay(this,json);
        }

        if(DisplayUtil.pay_type == 3){
            Log.e("is alipay ","3");
            orderInfo = json;
            payV2();
        }

        if(DisplayUtil.pay_type == 2){
            Log.e("is weixin ","2");
            orderInfo = json;
            payWX();
        }

    }


    /**
     * The request code that onActivityResult matches to read the UnionPay result from the
     * "pay_result" extra.
     */
    public final static int UNION_CODE = 10;
    private static final String TAG = NullActivity.class.getSimpleName();

    /**
     * 启动银联云闪付的支付
     *
     * @param context 应用的context上下文
     * @param tn      支付tn(token number)
     */
    public static void startUnionpay(Context context, String tn) {

        Log.e("faqi cloudpay ","1");
        UPPayAssistEx.startPay(context, null, null, tn, "00");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            // Only 2 closes the screen; any other code, or a missing or non-numeric one, leaves it
            // open.
            int payCode;
            try {
                // getQueryParameter returns null when payCode is absent, and
                // Integer.parseInt(null) throws NumberFormatException, so "?payCode=2" closes the
                // screen while "?payCode=abc" or no parameter becomes 0.
                payCode = Integer.parseInt(uri.getQueryParameter("payCode"));
            } catch (NumberFormatException e) {
                payCode = 0;
            }
            if (payCode == 2) {
                DisplayUtil.return_url = DisplayUtil.user_url;
                finish();
                EventBus.getDefault().post("start");
            }
        }
    }

    /**
     * Parses orderInfo into a map and copies seven fields into a PayReq. The keys are
     * case-sensitive: "appid" is lowercase while the others are camelCase. It finishes right after
     * sending, without changing return_url or posting "start" as the Alipay path does.
     */
    public void payWX(){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        ExtendMap<String,Object> m = ResponseParse.parseMapData(orderInfo);

        PayReq req = new PayReq();
        req.appId =  m.getString("appid");
        req.partnerId =  m.getString("partnerId");
        req.prepayId =  m.getString("prepayId");
        req.nonceStr =  m.getString("nonceStr");
        req.timeStamp =  m.getString("timestamp");
        req.packageValue =  m.getString("packageValue");
        req.sign =  m.getString("sign");

        Log.e( "appId", m.getString("appid") );
        Log.e( "sign", m.getString("sign") );
        api.sendReq(req);
        finish();
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread and passes
     * the result map to mHandler instead of touching the activity from that thread.
     */
    public void payV2() {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Log.e("enter thread",orderInfo);
                PayTask alipay = new PayTask(NullActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Log.e("enter alipay",orderInfo);
        new Thread(payRunnable).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:" + requestCode);
        // With no result data the screen stays open and nothing is posted.
        if (data == null) {
            return;
        }
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UNION_CODE:
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    String result = bundle.getString("pay_result");
                    Log.i(TAG, "result:" + result);
                    String resultMsg = "";
                    // The match ignores case, so "SUCCESS" counts as success. A null or unknown
                    // value such as "pending" gets the generic error message.
                    if (result != null) {
                        if (result.equalsIgnoreCase("success")) {
                            resultMsg = "支付成功";
                        } else if (result.equalsIgnoreCase("fail")) {
                            resultMsg = "支付失败";
                        } else if (result.equalsIgnoreCase("cancel")) {
                            resultMsg = "用户取消支付";
                        } else {
                            resultMsg = "支付异常";
                        }
                    } else {
                        resultMsg = "支付异常";
                    }
                    // The result only picks the message text. For every outcome, pressing the
                    // button resets return_url, posts "start" and finishes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(resultMsg);
                    builder.setInverseBackgroundForced(true);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DisplayUtil.return_url = DisplayUtil.user_url;
                            EventBus.getDefault().post("start");
                            finish();
                        }
                    });
                    builder.create().show();
                    break;
                // The OrderInfo fields are checked in order: a token ID opens the WeChat mini
                // program, then a trade number starts UnionPay, then a DCP return code shows its
                // message. If none is set, nothing happens.
                case 100:
                    OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
                    if (orderInfo == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(orderInfo.getTokenId())) {
                        // 有TokenId时，通过微信小程序支付
                        startWxpay(this, orderInfo);
                    } else if (!TextUtils.isEmpty(orderInfo.getTradeNo())) {
                        startUnionpay(this, orderInfo.getTradeNo());

                    } else if (!TextUtils.isEmpty(orderInfo.getDcpRetCode())) {
                        // This error dialog only dismisses itself, so the screen stays open after
                        // it.
                        builder = new AlertDialog.Builder(this);
                        builder.setMessage(orderInfo.getDcpRetMsg());
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 调用微信支付组件，启动小程序中的页面
     *
     * @param context   当前APP的上下文
     * @param orderInfo 由上一个页面组装的OrderInfo，传递到此处。
     */
    public static void startWxpay(Context context, OrderInfo orderInfo) {
        // The app ID comes from the order, not a fixed value. The path appends "token_id="
        // directly, so getPathUrl must already end in "?" or "&"; for example "pages/pay?" with
        // token "abc" gives "pages/pay?token_id=abc". getMiniProgramType must be an integer
        // string, or Integer.parseInt throws.
        final String APPID = orderInfo.getWxAppId();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, APPID);
        // 将应用的appId注册到微信
        api.registerApp(APPID);
        //组装参数,即启动微信小程序的参数请求
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = orderInfo.getGhOriId();
        req.path = orderInfo.getPathUrl() + "token_id=" + orderInfo.getTokenId();
        //可选打开 开发版，体验版和正式版
        req.miniprogramType = Integer.parseInt(orderInfo.getMiniProgramType());
        //发送参数
        api.sendReq(req);

    }

}
