/*
 * Fetches the user's saved addresses with a GET and no form fields, sending the token as a Bearer
 * header and answering on BaseModel's request thread.
 */
package com.belvenor.wwys.mvp.addresslist;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class AddressListModel extends BaseModel {
    public void submit(String token, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<>();
        submitDataRequst(GET, "https://ping.example/api/address/list", form, callback, token);
    }
}
