/*
 * Gets the parsed city list of a successful load, plus the BaseView calls.
 */
package com.belvenor.wwys.mvp.citylist;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

import java.util.List;

public interface CityListView extends BaseView {
    void listSuccess(List<ExtendMap<String, Object>> data);
}
