/*
 * Static helpers for HttpRequestTask: they build a query string, turn a bean's getters into a
 * parameter map, and check whether any network is connected.
 */
package com.zaldafen.mppclient.behavior.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一些实用工具.
 */
public class HttpUtils {
    /**
     * For example, url "u" with params {a=1} gives "u?a=1&"; a trailing ampersand is kept, and
     * keys follow the map's iteration order.
     */
    public static String appendParams(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = null;
        if (params != null && params.size() > 0) {
            sb = new StringBuilder(url + "?");
            final Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                final String key = it.next();
                // A null value leaves its key out.
                final Object value = params.get(key);
                if (value != null) {
                    sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
                }
            }
        }
        // A null or empty map returns the url unchanged, with no question mark.
        return sb == null ? url : sb.toString();
    }

    /**
     * 反射将对象转成字典
     */
    public static Map<String,Object> objectToMap(Object obj) {
        Map<String,Object> map = new HashMap<String,Object>();
        try {
            Class cl = Class.forName(obj.getClass().getName());
            Method[] methods;
            // getMethods includes inherited public methods, so getters from superclasses are read
            // as well.
            methods = cl.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                String getPrefix = "get";
                String excludedGetter = "getClass";
                // Any public method whose name starts with "get" is invoked with no arguments;
                // names containing "getClass" are skipped.
                if (name.startsWith(getPrefix) && !name.contains(excludedGetter)) {
                    Object value;
                    // 调用失败时只打印方法名,继续处理下一个方法
                    try {
                        value = methods[i].invoke(obj);
                        if (value != null) {
                            // The prefix is removed and the next letter lowercased; for example,
                            // getEndTime gives "endTime". Null results are left out of the map.
                            map.put(name.substring(3,4).toLowerCase() + name.substring(4), value);
                        }
                    }
                    catch (Exception e) {
                        System.out.println("error:" + name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns whatever was collected, even if the outer lookup failed partway; a failure
        // before any getter ran gives an empty map.
        return map;
    }

    /**
     * 确认是否网络可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("Utils", "couldn't get connectivity manager");
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo networkInfo : networkInfos) {
                // Returns true as soon as any network reports CONNECTED; an empty or null list
                // gives false.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
