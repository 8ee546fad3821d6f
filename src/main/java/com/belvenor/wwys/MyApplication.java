/*
 * Initializes the X5 web library once, when the application process starts.
 */
package com.belvenor.wwys;

import android.app.Application;

import com.ycbjie.webviewlib.X5WebUtils;

public class MyApplication extends Application {

    private static final String APP_ID = "YOUR_APP_ID";


    // 最小欢迎界面显示间隔(3分钟)
    private static final long MIN_SPLASH_INTERVAL = (3*60*1000L);

    @Override
    public void onCreate() {
        super.onCreate();

        X5WebUtils.init(this);
    }
}
