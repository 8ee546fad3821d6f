/*
 * Gets the parsed reply map of a successful create call, plus the BaseView calls.
 */
package com.belvenor.wwys.mvp.createorder;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

public interface CreateOrderView extends BaseView {
    void createSuccess(ExtendMap<String, Object> data);
}
