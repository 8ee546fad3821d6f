/*
 * Plain stand-in for UnionPay's payment plug-in (not served): it starts no payment. UnionPay's
 * answer, "pay_result" for NullActivity.UNION_CODE, reaches NullActivity.onActivityResult only
 * when a test or a run delivers it.
 */
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.i("UPPayAssistEx", "stand-in UnionPay, unpaid: tn=" + tn + " mode=" + mode);
    }
}
