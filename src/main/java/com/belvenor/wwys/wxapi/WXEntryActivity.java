/*
 * Receives callbacks from the WeChat OpenSDK. The activity creates an IWXAPI, passes its launching
 * intent to it, and gets onReq or onResp, each of which logs and finishes the activity.
 * onNewIntent repeats the hand-off for a reused instance. MyHandler turns a message carrying a
 * JSON result into a Main1Activity launch with the openid, access token, refresh token and scope
 * as extras, holding the activity only through a weak reference.
 */
package com.belvenor.wwys.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvenor.wwys.Main1Activity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();


    private IWXAPI api;

    private MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object must exist before handleIntent, including the later call in onNewIntent,
        // which uses it without a null check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handler = new MyHandler(this);
        // A failing first hand-off is printed rather than crashing onCreate.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return the same intent the SDK was given.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: " + baseReq.getType());

        // Only show-message requests are dispatched; any other type falls through to finish.
        switch (baseReq.getType()) {
            // message shown from WeChat
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }

        // The activity finishes after each request, so it lives only for one callback.
        finish();

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp: " + baseResp.getType());

        // Responses are only logged; their content is not acted on here.
        finish();

    }

    private void goToShowMsg(ShowMessageFromWX.Req req) {
    }

    /**
     * Being static, the handler holds no implicit reference to the activity, and the WeakReference
     * lets the activity be collected while messages are pending.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message message) {

            // Only what == 1 is handled; any other message is ignored.
            switch (message.what) {
                case 1:
                    Bundle b=message.getData();
                    //解析服务器返回的json值
                    JSONObject jsonObject;
                    try {
                        // The bundle carries the JSON under "result"; a missing openid,
                        // access_token, refresh_token or scope throws JSONException, which is
                        // logged and skips the launch.
                        jsonObject = new JSONObject(b.getString("result"));
                        final String openId = jsonObject.getString("openid");
                        final String accessToken = jsonObject.getString("access_token");
                        final String refreshToken = jsonObject.getString("refresh_token");
                        final String scope = jsonObject.getString("scope");
                        Log.i(TAG, openId);
                        Log.i(TAG, scope);
                        // The four parsed values reach Main1Activity as string extras under these
                        // keys.
                        Intent intent = new Intent(wxEntryActivityWeakReference.get(), Main1Activity.class);
                        intent.putExtra("openId", openId);
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("refreshToken", refreshToken);
                        intent.putExtra("scope", scope);
                        wxEntryActivityWeakReference.get().startActivity(intent);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                default: break;
            }

        }
    }

}
