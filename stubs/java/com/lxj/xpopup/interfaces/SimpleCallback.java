/*
 * Stand-in for XPopup's SimpleCallback: the steps of a popup's life; onBackPressed returning true
 * keeps the popup open on the back key.
 */
package com.lxj.xpopup.interfaces;

public class SimpleCallback {
    public void onCreated() {
    }

    public void beforeShow() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
