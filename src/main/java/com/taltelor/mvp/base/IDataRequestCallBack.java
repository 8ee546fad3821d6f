package com.taltelor.mvp.base;

/**
 * Receives the answer of BaseModel.submitDataRequst, on the request's own thread.
 */
public interface IDataRequestCallBack {
    /** The body of an answered request. */
    void OnSuccessReturn(Object data);

    /** Why the request failed. */
    void OnErrorReturn(Object error);
}
