package com.taltelor.mvp.base;

/**
 * Holds the view that a presenter reports to.
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
