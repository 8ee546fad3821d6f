/*
 * Sends the order fields to PayModel and reports the reply to a PayView. list shows loading, then
 * the callback turns the JSON reply into one view call. Status 200 hands the map parsed from data
 * to paySuccess. Other statuses show msg, and request errors or exceptions raised while handling
 * the reply go to showError.
 */
package com.belvenor.wwys.mvp.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

public class PayPresenter extends BasePresenter<PayView> {
    PayModel model = new PayModel();

    public void list(String addressId, String payType, String mark, String pinkId, String from, String orderKey, String token) {
        try {
            // This call is guarded, so a failure here is printed and the order request still goes
            // out.
            getView().showLoading("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.submit(addressId, payType, mark, pinkId, from, orderKey, token, new IDataRequestCallBack() {
            @Override
            public void OnSuccessReturn(Object data) {
                try {

                    JSONObject mjson = JSON.parseObject(data.toString());
                    getView().hideLoading();
                    // Status is compared as text, so 200 and "200" both pass. A reply like
                    // {"status":400,"msg":"x"} shows x.
                    if (mjson.get("status") != null && mjson.get("status").toString().equals("200")) {
                        ExtendMap<String, Object> resultItem = ResponseParse.parseMapData(mjson.getString("data"));
                        // A null map from parseMapData means loading is hidden and paySuccess is
                        // not called.
                        if (resultItem != null) getView().paySuccess(resultItem);
                    } else {
                        if (mjson.get("msg") != null) {
                            getView().showError(mjson.get("msg").toString());
                        }
                    }
                } catch (Exception e) {
                    // Unparseable data and failing view calls are printed, then hide loading and
                    // reach the view as an error.
                    e.printStackTrace();
                    OnErrorReturn(e.toString());
                }
            }

            @Override
            public void OnErrorReturn(Object error) {
                try {
                    getView().hideLoading();
                    getView().showError(error.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
