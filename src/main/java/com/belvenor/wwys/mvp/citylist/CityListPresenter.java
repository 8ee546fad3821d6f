/*
 * Loads the city list for a token and reports it to a CityListView. list shows loading, calls
 * CityListModel, and the callback turns the JSON reply into one view call. Status 200 hands the
 * list parsed from data to listSuccess. Other statuses show msg, and request errors or exceptions
 * in reply handling go to showError.
 */
package com.belvenor.wwys.mvp.citylist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

import java.util.List;

public class CityListPresenter extends BasePresenter<CityListView> {
    CityListModel model = new CityListModel();

    public void list(String token) {
        try {
            // This view call is guarded, so a failure here is printed and the request still
            // starts.
            getView().showLoading("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.submit(token, new IDataRequestCallBack() {
            @Override
            public void OnSuccessReturn(Object data) {
                try {
                    JSONObject mjson = JSON.parseObject(data.toString());
                    getView().hideLoading();
                    // The status is matched as text, so 200 and "200" both count. With
                    // {"status":500,"msg":"busy"}, busy is shown as an error.
                    if (mjson.get("status") != null&&mjson.get("status").toString().equals("200")) {
                        List<ExtendMap<String, Object>> list = ResponseParse.parseMapListData(mjson.getString("data"));
                        // When parseMapListData yields null, loading is hidden and listSuccess is
                        // not called.
                        if (list != null)
                            getView().listSuccess(list);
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
