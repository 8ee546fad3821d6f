/*
 * Submits a product to the server and reports the reply to a CreateOrderView. list shows loading,
 * calls CreateOrderModel, and the callback turns the JSON reply into one view call. Status 200
 * passes the map parsed from data to createSuccess. Other statuses show msg, while request errors
 * or exceptions thrown in handling go to showError.
 */
package com.belvenor.wwys.mvp.createorder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

public class CreateOrderPresenter extends BasePresenter<CreateOrderView> {
    CreateOrderModel model = new CreateOrderModel();

    public void list(String productId, String cartNum, String uniqueId, String isNew, String token) {
        try {
            // This call is guarded, so a failing view call is printed and the submit still runs.
            getView().showLoading("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.submit(productId, cartNum, uniqueId, isNew, token, new IDataRequestCallBack() {
            @Override
            public void OnSuccessReturn(Object data) {
                try {
                    JSONObject mjson = JSON.parseObject(data.toString());
                    getView().hideLoading();
                    // The status is checked as text, so 200 and "200" both match. For example,
                    // {"status":200,"data":{...}} has its data parsed into a map.
                    if (mjson.get("status") != null && mjson.get("status").toString().equals("200")) {
                        ExtendMap<String, Object> extendMap = ResponseParse.parseMapData(mjson.getString("data"));
                        // If parseMapData gives null, loading is hidden and createSuccess is
                        // skipped.
                        if (extendMap != null)
                            getView().createSuccess(extendMap);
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
