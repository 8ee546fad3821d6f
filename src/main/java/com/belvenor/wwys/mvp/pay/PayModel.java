/*
 * Posts the order fields as a form, with the token, and places orderKey in the request path rather
 * than in the form.
 */
package com.belvenor.wwys.mvp.pay;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class PayModel extends BaseModel {

    public void submit(String addressId, String payType, String mark, String pinkId, String from, String orderKey, String token, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("addressId", addressId);
        form.put("payType", payType);
        form.put("mark", mark);
        form.put("pinkId", pinkId);
        form.put("from", from);
        // For example, orderKey "k1" makes the path end in "/k1", and the form carries only the
        // other five fields.
        submitDataRequst(POST, "https://ping.example/api/order/create/" + orderKey, form, callback, token);
    }
}
