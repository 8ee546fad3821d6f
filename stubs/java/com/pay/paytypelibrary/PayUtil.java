/*
 * Plain stand-in for the cashier payment service (not served): it opens no cashier and takes no
 * payment. The cashier's answer, an OrderInfo under "orderInfo" for request code 100, reaches
 * NullActivity.onActivityResult only when a test or a run delivers it.
 */
package com.pay.paytypelibrary;

import android.app.Activity;
import android.util.Log;

public class PayUtil {
    public static void CashierPay(Activity activity, String json) {
        Log.i("PayUtil", "stand-in cashier, unpaid: " + json);
    }
}
