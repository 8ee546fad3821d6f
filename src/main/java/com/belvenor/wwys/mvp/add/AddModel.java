/*
 * Sends an address entry to the server as a string form, with the token, through the base model's
 * submitDataRequst, and passes the reply to the callback.
 */
package com.belvenor.wwys.mvp.add;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

import org.json.JSONObject;

public class AddModel extends BaseModel {
    /**
     * The address JSON goes as its string text under "address" and the other strings go as given.
     * A null address throws NullPointerException before any request is made.
     */
    public void submit(JSONObject address, JSONObject province, JSONObject city, JSONObject area, String detail, String is_default, String phone, String real_name, String token, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("address", address.toString());
        form.put("detail", detail);
        form.put("is_default", is_default);
        form.put("phone", phone);
        form.put("post_code", "");
        form.put("real_name", real_name);
        submitDataRequst(POST, "https://ping.example/api/address/edit", form, callback, token);
    }
}
