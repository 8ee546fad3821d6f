/*
 * Keeps one ProgressDialog per Context: show builds it on first use and opens it only if it is not
 * already showing, so repeated calls never stack dialogs.
 */
package com.taltelor.mvp.view;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

/**
 * One loading dialog a screen: show opens it once, dismiss closes it.
 */
public class LoadDialog {
    private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void show(Context context) {
        ProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            dialogs.put(context, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Context context) {
        // The dialog is removed rather than just looked up, so the next show for this Context
        // builds a fresh one.
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
