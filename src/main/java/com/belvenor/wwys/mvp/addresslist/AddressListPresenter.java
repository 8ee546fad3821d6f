/*
 * Fetches the address list for a token and hands the result to an AddressListView. list shows
 * loading, asks AddressListModel, and the callback maps the JSON reply to one view call. Status
 * 200 sends the list parsed from data to addressSuccess. Other statuses show msg, and request
 * errors or exceptions thrown while handling the reply reach showError.
 */
package com.belvenor.wwys.mvp.addresslist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

import java.util.List;

public class AddressListPresenter extends BasePresenter<AddressListView> {
    AddressListModel model = new AddressListModel();

    public void list(String token) {
        try {
            // If showing loading fails, the failure is printed and the request is still sent.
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
                    // Status is read as text, so 200 and "200" both pass. A reply like
                    // {"status":400,"msg":"x"} shows x instead.
                    if (mjson.get("status") != null&&mjson.get("status").toString().equals("200")) {
                        List<ExtendMap<String, Object>> list = ResponseParse.parseMapListData(mjson.getString("data"));
                        // A null list from parseMapListData leaves loading hidden and calls no
                        // success method.
                        if (list != null)
                            getView().addressSuccess(list);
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
