/*
 * Stand-in for the XPopup library (not served): builds the confirm popup and shows custom popups.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private final Context context;
        private SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The popup is laid out on its dialog, so the keyboard never covers it. */
        public Builder moveUpToKeyboard(boolean moveUp) {
            // Ignores moveUp; in XPopup, false stops the popup from moving up above the keyboard.
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                          CharSequence confirmText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView popup = new ConfirmPopupView(context, title, content, cancelText, confirmText,
                    confirmListener, cancelListener, isHideCancel);
            popup.setPopupCallback(callback);
            return popup;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setPopupCallback(callback);
            return popup;
        }
    }
}
