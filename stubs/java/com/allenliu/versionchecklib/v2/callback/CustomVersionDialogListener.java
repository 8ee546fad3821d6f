/*
 * Stand-in for the version checker's CustomVersionDialogListener: the app's own version dialog,
 * whose views versionchecklib_version_dialog_commit and _cancel the checker wires.
 */
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
