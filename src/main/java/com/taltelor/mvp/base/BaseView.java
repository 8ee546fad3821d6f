package com.taltelor.mvp.base;

/**
 * What every screen offers its presenter: the loading state and an error text.
 */
public interface BaseView {
    void showLoading(String msg);

    void showError(String msg);

    void hideLoading();
}
