/*
 * Collects a new address (name, phone, region and detail text) and submits it through
 * AddPresenter. On creation it asks CityListPresenter for the region tree using the intent's
 * token. listSuccess stores that tree in addressList, and the AddressSelector provider walks it
 * level by level when the region dialog opens. Choosing a region fills object with province, city,
 * district and city_id. The submit button then checks the fields in order and passes them, with
 * is_default and the token, to the presenter. Presenter callbacks only post codes to the handler,
 * which shows or hides the loading dialog, reports success over EventBus, or shows an error and
 * closes the screen.
 */
package com.belvenor.wwys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.belvenor.wwys.mvp.add.AddPresenter;
import com.belvenor.wwys.mvp.add.AddView;
import com.belvenor.wwys.mvp.citylist.CityListPresenter;
import com.belvenor.wwys.mvp.citylist.CityListView;
import com.gyf.immersionbar.ImmersionBar;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;
import com.taltelor.mvp.utils.StringUtils;
import com.taltelor.mvp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddAddressActivity extends SlideBackActivity implements CityListView, AddView {
    /**
     * Top level of the region tree from the city-list request: each entry holds an id under "v", a
     * name under "n" and its child list as a string under "c". It is empty until listSuccess
     * replaces it.
     */
    private List<ExtendMap<String, Object>> addressList = new ArrayList<>();
    /**
     * Error text that showError stores for the FAIL_REQUEST toast.
     */
    String msg_info;
    private RelativeLayout rlSummit;
    CityListPresenter cityListPresenter;
    String token;
    TextView tvChooseAddress;
    CheckBox cbConfirm;
   BottomDialog dialog;
    /**
     * Children of the province picked last, kept here so that provideCountiesWith can search the
     * cities that provideCitiesWith just parsed.
     */
    List<ExtendMap<String, Object>> cityList = new ArrayList<>();
   ExtendMap<String, Object> addressMap = new ExtendMap<>();
   /**
    * Region chosen in the dialog; submission refuses it while it is null or has no keys.
    */
   JSONObject object;
    /**
     * These three are recreated empty on each region choice and passed to AddPresenter as they
     * are.
     */
    JSONObject provinceJson;
    JSONObject cityJson;
    JSONObject areaJson;
    EditText etName;
    EditText etPhone;
    EditText etwx;
    /**
     * Id of the last chosen city; a choice without a city keeps the earlier id.
     */
    int cityid;
    AddPresenter addPresenter;
    /**
     * Sent as the string "1" or "0", following the checkbox.
     */
    String is_default = "0";
    AddressSelector selector;
    public static final int FAIL_REQUEST = 2;
    public static final int SHOW_LOADING = 3;
    public static final int HIDE_LOADING = 4;

    /**
     * Runs UI work on the thread that built the activity, so presenter callbacks can post here
     * from any thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Both presenters report failures through showError, so a failed region load or a
                // failed add shows the message and leaves the screen.
                case FAIL_REQUEST:
                    Toast.makeText(AddAddressActivity.this, msg_info, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case SHOW_LOADING:
                    LoadDialog.show(AddAddressActivity.this);
                    break;
                case HIDE_LOADING:
                    LoadDialog.dismiss(AddAddressActivity.this);
                    break;
                // Code 10 comes from addSuccess; the screen stays open, and other listeners learn
                // of the success through a plain string event.
                case 10:
                    Toast.makeText(AddAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("添加成功");
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimary)
                .navigationBarEnable(false)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .init();
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        etwx = findViewById(R.id.etwx);

        addPresenter = new AddPresenter();
        addPresenter.attachView(this);
        rlSummit = findViewById(R.id.rlSummit);
        token = getIntent().getStringExtra("token");
        cityListPresenter = new CityListPresenter();
        cityListPresenter.attachView(this);
        // Starts the region request. Until it returns, addressList is empty, so opening the picker
        // early offers no provinces.
        cityListPresenter.list(token);
        tvChooseAddress = findViewById(R.id.tvChooseAddress);
        cbConfirm = findViewById(R.id.cbConfirm);
        LinearLayout ll1 = findViewById(R.id.ll1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll1.getLayoutParams();
        // Pushes the first row below the status bar that the immersive setup draws over; for a 72
        // px status bar the margin is 92 px.
        params.topMargin = DisplayUtil.getStatusBarHeight(this) + 20;
        ll1.setLayoutParams(params);
        cbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_default = "1";
                } else {
                    is_default = "0";
                }
            }
        });
        // One selector serves every dialog: each click installs a fresh provider on it, and
        // BottomDialog detaches its view from the previous dialog.
        selector = new AddressSelector(this);
        tvChooseAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selector.setAddressProvider(new AddressProvider() {
                    @Override
                    public void provideProvinces(AddressReceiver<Province> addressReceiver) {
                        List<Province> provinceList = new ArrayList<>();
                        // Turns each top-level entry into a Province using its "v" id and "n"
                        // name.
                        for (int i = 0; i < addressList.size(); i++) {
                            Province province = new Province();
                            province.id = addressList.get(i).getInt("v");
                            province.name = addressList.get(i).getString("n");
                            provinceList.add(province);
                        }
                        addressReceiver.send(provinceList);

                    }

                    @Override
                    public void provideCitiesWith(int i, AddressReceiver<City> addressReceiver) {
                        List<City> cities = new ArrayList<>();
                        // Finds the picked province by id and parses its "c" string into cityList;
                        // if two entries share an id, the last match wins.
                        for (int j = 0; j < addressList.size(); j++) {
                            if (i == addressList.get(j).getInt("v")) {
                                cityList = ResponseParse.parseMapListData(addressList.get(j).getString("c"));
                            }
                        }
                        for (int k = 0; k < cityList.size(); k++) {
                            City city = new City();
                            city.id = cityList.get(k).getInt("v");
                            city.name = cityList.get(k).getString("n");
                            cities.add(city);
                        }
                        addressReceiver.send(cities);


                    }

                    @Override
                    public void provideCountiesWith(int i, AddressReceiver<County> addressReceiver) {
                        List<County> countyList = new ArrayList<>();
                        List<ExtendMap<String, Object>> countyMaps = new ArrayList<>();
                        // Searches the cityList left by provideCitiesWith, so cities must be
                        // provided before counties. When no id matches, countyMaps stays empty and
                        // an empty list is sent.
                        for (int j = 0; j < cityList.size(); j++) {
                            if (i == cityList.get(j).getInt("v")) {
                                countyMaps = ResponseParse.parseMapListData(cityList.get(j).getString("c"));
                            }
                        }
                        for (int k = 0; k < countyMaps.size(); k++) {
                            County county = new County();
                            county.id = countyMaps.get(k).getInt("v");
                            county.name = countyMaps.get(k).getString("n");
                            countyList.add(county);
                        }
                        addressReceiver.send(countyList);
                    }

                    @Override
                    public void provideStreetsWith(int i, AddressReceiver<Street> addressReceiver) {
                        // Streets are not taken from the region data; the receiver gets null.
                        addressReceiver.send(null);
                    }
                });
                dialog = new BottomDialog(AddAddressActivity.this, selector);
                dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(Province province, City city, County county, Street street) {
                        // Joins the names with no separator and skips null levels, so picks A, B
                        // and C display as "ABC".
                        String msg = "";
                        msg += (province == null ? "" : province.name);
                        msg += (city == null ? "" : city.name);
                        msg += (county == null ? "" : county.name);

                        tvChooseAddress.setText(msg);
                        if (city != null) {
                            cityid = city.id;
                        }
                        try {

                            // New objects on each choice, so a later choice replaces the earlier
                            // region instead of merging into it.
                            object= new JSONObject();
                            provinceJson= new JSONObject();
                            cityJson= new JSONObject();
                            areaJson= new JSONObject();
                        // A null province, city or county throws on its name here, which the catch
                        // below turns into a null object.
                        object.put("province", province.name);
                        object.put("city", city.name);
                        object.put("district", county.name);
                        object.put("city_id", city.id);
                    }catch (Exception e){
                        // A level left empty is no complete region, so submitting asks for one.
                        object = null;
                    }
                        Log.e("addr_dev",cityid+"ggg");
                        // Closes only this dialog; the selector is kept for the next click.
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        rlSummit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure with a toast: name, phone
                // present, phone format, region, then detail.
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(AddAddressActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(AddAddressActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtils.isMobile(phone)) {
                    Toast.makeText(AddAddressActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (object == null) {
                    Toast.makeText(AddAddressActivity.this, "请选择所在地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A JSONObject with no keys also counts as no region chosen.
                if (object.length() == 0) {
                    Toast.makeText(AddAddressActivity.this, "请选择所在地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The etwx text is the detailed address.
                String detail = etwx.getText().toString();
                if (TextUtils.isEmpty(detail)) {
                    Toast.makeText(AddAddressActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This call submits the new address; its outcome reaches this screen through
                // addSuccess or showError.
                addPresenter.list(object,provinceJson,cityJson,areaJson,detail,is_default,phone,name,token);

            }
        });
    }

    @Override
    public void showLoading(String data) {
        // Each view callback only posts a code and leaves the UI work to the handler.
        sendHandlerMessage(SHOW_LOADING, handler);
    }

    @Override
    public void showError(String data) {
        this.msg_info = data;
        sendHandlerMessage(FAIL_REQUEST, handler);
    }

    @Override
    public void hideLoading() {

        sendHandlerMessage(HIDE_LOADING, handler);
    }

    @Override
    public void listSuccess(List<ExtendMap<String, Object>> beans) {

        // Replaces the region tree that provideProvinces reads the next time the picker opens.
        this.addressList = beans;
        // Code 1 matches no case in the handler, so only the base handleMessage runs for it.
        sendHandlerMessage(1, handler);
    }

    @Override
    public void addSuccess(ExtendMap<String, Object> map) {
        sendHandlerMessage(10, handler);
    }

    /**
     * Wraps a code in a Message; sendMessage queues it, so the handler acts on it later on its own
     * thread, never inside this call.
     */
    public void sendHandlerMessage(int flag, Handler handler) {
        Message message = new Message();
        message.what = flag;
        handler.sendMessage(message);
    }
}
