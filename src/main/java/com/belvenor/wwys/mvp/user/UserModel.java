package com.belvenor.wwys.mvp.user;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class UserModel  extends BaseModel {
    public  void submit(String cartId,String token,IDataRequestCallBack iCallBack) {
        HashMap<String, String> map = new HashMap<>();
        // The cart id is the only request field; the token and callback are passed straight through.
        map.put("cartId", cartId);
        submitDataRequst(POST,"https://shop.example/api/order/confirm",map,iCallBack,token);
    }
}
