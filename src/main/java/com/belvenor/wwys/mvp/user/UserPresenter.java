/*
 * Sends a cart id and token through UserModel and reports the JSON reply to the attached UserView.
 * A status of "200" with parseable data calls createSuccess; any other status shows the reply's
 * msg. Exceptions while handling a reply, including malformed JSON, fall into OnErrorReturn, which
 * hides loading and shows the error text.
 */
package com.belvenor.wwys.mvp.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

/**
 * =====================
 * MVP实现UserPresenter层
 */
public class UserPresenter  extends BasePresenter<UserView> {

    UserModel model = new UserModel();

    public void list(String cartId, String token) {
        // Loading is requested before the call, and a failure there is printed and does not stop
        // the request.
        try {
            getView().showLoading("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.submit(cartId, token, new IDataRequestCallBack() {
            @Override
            public void OnSuccessReturn(Object response) {
                try {
                    JSONObject res = JSON.parseObject(response.toString());
                    getView().hideLoading();
                    // toString lets a numeric or string status match "200".
                    if(res.get("status") !=null && res.get("status").toString().equals("200") ){
                        ExtendMap<String, Object> result = ResponseParse.parseMapData(res.getString("data"));
                        if(result!=null){
                            getView().createSuccess(result);
                        }
                    }else{
                        // A failed status without msg only hides loading, with no error shown.
                        if(res.get("msg") !=null){
                            getView().showError(res.get("msg").toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OnErrorReturn(e.toString());
                }
            }

            @Override
            public void OnErrorReturn(Object response) {
                // If hideLoading throws, the error message is not shown.
                try {
                    getView().hideLoading();
                    getView().showError(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
