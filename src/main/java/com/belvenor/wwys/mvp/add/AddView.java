/*
 * Receives the parsed reply map of a successful address save, beside the BaseView calls.
 */
package com.belvenor.wwys.mvp.add;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

public interface AddView extends BaseView {
    void addSuccess(ExtendMap<String, Object> data);
}
