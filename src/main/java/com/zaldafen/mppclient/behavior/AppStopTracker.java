/*
 * Records when the app starts and, on request, reports how long it ran to the server. init stores
 * the credentials and writes the start time to the shared preferences file; reportAppStop reads
 * that time back through PreferenceReader, fills a TestingBean.StopAppBean and hands it to
 * StopAppSender. A single shared instance holds the state, so init must be called on it before
 * reportAppStop.
 */
package com.zaldafen.mppclient.behavior;

import android.content.Context;

import com.zaldafen.mppclient.behavior.bean.auth.AuthBean;

import java.util.Date;

/**
 * App行为统计
 */
public class AppStopTracker {

    /**
     * Not read anywhere in this class.
     */
    public static boolean enabled = false;
    private static AppStopTracker instance;

    /**
     * Set only by init; requireContext returns its application context rather than this object.
     */
    private Context context;
    private String userToken;
    private String appToken;
    private String serverUrl;


    /**
     * Gives d1 minus d2 in milliseconds, so the later date must come first for a positive result.
     */
    private long elapsedMillis(Date d1, Date d2) {
        return d1.getTime() - d2.getTime();
    }

    private AppStopTracker() {
    }

    /**
     * get instance
     *
     * @return the shared instance
     */
    public static AppStopTracker getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (AppStopTracker.class) {
                if (instance == null) {
                    instance = new AppStopTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Must run once when the app starts, before any report. The start time is kept in the same
     * preferences file and key that getFixedTime reads.
     */
    public void init(Context context, String userToken, String appToken, String serverUrl) {
        this.context = context;
        this.userToken = userToken;
        this.appToken = appToken;
        this.serverUrl = serverUrl;
        // apply writes asynchronously, but the in-memory preferences are updated at once, so a
        // later getFixedTime in the same process sees the new value.
        context.getSharedPreferences("APP_TESTING_SHARE_DATA", Context.MODE_PRIVATE).edit()
                .putLong("fixedTime", System.currentTimeMillis()).apply();
    }


    /**
     * get the verified applicationContext
     *
     * @return Context
     */
    private Context requireContext() {
        // The fields are checked in this order and the first null one names the failure, so one
        // call reports only one missing value.
        if (this.context == null) {
            throw new NullPointerException("YJAgent init first");
        } else if (userToken == null) {
            throw new NullPointerException("userToken init first");
        } else if (appToken == null) {
            throw new NullPointerException("appToken init first");
        } else if (serverUrl == null) {
            throw new NullPointerException("serverUrl init first");
        }
        return this.context.getApplicationContext();
    }


    private Long getFixedTime() {
        // The Long default makes PreferenceReader pick getLong; 0 comes back only if init never
        // stored the key, but requireContext throws before that case can be reached.
        return (Long) PreferenceReader.getPreference(requireContext(), "fixedTime", 0L);
    }

    private AuthBean buildAuthBean() {
        AuthBean authBean = new AuthBean();
        authBean.setUserToken(this.userToken);
        authBean.setAppToken(this.appToken);
        authBean.setServerUrl(this.serverUrl);
        return authBean;
    }

    public void reportAppStop() {
        TestingBean.StopAppBean stopAppBean = new TestingBean.StopAppBean();

        // The start time is read before the end time is taken. For example, start 1000 and end
        // 61000 give the duration string "60000".
        Long startTime = getFixedTime();
        Long endTime = System.currentTimeMillis();
        stopAppBean.setStartTime(String.valueOf(startTime));
        stopAppBean.setEndTime(String.valueOf(endTime));
        stopAppBean.setDuration(String.valueOf(elapsedMillis(new Date(endTime), new Date(startTime))));

        // requireContext runs again here, so a tracker that was never initialised fails before
        // anything is sent.
        StopAppSender.send(requireContext(), stopAppBean, buildAuthBean());

    }


}
