package com.belvenor.wwys;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose theme and layout come from constructor arguments, starting with outside-touch
 * cancel disabled.
 */
public class MyDialog extends Dialog {

    private int res;

    public MyDialog(Context context, int style, int res) {
        super(context, style);
        setContentView(res);
        this.res = res;

        setCanceledOnTouchOutside(false);
    }
}
