/*
 * Shows an AddressSelector's view in a dialog pinned to the bottom of the screen, full width and
 * 256 dp tall. Only the selector constructor sets the selector and sizes the window. The other two
 * constructors just pass through to Dialog and leave selector null, so
 * setOnAddressSelectedListener needs the selector form. The static show methods build a fresh
 * selector, attach the listener and show the dialog at once.
 */
package com.belvenor.wwys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;

import mlxy.utils.Dev;

public class BottomDialog extends Dialog {
    private AddressSelector selector;

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BottomDialog(Context context, AddressSelector selector) {
        // The bottom_dialog style is applied before init adds the content and sizes the window.
        super(context, R.style.bottom_dialog);

        init(context, selector);
    }

    /**
     * Sets the content first, then sizes the window: match-parent width, 256 dp height converted
     * to pixels, bottom gravity. A selector's view that an earlier dialog showed leaves it first.
     */
    private void init(Context context, AddressSelector selector) {
        this.selector = selector;
        if (selector.getView().getParent() != null) {
            ((ViewGroup) selector.getView().getParent()).removeView(selector.getView());
        }
        setContentView(selector.getView());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Dev.dp2px(context, 256);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Delegates to the selector, so the listener is held there and not by the dialog.
     */
    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener) {
        selector.setOnAddressSelectedListener(onAddressSelectedListener);
    }

    public static BottomDialog show(Context context) {
        return show(context, null);
    }

    public static BottomDialog show(Context context, OnAddressSelectedListener onAddressSelectedListener) {
        // Builds a new selector on every call instead of reusing one, and shows the dialog before
        // returning it.
        BottomDialog dialog = new BottomDialog(context, new AddressSelector(context));
        dialog.selector.setOnAddressSelectedListener(onAddressSelectedListener);
        dialog.show();

        return dialog;
    }
}
