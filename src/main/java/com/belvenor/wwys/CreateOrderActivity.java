/*
 * Drives an order confirmation screen: it loads an order preview for the cart id passed in the
 * intent, lets the user pick a delivery address and a payment method, and submits the order for
 * payment. Presenter callbacks only store their results in fields and post a numbered message. The
 * Handler then reads those fields and updates the views. Address choices and other signals arrive
 * through EventBus, which is registered for the whole life of the activity. Submission is blocked
 * until an address id other than "0" has been set, either from the preview or from the address
 * popup.
 */
package com.belvenor.wwys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.wwys.mvp.addresslist.AddressListPresenter;
import com.belvenor.wwys.mvp.addresslist.AddressListView;
import com.belvenor.wwys.mvp.pay.PayPresenter;
import com.belvenor.wwys.mvp.pay.PayView;
import com.belvenor.wwys.mvp.user.UserPresenter;
import com.belvenor.wwys.mvp.user.UserView;
import com.gyf.immersionbar.ImmersionBar;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;
import com.taltelor.mvp.view.LoadDialog;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateOrderActivity extends SlideBackActivity implements UserView, AddressListView,PayView{
    TextView tvName, tvPhone, tvAddress, tvNum, tvMoren, tvYunfei, tvTotalPrice,tvAli,tvPrice,tvWx,tvye;
    LinearLayout llAddress, ll_alipay, ll_weixin,ll_ye;
    EditText etMark;
    RvListAdapter rvListAdapter;
    RecyclerView rvList;
    RelativeLayout rlName;
    TextView tvLj;
    String token;
    String msg_info;
    PayPresenter payPresenter;
    private AddressListPresenter addressListPresenter;
    private UserPresenter userPresenter;
    /**
     * "0" means no address has been chosen yet. The submit button checks for this value, and it is
     * replaced only by a preview that carries an address or by an address picked in the popup.
     */
    private String addressid = "0";

    /**
     * These start as empty, non-null maps and lists, so the handler and the click listeners can
     * read them before the first server response arrives.
     */
    private ExtendMap<String, Object> userInfo = new ExtendMap<>();
    private List<ExtendMap<String, Object>> cartInfo = new ArrayList<>();
    private ExtendMap<String, Object> addressInfo = new ExtendMap<>();
    private ExtendMap<String, Object> priceGroup = new ExtendMap<>();
    private List<ExtendMap<String, Object>> addressList = new ArrayList<>();
    /**
     * Set to "alipay", "weixin" or "yue" by the three payment rows below. Only "yue" is handled
     * differently once payment succeeds.
     */
    private String payType = "alipay";

    private String mark = "";

    private String orderKey = "";

    /**
     * Filled by paySuccess and read both by message 20 and by the "start" event in onMessage.
     */
    private ExtendMap<String, Object> payMap = new ExtendMap<>();
    private ExtendMap<String, Object> resultMap = new ExtendMap<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage always runs there, whichever thread a presenter callback came from.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg_info is set by showError before this message is sent.
                case FAIL_REQUEST:
                    Toast.makeText(CreateOrderActivity.this, msg_info, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_LOADING:
                    LoadDialog.show(CreateOrderActivity.this);
                    break;
                case HIDE_LOADING:
                    LoadDialog.dismiss(CreateOrderActivity.this);
                    break;
                // Fills the screen from the preview that createSuccess stored in resultMap. Cart
                // rows, user info and the price group are each stored in it as strings that need
                // their own parsing.
                case 1:
                    cartInfo = ResponseParse.parseMapListData(resultMap.getString("cartInfo"));
                    rvListAdapter.setNewData(cartInfo);
                    userInfo = ResponseParse.parseMapData(resultMap.getString("userInfo"));
                    priceGroup = ResponseParse.parseMapData(resultMap.getString("priceGroup"));
                    // This is an exact text match: "0.00" shows the free-shipping label, while any
                    // other string, even "0", is shown as it stands.
                    if (priceGroup.getString("storePostage").equals("0.00")) {
                        tvYunfei.setText("免运费");
                    } else {
                        tvYunfei.setText(priceGroup.getString("storePostage"));
                    }

                    tvPrice.setText("￥" + priceGroup.getString("totalPrice"));
                    tvTotalPrice.setText("￥" + priceGroup.getString("totalPrice"));

                    // An empty addressInfo leaves addressid unchanged. On a first load it stays
                    // "0", so the user must pick an address from the popup before submitting.
                    if (resultMap.getString("addressInfo").length() > 0) {
                        rlName.setVisibility(View.VISIBLE);
                        addressInfo = ResponseParse.parseMapData(resultMap.getString("addressInfo"));
                        addressid = addressInfo.getString("id");
                        tvName.setText(addressInfo.getString("real_name"));
                        tvPhone.setText(addressInfo.getString("phone"));
                        tvAddress.setText(addressInfo.getString("province") + addressInfo.getString("city") + addressInfo.getString("district") + addressInfo.getString("detail"));
                        if (addressInfo.getString("is_default").equals("1")) {
                            tvMoren.setText("[默认]");
                        } else {
                            tvMoren.setText("");
                        }

                    } else {
                        rlName.setVisibility(View.GONE);
                        tvMoren.setText("");
                        tvAddress.setText("设置收货地址");
                    }
                    // This counts cart rows, not unit quantities. Three rows show "共3件商品" whatever
                    // quantity each row holds.
                    tvNum.setText("共" + cartInfo.size() + "件商品");
                    break;
                // Runs after paySuccess has parsed payMap. A balance payment finishes at once, and
                // every other method hands the payment fields to NullActivity.
                case 20:
                    if(payType.equals("yue")){
                        // The Finish event carries return_url to subscribers elsewhere before this
                        // screen closes. The "start" branch of onMessage follows the same steps.
                        EventBus.getDefault().post(new AppEvent.Finish(payMap.getString("return_url")));
                        finish();
                    }else{
                        // Each payMap value is copied into an extra with the same key, so
                        // NullActivity reads the same names the server returned.
                        Intent intent = new Intent(CreateOrderActivity.this, NullActivity.class);
                        intent.putExtra("notifyUrl", payMap.getString("notifyUrl"));
                        intent.putExtra("return_url", payMap.getString("return_url"));
                        intent.putExtra("user_ip", payMap.getString("user_ip"));
                        intent.putExtra("pay_amt", payMap.getString("pay_amt"));
                        intent.putExtra("agent_bill_id", payMap.getString("agent_bill_id"));
                        intent.putExtra("agent_id", payMap.getString("agent_id"));
                        intent.putExtra("agent_bill_time", payMap.getString("agent_bill_time"));
                        intent.putExtra("goods_name", payMap.getString("goods_name"));
                        intent.putExtra("sandcashier1://hmpay1", payMap.getString("sandcashier1://hmpay1"));
                        startActivity(intent);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Message codes handled above: 1 is the order preview, 20 is the payment result, 2 shows the
     * error, and 3 and 4 show and hide loading. New codes must not collide with these.
     */
    public static final int FAIL_REQUEST = 2;
    public static final int SHOW_LOADING = 3;
    public static final int HIDE_LOADING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Both subscribers need the views bound
        // below.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimary)
                .navigationBarEnable(false)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .init();
        setContentView(R.layout.activity_create_order);
        // The preview is requested before the views below are bound. This works because its result
        // reaches the views only through a queued handler message, which runs after onCreate
        // returns.
        String cartId = getIntent().getStringExtra("value");
        token = getIntent().getStringExtra("token");
        userPresenter=new UserPresenter();
        userPresenter.attachView(this);
        payPresenter=new PayPresenter();
        payPresenter.attachView(this);
        userPresenter.list(cartId, token);
        RelativeLayout rl1 = this.findViewById(R.id.rl1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
        // Pushes the header below the status bar by the status bar height plus 20 px, since
        // ImmersionBar colours that bar itself.
        params.topMargin = DisplayUtil.getStatusBarHeight(this) + 20;
        rl1.setLayoutParams(params);
        ll_ye=this.findViewById(R.id.ll_ye);
        tvName = this.findViewById(R.id.tvName);
        tvPhone = this.findViewById(R.id.tvPhone);
        tvAddress = this.findViewById(R.id.tvAddress);
        tvNum = this.findViewById(R.id.tvNum);
        tvMoren = this.findViewById(R.id.tvMoren);
        tvYunfei = this.findViewById(R.id.tvYunfei);
        rvList = this.findViewById(R.id.rvList);
        ll_alipay = this.findViewById(R.id.ll_alipay);
        ll_weixin = this.findViewById(R.id.ll_weixin);
        tvAli = this.findViewById(R.id.tvAli);
        llAddress = this.findViewById(R.id.llAddress);
        tvWx = this.findViewById(R.id.tvWx);
        tvPrice = this.findViewById(R.id.tvPrice);
        rlName = this.findViewById(R.id.rlName);
        etMark = this.findViewById(R.id.etMark);
        tvTotalPrice = this.findViewById(R.id.tvTotalPrice);
        tvye=this.findViewById(R.id.tvye);
        // Each payment row sets payType, gives its own row the biankuang1 background and orange
        // text, and resets the other two rows. A new method must reset all the existing rows in
        // the same way.
        ll_ye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "yue";
                ll_alipay.setBackgroundResource(R.drawable.biankuang);
                ll_weixin.setBackgroundResource(R.drawable.biankuang);
                ll_ye.setBackgroundResource(R.drawable.biankuang1);
                tvWx.setTextColor(Color.parseColor("#1b1b1b"));
                tvAli.setTextColor(Color.parseColor("#1b1b1b"));
                tvye.setTextColor(Color.parseColor("#ff8b00"));
            }
        });
        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "alipay";
                tvAli.setTextColor(Color.parseColor("#ff8b00"));
                tvWx.setTextColor(Color.parseColor("#1b1b1b"));
                ll_alipay.setBackgroundResource(R.drawable.biankuang1);
                ll_weixin.setBackgroundResource(R.drawable.biankuang);
                ll_ye.setBackgroundResource(R.drawable.biankuang);
                tvye.setTextColor(Color.parseColor("#1b1b1b"));
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "weixin";
                ll_alipay.setBackgroundResource(R.drawable.biankuang);
                ll_weixin.setBackgroundResource(R.drawable.biankuang1);
                ll_ye.setBackgroundResource(R.drawable.biankuang);
                tvWx.setTextColor(Color.parseColor("#ff8b00"));
                tvAli.setTextColor(Color.parseColor("#1b1b1b"));
                tvye.setTextColor(Color.parseColor("#1b1b1b"));
            }
        });
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the current addressid to mark the selection. The chosen address
                // comes back as an AppEvent.Address event to onAddress.
                BottomListPopup dialog = new BottomListPopup(CreateOrderActivity.this, addressList, addressid,token);
                new XPopup.Builder(CreateOrderActivity.this).moveUpToKeyboard(false).asCustom(dialog).show();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvListAdapter = new RvListAdapter(this, cartInfo);
        rvList.setAdapter(rvListAdapter);
        addressListPresenter=new AddressListPresenter();
        addressListPresenter.attachView(this);
        addressListPresenter.list(token);
        this.findViewById(R.id.tvLj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops submission while no address has been chosen and shows a toast asking for a
                // delivery address.
                if (addressid.equals("0")) {
                    Toast.makeText(CreateOrderActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                mark = etMark.getText().toString();
                if (TextUtils.isEmpty(mark)) {
                    mark = "";
                }
                // combination_id and orderKey are taken from the stored preview, so they match
                // whatever order the last createSuccess described.
                payPresenter.list(addressid, payType, mark, resultMap.getString("combination_id"), payType, resultMap.getString("orderKey"),token);

            }
        });
    }


    @Override
    public void showLoading(String msg) {
        sendHandlerMessage(SHOW_LOADING,handler);
    }

    @Override
    public void showError(String e) {
        msg_info=e;
        sendHandlerMessage(FAIL_REQUEST,handler);
    }

    @Override
    public void hideLoading() {
        sendHandlerMessage(HIDE_LOADING,handler);
    }

    @Override
    public void createSuccess(ExtendMap<String, Object> result) {
        resultMap=result;
        sendHandlerMessage(1,handler);
    }

    @Override
    public void addressSuccess(List<ExtendMap<String, Object>> list) {
        addressList=list;
        sendHandlerMessage(10,handler);
    }

    @Override
    public void paySuccess(ExtendMap<String, Object> result) {
        // The useful payment fields are nested as a string under "result" and are parsed once
        // here, so message 20 and onMessage can read payMap directly.
        payMap=ResponseParse.parseMapData(result.getString("result"));
        sendHandlerMessage(20,handler);
    }

    /**
     * Builds a fresh Message that carries only the what code. All the data travels in fields set
     * just before the call.
     */
    public void sendHandlerMessage(int what,Handler handler) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddress(AppEvent.Address event) {
        addressid = event.id;
        rlName.setVisibility(View.VISIBLE);
        tvName.setText(event.real_name);
        tvPhone.setText(event.phone);
        tvAddress.setText(event.province + event.city + event.district + event.detail);
        // Any is_default value other than "0" counts as default here. This toggles the visibility
        // of tvMoren, while message 1 sets its text instead.
        if (!event.is_default.equals("0")) {
            tvMoren.setVisibility(View.VISIBLE);
        }else{
            tvMoren.setVisibility(View.GONE);
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String event) {
        if(event.equals("添加成功")){
            addressListPresenter.list(token);
        }

        if(event.equals("start")){
            EventBus.getDefault().post(new AppEvent.Finish(payMap.getString("return_url")));
            finish();
        }

    }


}
