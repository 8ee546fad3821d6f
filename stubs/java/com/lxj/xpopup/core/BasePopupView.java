/*
 * Stand-in for XPopup's BasePopupView: a view shown in a dialog of its own, which inflates the
 * popup's layout, calls onCreate once, then onShow, and onDismiss when it closes.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private SimpleCallback callback;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setPopupCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    protected abstract int getImplLayoutId();

    /** The dialog's gravity on the screen. */
    protected abstract int getGravity();

    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Runs on both the down and the up of the back key, so onBackPressed is asked
                    // twice per press; XPopup asks it once, on the up.
                    return keyCode == KeyEvent.KEYCODE_BACK && callback != null && callback.onBackPressed();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    BasePopupView.this.onDismiss();
                    if (callback != null) callback.onDismiss();
                }
            });
            onCreate();
            if (callback != null) callback.onCreated();
        }
        Window window = dialog.getWindow();
        window.setGravity(getGravity());
        // A positive getMaxHeight fixes the window at that height even for shorter content; in
        // XPopup it only caps the popup's height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                getMaxHeight() > 0 ? getMaxHeight() : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (callback != null) callback.beforeShow();
        dialog.show();
        onShow();
        if (callback != null) callback.onShow();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
