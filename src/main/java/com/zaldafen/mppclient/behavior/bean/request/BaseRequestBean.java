/*
 * Base of request beans, holding only the endpoint name.
 */
package com.zaldafen.mppclient.behavior.bean.request;

/**
 * 请求的基类. The action names the endpoint. It is read with action() rather than a getter, so
 * HttpUtils.objectToMap does not send it as a parameter, and as a field of type Object it is
 * skipped by the Gson exclusion in HttpRequestTask.
 */
public class BaseRequestBean {

    /**
     * Only setAction writes it, always with a String, so the cast in action() holds; action()
     * answers null before then.
     */
    private Object action;

    public void setAction(String action) {
        this.action = action;
    }

    public String action() {
        return (String) action;
    }
}
