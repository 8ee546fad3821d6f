/*
 * Hosts the web app in a WebView and links it to native screens through a JavaScript bridge,
 * EventBus messages and two presenters. Presenter callbacks and bridge calls post integer codes to
 * one Handler, which runs the UI work. Codes 1 and 10 open the order screen or the update prompt,
 * and any unmatched code is treated as a status-bar style. File-chooser callbacks are kept in
 * fields until onActivityResult delivers the picked file. The static DisplayUtil fields carry
 * payment data from tapBuy to later steps.
 */
package com.belvenor.wwys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.belvenor.wwys.mvp.createorder.CreateOrderPresenter;
import com.belvenor.wwys.mvp.createorder.CreateOrderView;
import com.belvenor.wwys.mvp.update.UpdatePresenter;
import com.belvenor.wwys.mvp.update.UpdateView;
import com.gyf.immersionbar.ImmersionBar;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for both presenters, which report back through showLoading, showError,
 * hideLoading, createSuccess and editionSuccess.
 */
public class Main1Activity extends AppCompatActivity implements CreateOrderView,UpdateView {
    WebView web_view;
    private CreateOrderPresenter createOrderPresenter;
    /**
     * Handler codes for presenter callbacks. The literals 1 (order created) and 10 (version info)
     * share the same switch, and the bridge uses 918 to 924 as status-bar codes.
     */
    public static final int SHOW_LOADING = 3;
    public static final int HIDE_LOADING = 4;
    public static final int FAIL_REQUEST = 2;
    /**
     * Error text kept by showError.
     */
    String msg_info;
    /**
     * Set by tapCreateOrder from the page's JSON, then passed to CreateOrderActivity when the
     * handler gets code 1.
     */
    private String token;

    /**
     * Stays 0 for the launch-time check, so no toast appears when the app is already current.
     * tapCheckVer sets it to 1 so a manual check reports "already latest".
     */
    public int showCheckVer = 0;
    /**
     * Holds the version checker's download builder once a newer edition is found.
     */
    DownloadBuilder builder;

    UpdatePresenter updatePresenter;

    int startX = 0;

    /**
     * URL of the most recently finished page, set in onPageFinished.
     */
    String pageUrl;

    private int screenHeight;

    /**
     * Status-bar height in pixels, used as the WebView's top margin for every status-bar code
     * except 923.
     */
    public int pdheight = 0;

    /**
     * Return URL taken from the most recent AppEvent.Finish.
     */
    String returnUrl = "";

    /**
     * Both maps start empty and are replaced by presenter results before their handler codes are
     * posted.
     */
    private ExtendMap<String, Object> resultMap = new ExtendMap();
    private ExtendMap<String, Object> editionMap = new ExtendMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Version check at launch. The result comes back through editionSuccess as code 10, and
        // with showCheckVer at 0 only a newer edition produces any UI.
        updatePresenter = new UpdatePresenter();
        updatePresenter.attachView(this);
        updatePresenter.list(String.valueOf(BuildConfig.VERSION_CODE),"");
        createOrderPresenter = new CreateOrderPresenter();
        createOrderPresenter.attachView(this);

        // Asks for storage write permission without waiting for the answer, so the page loads
        // either way.
        checkPermission();
        // Subscribes onMessage and onFinish. onDestroy undoes this.
        EventBus.getDefault().register(this);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Measured once here. setStatusBarColor reuses it on every bar change.
        pdheight = DisplayUtil.getStatusBarHeight(this);

        web_view = findViewById(R.id.web_view);

        // Starts with a light status-bar font and no navigation-bar styling. setStatusBarColor
        // later resets this per page.
        ImmersionBar.with(this)
                .navigationBarEnable(false)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .init();

        web_view.getSettings().setJavaScriptEnabled(true);

        // The check is strictly greater than LOLLIPOP, so API 21 itself keeps the default
        // mixed-content mode.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        web_view.getSettings().setBlockNetworkImage(false);//解决图片不显示
        web_view.getSettings().setUseWideViewPort(true);//关键点
        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setSupportZoom(false);//设置是否支持缩放功能
        web_view.getSettings().setDomStorageEnabled(true);

        // App cache limit of 8 MB, which is 8 × 1024 × 1024 = 8,388,608 bytes.
        web_view.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        web_view.getSettings().setAppCachePath(appCachePath);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAppCacheEnabled(true);
        //设置字体大小
        web_view.getSettings().setTextZoom(100);

        // The page reaches the bridge as window.PingShopping. Only methods marked
        // @JavascriptInterface can be called, and WebView runs them off the main thread.
        web_view.addJavascriptInterface(new JavaScriptInterface(),"PingShopping");

        // The random query value makes each launch request a distinct URL, so a cached copy of the
        // entry page is not reused.
        web_view.loadUrl("https://webapp.example/?mr=" + Math.random());

        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL not starting with "http" (which covers "https") is consumed: returning
                // true stops the WebView, and nothing else opens it.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    return true;
                }

                /**
                 * 二合一接口(payInterceptorWithUrl),只需调用一次
                 */
                final PayTask task = new PayTask(Main1Activity.this);
                // The payment SDK checks whether the URL is a payment page. If it takes the URL,
                // it reports the result later through onPayResult.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // The result can arrive off the main thread, so the return URL is loaded
                        // through runOnUiThread. An empty return URL loads nothing.
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Main1Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });

                /**
                 * 判断是否成功拦截
                 * 若成功拦截，则无需继续加载该URL；否则本站链接继续加载，其他网站的链接用浏览器打开
                 */
                if (!isIntercepted) {
                    // Links on the web app's own host stay in the WebView. For example, a path
                    // under webapp.example reloads here, while another host goes to tapOpenUrl and
                    // opens in an external app.
                    if ("webapp.example".equals(Uri.parse(url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        new JavaScriptInterface().tapOpenUrl(url);
                    }
                }
                // Always returns true, so the WebView never loads a link on its own. Each load
                // here is an explicit view.loadUrl.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("zuoquanurl",url + "---");
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("zuoquanurl",url + "---");
                pageUrl = url;
            }
        });

        // The openFileChooser overloads serve older WebViews and store a single-Uri callback.
        // onShowFileChooser serves API 21 and up and stores a Uri[] callback. onActivityResult
        // resolves both.
        web_view.setWebChromeClient(new WebChromeClient() {

            protected void openFileChooser(ValueCallback aValueCallback, String aS) {
                mUploadMessage = aValueCallback;

                Intent anIntent = new Intent(Intent.ACTION_GET_CONTENT);
                anIntent.addCategory(Intent.CATEGORY_OPENABLE);
                anIntent.setType("image/*");

                Main1Activity.this.startActivityForResult(Intent.createChooser(anIntent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // A request still pending is answered with null first, so the page's earlier
                // chooser finishes before a new one starts.
                if(uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // The intent is built from the page's file input parameters, such as its accepted
                // types.
                Intent intent = fileChooserParams.createIntent();
                try
                {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                }
                catch (ActivityNotFoundException e)
                {
                    // Clears the callback and returns false, telling the WebView that no chooser
                    // was shown.
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Main1Activity.this.startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

    }

    /**
     * 提供给网页调用的接口
     */
    private class JavaScriptInterface {

        /**
         * 提交支付
         * @param json
         */
        @JavascriptInterface
        public void tapBuy(String json) {
            Log.e("tapbuy",json);
            // The outer JSON carries a "result" field that is itself a JSON string, so parsing
            // happens twice. The inner object supplies return_url, user_url, pay_type and data.
            ExtendMap<String, Object> data = ResponseParse.parseMapData(json);
            String strData = data.getString("result");
            ExtendMap<String, Object> temp = ResponseParse.parseMapData(strData);
            Intent intent = new Intent(Main1Activity.this, NullActivity.class);
            // These static fields outlive this call. return_url is loaded later when the "start"
            // EventBus message arrives.
            DisplayUtil.return_url = temp.getString("return_url");
            DisplayUtil.user_url = temp.getString("user_url");
            DisplayUtil.pay_type = temp.getInt("pay_type");
            // Only pay_type 1 has its data parsed a third time, for "type". For example, inner
            // data {"type":2} with pay_type 1 gives DisplayUtil.type 2.
            if(DisplayUtil.pay_type == 1){
                ExtendMap<String, Object> data_temp = ResponseParse.parseMapData(temp.getString("data"));
                DisplayUtil.type = data_temp.getInt("type");
            }
            // NullActivity receives the raw inner data string under "json".
            intent.putExtra("json",temp.getString("data"));
            Log.e("gotopay:",temp.getString("data"));
            startActivity(intent);
        }

        /**
         * 下单：加入购物车后打开确认订单页
         * @param json productId, cartNum, uniqueId, new, token
         */
        @JavascriptInterface
        public void tapCreateOrder(String json) {
            ExtendMap<String, Object> data = ResponseParse.parseMapData(json);
            // The token is stored before the request, because handler case 1 reads it once
            // createSuccess posts code 1.
            token = data.getString("token");
            createOrderPresenter.list(data.getString("productId"), data.getString("cartNum"), data.getString("uniqueId"), data.getString("new"), token);
        }

        /**
         * 退出应用
         */
        @JavascriptInterface
        public void tapQuit() {
            // Ends the whole process at once, without finishing the activity through its
            // lifecycle.
            System.exit(0);
        }


        /**
         * 检查更新
         */
        @JavascriptInterface
        public void tapCheckVer() {
            // The flag is set before the request, so the reply can show the "already latest"
            // toast.
            showCheckVer = 1;
            // A fresh presenter is attached for each manual check, and its reply arrives through
            // editionSuccess as code 10.
            updatePresenter = new UpdatePresenter();
            updatePresenter.attachView(Main1Activity.this);
            updatePresenter.list(String.valueOf(BuildConfig.VERSION_CODE),"");
        }

        /**
         * 设置颜色，918-924 为交给 handler 的状态栏颜色代码
         * @param color
         */
        @JavascriptInterface
        public void setBarColor(String color){
            Log.e("colortext",color);
            // Maps names to codes: colorUser 919, colorCulture 920, colorWallet 921, colorTeam
            // 922, colorHome 923, colorWhite 924, and anything else 918. Posting to the handler
            // moves the bar change onto the main thread.
            if(color.equals("colorCulture")){
                Log.e("culture","2");
                sendHandlerMessage(920, handler);
            }
            else if(color.equals("colorWallet")){
                sendHandlerMessage(921, handler);
            }
            else if(color.equals("colorTeam")){
                sendHandlerMessage(922, handler);
            }
            else if(color.equals("colorUser")){
                Log.e("user","2");
                sendHandlerMessage(919, handler);
            }
            else if(color.equals("colorWhite")){
                Log.e("user","2");
                sendHandlerMessage(924, handler);
            }
            else if(color.equals("colorHome")){
                Log.e("user","home");
                sendHandlerMessage(923, handler);
            }
            else{
                sendHandlerMessage(918, handler);
            }
        }

        /**
         * 复制到剪切板
         * @param link
         */
        @JavascriptInterface
        public void tapCopy(String link){
            // Replaces the current primary clip with the plain-text link.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("label",link));
            Toast.makeText(Main1Activity.this, "内容已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }

        /**
         * 打印用户唯一标识
         * @param uid
         */
        @JavascriptInterface
        public void tapRegUid(String uid) {
            // Only logs the id.
            Log.e("setUserId",uid);
        }

        /**
         * 用浏览器打开链接
         * @param link
         */
        @JavascriptInterface
        public void tapOpenUrl(String link) {
            // Any exception from parsing or starting the intent is printed and swallowed, so the
            // page gets no error back.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                // With no single default handler, the stock browser class is tried. If that class
                // does not resolve, clearing the component lets the system pick an app.
                if (!hasPreferredApplication(Main1Activity.this, intent)) {
                    intent.setClassName("com.android.browser","com.android.browser.BrowserActivity"); // 没有默认浏览器时用系统浏览器
                    if (intent.resolveActivityInfo(getPackageManager(), 0) == null) {
                        intent.setComponent(null); // 没有系统浏览器时由系统选择
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 是否有默认的浏览器
         * @param context
         * @param intent
         * @return
         */
        public boolean hasPreferredApplication(Context context,Intent intent) {
            // With MATCH_DEFAULT_ONLY and several candidates but no default, the resolver activity
            // from package "android" is returned. So true means one default app handles the link.
            // The method has no @JavascriptInterface, so the page cannot call it.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            //如果有多个（>1)应用符合intent的跳转请求的话，就会弹出让用户选择浏览器的弹框供用户选择，因为匹配的包名是 android 而不是浏览器
            return !"android".equals(resolveInfo.activityInfo.packageName);
        }


        /**
         * 打开团队社区，目前只打印日志
         * @param link
         */
        @JavascriptInterface
        public void openTeam(String link){
            // Only logs.
            Log.e("zuoquan","vaule2");
        }


        /**
         * 保存图片到本地
         * @param imgLink
         */
        @JavascriptInterface
        public void saveImage(String imgLink) {
            Log.e("zuoquan", imgLink);

            // Null or empty links stop here with a toast. Only a non-empty link reaches
            // SaveImageUtils.
            if (TextUtils.isEmpty(imgLink)) {
                Toast.makeText(Main1Activity.this, "图片链接为空", Toast.LENGTH_SHORT).show();
                return;
            }

            SaveImageUtils.downloadImg(Main1Activity.this, imgLink);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Delivered on the main thread, where WebView methods must be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String msg) {
        // "back" steps back in web history when possible. "start" loads the return_url stored by
        // tapBuy.
        if(msg.equals("back")){
            Log.e("zuoquan","back");
            if (web_view.canGoBack()) {
                web_view.goBack();
            }
        }
        if(msg.equals("start")){
            Log.d("lzw","DisplayUtil.return_url=" + DisplayUtil.return_url);
            web_view.loadUrl(DisplayUtil.return_url);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish(AppEvent.Finish eventFinish) {
        Log.e("zuoquan",eventFinish.returnUrl + "gggg");
        // Keeps the return URL from the finish event.
        returnUrl = eventFinish.returnUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the web history first. Only with no history left does default
        // handling, which finishes the activity, run.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a bridge code into a bar style. For example, 924 gives a white bar with dark icons and
     * a pdheight top margin, while 918 matches no case and keeps colorUser with a light font. 923
     * alone gets no margin and no bar color.
     */
    public void setStatusBarColor(Activity activity,int color){
        boolean darkFont = false;
        int color_resource = R.color.colorUser;
        switch(color){
            case 920:
                darkFont = false;
                color_resource = R.color.colorCulture;
                break;
            case 919:
                darkFont = false;
                color_resource = R.color.colorUser;
                break;
            case 921:
                darkFont = false;
                color_resource = R.color.colorWallet;
                break;
            case 922:
                darkFont = false;
                color_resource = R.color.colorTeam;
                break;
            case 924:
                darkFont = true;
                color_resource = R.color.colorWhite;
                break;
            default:break;
        }

        // 923 为首页：不留状态栏边距
        if(color == 923){
            // The cast requires the WebView's parent to be a LinearLayout. A zero margin lets the
            // home page draw under the status bar.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)web_view.getLayoutParams();
            params.topMargin = 0;
            web_view.setLayoutParams(params);

            // reset() clears the previous page's bar color before the home style applies.
            ImmersionBar.with(activity).reset().navigationBarEnable(false)
                    .statusBarDarkFont(false)
                    .navigationBarDarkIcon(false).init();
            Log.e("statusbar","home");
        }
        else{

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)web_view.getLayoutParams();
            // Pushes the page down by the status-bar height so it does not sit under the colored
            // bar.
            params.topMargin = pdheight;
            Log.e("height",pdheight + "");
            web_view.setLayoutParams(params);

            ImmersionBar.with(activity).reset()
                    .statusBarColor(color_resource)
                    .navigationBarEnable(false)
                    .statusBarDarkFont(darkFont)
                    .navigationBarDarkIcon(darkFont).init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private static int REQUEST_PERMISSION_CODE = 0x01;

    private void checkPermission(){
        // The rationale toast shows only when shouldShowRequestPermissionRationale is true. The
        // request is made in either case.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Toast.makeText(this,"请开通相关权限，否则无法正常使用本应用！",Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_CODE);
        }else{
            Log.e("zuoquan","checkPermission: 已经授权！");
        }
    }

    @Override
    public void showLoading(String msg_info) {
        // Codes 3, 4 and 2 go through the handler like every other callback.
        sendHandlerMessage(SHOW_LOADING,handler);
    }

    @Override
    public void showError(String msg_info) {
        this.msg_info = msg_info;
        sendHandlerMessage(FAIL_REQUEST,handler);
    }

    @Override
    public void hideLoading() {
        sendHandlerMessage(HIDE_LOADING,handler);
    }

    @Override
    public void createSuccess(ExtendMap<String, Object> resultMap) {
        // The field is stored before posting, because the handler reads resultMap and not the
        // message.
        this.resultMap = resultMap;
        sendHandlerMessage(1,handler);
    }

    @Override
    public void editionSuccess(ExtendMap<String, Object> editionMap) {
        this.editionMap = editionMap;
        // The same order applies here: editionMap is set first, then code 10 is posted.
        sendHandlerMessage(10,handler);
    }

    /**
     * Created with the activity on the main thread's looper, so posted codes run their UI work on
     * the main thread whatever thread sent them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Opens the order screen with the cart id from the presenter and the token
                    // from tapCreateOrder.
                    String cartId = resultMap.getString("cartId");
                    Intent intent = new Intent(Main1Activity.this, CreateOrderActivity.class);
                    intent.putExtra("value",cartId);
                    intent.putExtra("token",token);
                    startActivity(intent);
                    break;
                // Codes 2, 3 and 4 need their own empty cases. Otherwise they would reach default
                // and be treated as status-bar codes.
                case FAIL_REQUEST:
                    break;
                case SHOW_LOADING:
                    break;
                case HIDE_LOADING:
                    break;
                case 10:

                    // Compares the server edition with VERSION_CODE. For example, 12 against 11
                    // opens both the confirm popup and the version checker's download flow, while
                    // equal or lower values reach the else branch.
                    if(editionMap.getInt("edition") > BuildConfig.VERSION_CODE){
                        // 升级提示
                        new XPopup.Builder(Main1Activity.this)
                                .setPopupCallback(new SimpleCallback() {
                                    @Override
                                    public void onCreated() {

                                    }

                                    @Override
                                    public void beforeShow() {
                                        super.beforeShow();
                                    }

                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }

                                    @Override
                                    public boolean onBackPressed() {
                                        // Returns true to claim the back key press for this popup
                                        // callback.
                                        return true;
                                    }
                                })
                                .asConfirm("温馨提示", "请更新版本",
                                        "取消", "确定",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirming opens the edition URL in an external
                                                // app.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(editionMap.getString("url"))));
                                            }
                                        }, null, false)
                                .bindLayout(R.layout.popup_address)
                                .show();

                        // The version dialog shows the edition string as its title and "请升级版本" as
                        // its content. createCustomDialog(false) keeps it cancellable with a
                        // visible cancel button.
                        builder = AllenVersionChecker
                                .getInstance()
                                .downloadOnly(createUIData("请升级版本",editionMap.getString("url"),editionMap.getString("edition")));
                        builder.setCustomVersionDialogListener(createCustomDialog(false))
                                .setCustomDownloadingDialogListener(createCustomDownloadingDialog())
                                .setDirectDownload(false)
                                .setForceRedownload(false)
                                .setApkDownloadListener(new APKDownloadListener() {
                                    @Override
                                    public void onDownloading(int progress) {

                                    }

                                    @Override
                                    public void onDownloadSuccess(File file) {

                                    }

                                    @Override
                                    public void onDownloadFail() {

                                    }
                                })
                                .setShowDownloadingDialog(true)
                                .setShowDownloadFailDialog(false)
                                .setOnCancelListener(null)
                                .executeMission(Main1Activity.this);

                    }
                    else{
                        // Only a manual check, with showCheckVer at 1, tells the user the app is
                        // current.
                        if(showCheckVer ==1){
                            Log.e("checkver","is new");
                            showVerIsNew();
                        }
                    }
                    break;
                default:
                    // Every unmatched code, including 918 to 924 from setBarColor, goes to
                    // setStatusBarColor.
                    setStatusBarColor(Main1Activity.this,msg.what);
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * The single-Uri callback for older WebViews. Its request code 2 equals FAIL_REQUEST, but one
     * is a request code and the other a handler code, so they never meet.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * The Uri[] callback for API 21 and up, tied to request code 100.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    public void showVerIsNew(){
        Toast.makeText(Main1Activity.this,"当前已是最新版本",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On API 21 and up only REQUEST_SELECT_FILE is handled. Below that only
        // FILECHOOSER_RESULTCODE is, and any other request code shows the upload-failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(requestCode == REQUEST_SELECT_FILE)
            {
                if (uploadMessage == null)
                    return;
                // parseResult gives null on cancel, which the page sees as no file. Clearing the
                // field afterwards lets a later chooser register.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else {
            if(requestCode == FILECHOOSER_RESULTCODE)
            {
                if (null == mUploadMessage)
                    return;
                // A cancelled or empty result sends null, so the page's pending upload ends.
                Uri result = data == null || resultCode != RESULT_OK ? null
                        : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }
            else
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The version string becomes the dialog title and msg its body.
     */
    private UIData createUIData(String msg,String apk_url,String version) {
        UIData uiData = UIData.create();
        uiData.setDownloadUrl(apk_url);
        uiData.setContent(msg);
        uiData.setTitle(version);
        return uiData;
    }

    /**
     * Sends what on the given handler, which then dispatches it through handleMessage.
     */
    public void sendHandlerMessage(int what,Handler handler){
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * When forceUpdate is true, the cancel button is hidden and both back and outside touch are
     * blocked. The only call here passes false.
     */
    private CustomVersionDialogListener createCustomDialog(boolean forceUpdate) {
        return (context, versionBundle) -> {
            MyDialog baseDialog = new MyDialog(context, R.style.MyDialog, R.layout.dialog_my_layout);
            TextView textView = baseDialog.findViewById(R.id.tv_msg);
            textView.setText(versionBundle.getContent());
            TextView textView1 = baseDialog.findViewById(R.id.tvVersion);
            textView1.setText(versionBundle.getTitle());
            baseDialog.setCanceledOnTouchOutside(!forceUpdate);
            baseDialog.setCancelable(!forceUpdate);
            TextView button = baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            if (forceUpdate) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
            return baseDialog;
        };
    }


    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // setCanceledOnTouchOutside(true) overrides the false that the MyDialog
                // constructor sets.
                MyDialog baseDialog = new MyDialog(context, R.style.MyDialog, R.layout.dialog_my_progress);
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }

            @Override
            public void updateUI(final Dialog dialog, int progress, UIData versionBundle) {
                // Runs as the download advances. For example, progress 42 sets the bar to 42 and
                // the text to "42%". The jump view stays hidden.
                TextView tv_msg = dialog.findViewById(R.id.tv_msg);
                ProgressBar pb = dialog.findViewById(R.id.pb);
                pb.setProgress(progress);
                tv_msg.setText(progress + "%");
                TextView jump = dialog.findViewById(R.id.jump);
                jump.setVisibility(View.GONE);
                jump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        };
    }
}
