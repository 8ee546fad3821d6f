package com.belvenor.wwys.mvp.update;

import com.taltelor.mvp.base.BaseModel;
import com.taltelor.mvp.base.IDataRequestCallBack;

import java.util.HashMap;

public class UpdateModel extends BaseModel {
    public  void submit(String edition,String token,IDataRequestCallBack iCallBack) {
        HashMap<String, String> map = new HashMap<>();
        // The edition is the only request field; the token and callback are passed straight through.
        map.put("edition", edition);
        submitDataRequst(POST,"https://game.example/api/edition",map,iCallBack,token);
    }
}
