/*
 * Plain stand-in for the X5 web renderer's start-up (a third-party renderer, not served): the app
 * uses the system WebView, so there is nothing to start.
 */
package com.ycbjie.webviewlib;

import android.content.Context;
import android.util.Log;

public class X5WebUtils {
    public static void init(Context context) {
        Log.i("X5WebUtils", "stand-in: the system WebView is used");
    }
}
