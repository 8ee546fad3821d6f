package com.belvenor.wwys.mvp.update;

import com.taltelor.mvp.base.BaseView;
import com.taltelor.mvp.utils.ExtendMap;

/**
 * =====================
 * Presenter向view层提供方法的接口
 * =====================
 */
public interface UpdateView  extends BaseView {

    /**
     * 获取版本成功,UI层更新
     */
    void editionSuccess(ExtendMap<String, Object> model);

}
