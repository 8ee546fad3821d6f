/*
 * Gets the parsed list of a successful address load, plus the BaseView calls.
 */
package com.belvenor.wwys.mvp.addresslist;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

import java.util.List;

public interface AddressListView extends BaseView {
    void addressSuccess(List<ExtendMap<String, Object>> data);
}
