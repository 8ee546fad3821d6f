package com.belvenor.wwys;

import android.content.Context;

/**
 * The state of the payment under way, and screen measures.
 */
public class DisplayUtil {
    /** The URL that Main1Activity loads when a payment posts "start". */
    public static String return_url;
    /** The page's user URL, copied to return_url when a payment returns. */
    public static String user_url;
    /** The page's pay_type: 1 cashier, 2 WeChat, 3 Alipay. */
    public static int pay_type;
    /** The cashier data's type. */
    public static int type;

    /** The system's status bar height in pixels. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
