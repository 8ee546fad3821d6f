package com.belvenor.wwys.mvp.createorder;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class CreateOrderModel extends BaseModel {

    public void about(String position_num, String product_num, String unique, String is_course, String tag, IDataRequestCallBack callback) {
        HashMap<String, String> form = new HashMap<>();
        // The form keys differ from the parameter names: position_num goes out as productId,
        // product_num as cartNum, and is_course as new.
        form.put("productId", position_num);
        form.put("cartNum", product_num);
        form.put("uniqueId", unique);
        form.put("new", is_course);
        submitDataRequst(POST, "https://ping.example/api/cart/add", form, callback, tag);
    }
}
