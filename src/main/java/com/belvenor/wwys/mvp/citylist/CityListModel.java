package com.belvenor.wwys.mvp.citylist;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class CityListModel extends BaseModel {
    public void submit(String token, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<>();
        // Sends an empty form by GET, so no parameters go out.
        submitDataRequst(GET, "https://ping.example/api/city_list", form, callback, token);
    }
}
