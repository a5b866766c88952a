/*
 * Sends a stop-app report to the server as a POST in a background HttpRequestTask and does not
 * wait for or receive the reply.
 */
package com.zaldafen.mppclient.behavior;

import android.content.Context;

import com.zaldafen.mppclient.behavior.http.HttpRequestTask;
import com.zaldafen.mppclient.behavior.bean.auth.AuthBean;

/**
 * 发送退出状态数据.
 */
public class StopAppSender  {

    /**
     * 执行发送动作
     *
     * @param context
     */
    public static void send(final Context context, final TestingBean.StopAppBean stopAppBean, AuthBean authBean) {

        // The action is set before the task is built, because the task appends
        // requestBean.action() to the server URL.
        stopAppBean.setAction("app_stop_app");

        // With no callback, the task's onPreExecute, handleProgress and handleResult all return
        // early, so the response is dropped.
        HttpRequestTask.ResultCallback resultCallback = null;

        // Passing null files makes the task send a URL-encoded form body instead of a multipart
        // one.
        HttpRequestTask mBackgroundTask = new HttpRequestTask(context, stopAppBean, authBean, null, TestingBean.StopAppBean.class, resultCallback);
        mBackgroundTask.setMethod("POST");

        // The empty Void array becomes the task's params array; doInBackground casts it back to
        // Void[].
        mBackgroundTask.execute(new Void[0]);
    }

}
