/*
 * Gets the parsed reply map of a successful order request, plus the BaseView calls.
 */
package com.belvenor.wwys.mvp.pay;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

public interface PayView extends BaseView {
    void paySuccess(ExtendMap<String, Object> data);
}
