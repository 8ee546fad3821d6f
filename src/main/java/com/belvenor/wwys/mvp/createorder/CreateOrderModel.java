/*
 * Packs a product id, quantity, unique id and new flag into a form and posts it, with the token,
 * through submitDataRequst.
 */
package com.belvenor.wwys.mvp.createorder;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class CreateOrderModel extends BaseModel {

    public void submit(String productId, String cartNum, String uniqueId, String isNew, String token, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("productId", productId);
        form.put("cartNum", cartNum);
        form.put("uniqueId", uniqueId);
        // The isNew value travels under the key "new", not "isNew".
        form.put("new", isNew);
        submitDataRequst(POST, "https://ping.example/api/cart/add", form, callback, token);
    }
}
