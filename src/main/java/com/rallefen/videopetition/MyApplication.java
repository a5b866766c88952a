/*
 * Runs once per process before any activity, so NemoSDK is ready by the time the login and call
 * screens use it.
 */
package com.rallefen.videopetition;

import android.app.Application;

import com.valvirex.sdk.otf.NemoSDK;
import com.zaldafen.mppclient.behavior.AppStopTracker;

/**
 * 应用入口：初始化视频SDK和App行为统计。令牌和统计地址取自系统属性。
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, before the tracker is set up with the tokens and statistics address.
        NemoSDK.getInstance().init(this);
        AppStopTracker.getInstance().init(this, getUserToken(), getAppToken(),
                System.getProperty("petition.statsUrl", "http://127.0.0.1:8089/stats"));
    }

    /**
     * Falls back to the literal "userToken" when the property is absent.
     */
    public String getUserToken() {
        return System.getProperty("petition.userToken", "userToken");
    }

    /**
     * Falls back to the literal "appToken" when the property is absent.
     */
    public String getAppToken() {
        return System.getProperty("petition.appToken", "appToken");
    }
}
