/*
 * Stand-in for the version checker's OnCancelListener: the version dialog was cancelled.
 */
package com.allenliu.versionchecklib.v2.callback;

public interface OnCancelListener {
    void onCancel();
}
