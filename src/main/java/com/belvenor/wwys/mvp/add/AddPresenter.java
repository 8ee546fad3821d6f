/*
 * Saves an address and reports the outcome to an AddView. list shows loading, hands the fields to
 * AddModel, and the callback turns the JSON reply into one view call. A reply whose status reads
 * 200 passes its parsed data to addSuccess. Any other status shows its msg, and transport errors
 * or thrown exceptions reach showError. Each path through the callback tries to hide loading
 * first.
 */
package com.belvenor.wwys.mvp.add;

import com.alibaba.fastjson.JSON;
import com.taltelor.mvp.base.BasePresenter;
import com.taltelor.mvp.base.IDataRequestCallBack;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ResponseParse;

import org.json.JSONObject;

public class AddPresenter extends BasePresenter<AddView> {
    AddModel model = new AddModel();

    public void list(JSONObject address, JSONObject province, JSONObject city, JSONObject area, String detail, String is_default, String phone, String real_name, String token) {
        try {
            // This call is guarded, so a failing view call is only printed and the request still
            // goes out.
            getView().showLoading("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.submit(address, province, city, area, detail, is_default, phone, real_name, token, new IDataRequestCallBack() {
            @Override
            public void OnSuccessReturn(Object data) {
                try {
                    com.alibaba.fastjson.JSONObject mjson = JSON.parseObject(data.toString());
                    getView().hideLoading();
                    // Status is compared as text, so both 200 and "200" pass. For example,
                    // {"status":200,"data":{...}} sends the data text to parseMapData.
                    if (mjson.get("status") != null && mjson.get("status").toString().equals("200")) {
                        ExtendMap<String, Object> extendMap = ResponseParse.parseMapData(mjson.getString("data"));
                        // A null map ends the call with loading hidden and no success call.
                        if (extendMap != null)
                            getView().addSuccess(extendMap);
                    } else {
                        // A failed reply without msg leaves the screen with only the loading
                        // hidden.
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
