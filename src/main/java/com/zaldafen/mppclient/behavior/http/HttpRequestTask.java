/*
 * Runs one HTTP request on a background thread and parses the JSON reply into a ResponseBean. The
 * bean's getter values are turned into a parameter map at construction time. request then builds
 * either a query string for GET, or a URL-encoded or multipart body for any other method, and
 * sends it with the userToken and appToken headers. Every failure produces a ResponseBean with
 * code "0" and a message instead of throwing. Callbacks run on the UI thread and are skipped when
 * there is no callback or when the context is a finishing Activity.
 */
package com.zaldafen.mppclient.behavior.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldafen.mppclient.behavior.bean.auth.AuthBean;
import com.zaldafen.mppclient.behavior.bean.response.ResponseBean;
import com.zaldafen.mppclient.behavior.bean.request.BaseRequestBean;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 访问网络.
 */

public class HttpRequestTask<T> extends AsyncTask {

    private Context context;
    // callback for result
    private ResultCallback callback;
    // data to be send
    private BaseRequestBean requestBean;
    /**
     * This is a snapshot taken in the constructor, so changes made to the bean after the task is
     * built are not sent.
     */
    private Map<String, Object> params;
    // authorization information class
    private AuthBean authBean;
    // the class type of the response body
    private Class<T> responseClass;
    // the file paths to be upload for file inquiry request
    private List<String> filePaths;
    // the file upload length
    private long contentLength;
    /**
     * Null when the holder could not create a client; request then returns an error bean without
     * sending anything.
     */
    private NetClient client;

    /**
     * get method or post method
     */
    private String method = "GET";

    /**
     * 异步任务的回调接口
     */
    public interface ResultCallback {
        /**
         * Each callback receives requestBean.action() as its id.
         */
        void onStart(String id);
        void onResult(String id, Object res);

        void onProgress(String id, int progress);
    }


    /**
     * Constructor
     *
     * @param context  the context
     * @param request  the RequestBean that will be send to server
     * @param authBean the authorization information
     * @param files    the file paths to upload
     * @param cls      the class type of the response body
     * @param callback the callback for result and progress
     */
    public HttpRequestTask(Context context, BaseRequestBean request, AuthBean authBean,
                           List<String> files, Class<T> cls, ResultCallback callback) {
        this.context = context;
        this.authBean = authBean;
        this.requestBean = request;
        this.callback = callback;
        this.filePaths = files;
        this.responseClass = cls;
        // The client is looked up once, on the constructing thread, and reused for this task.
        this.client = HttpClientHolder.getInstance().getClient(context);
        this.params = HttpUtils.objectToMap(requestBean);
    }

    private String buildUrl() {
        // For example, server URL "x" and action "y" give "x/y".
        return authBean.getServerUrl() + "/" + requestBean.action();
    }

    // 反射用到
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        // Gson needs the full generic type to fill ResponseBean's type argument with
        // responseClass; a bare ResponseBean.class would lose T at runtime.
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    private Gson createGson() {
        // The rule is added only for serialization, so it does not affect the fromJson call in
        // request.
        ExclusionStrategy exclusionStrategy = new ActionFieldExclusion();
        return new GsonBuilder()
                .addSerializationExclusionStrategy(exclusionStrategy)
                .create();
    }

    /**
     * 序列化时跳过类型为Object、名为action的字段
     */
    private static class ActionFieldExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // The declared type is matched by class name, so a field named action with any type
            // other than Object is still written.
            if (fieldAttributes.getDeclaredClass().getName().equals(Object.class.getName()) && fieldAttributes.getName().equals("action")) {
                return true;
            }
            return false;
        }
    }

    /**
     * 添加文件的请求体
     *
     * @return
     * @throws UnsupportedEncodingException
     */
    private HttpEntity buildMultipartEntity() throws UnsupportedEncodingException {
        ProgressMultipartEntity.ProgressListener listener = new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void onBytesWritten(long bytesWritten) {
                // contentLength is known here because it is set before any bytes are written. For
                // example, 500 of 2000 bytes gives (int)(0.25 * 100) = 25.
                int progress = (int) ((bytesWritten / (float) contentLength) * 100);
                // publishProgress routes the value to onProgressUpdate on the UI thread, which
                // passes it on to handleProgress.
                publishProgress(new Integer[]{progress});
            }
        };

        // The boundary must match the Content-Type header set in request, or the server cannot
        // split the parts.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.STRICT, "----------MppKX64qZlPuii6z9PnTFIWSiDjuxCBka5GK6maIxZv", Charset.forName("UTF-8"), listener);


        // 添加表单
        for (String paramsKey : params.keySet()) {
            // Every value is non-null, because objectToMap leaves out null getter results.
            entity.addPart(paramsKey, new StringBody(params.get(paramsKey).toString(), "text/plain", Charset.forName("UTF-8")));
        }

        // 添加文件
        if (hasFiles()) {
            // All files share the part name mpp_file, so the server receives them as repeated
            // parts in list order.
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                // Paths that do not exist are skipped without any error.
                if (file.exists()) {
                    FileBody fileBody = new FileBody(file);
                    entity.addPart("mpp_file", fileBody);
                }
            }
        }
        // The length is taken after every part has been added, so progress is measured against the
        // whole body.
        contentLength = entity.getContentLength();

        return entity;
    }

    /**
     * Any non-null list counts, including an empty one, so an empty list still takes the multipart
     * path.
     */
    private boolean hasFiles() {
        if (filePaths != null) {
            return true;
        }
        return false;
    }

    private UrlEncodedFormEntity buildFormEntity() throws UnsupportedEncodingException {
        // 添加表单字段
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (String paramsKey : params.keySet()) {
            list.add(new BasicNameValuePair(paramsKey, params.get(paramsKey).toString()));
        }
        return new UrlEncodedFormEntity(list, "UTF-8");
    }


    /**
     * 访问网络,并解析返回的数据
     */
    protected ResponseBean<T> request(Void... voids) {
        ResponseBean<T> responseBean = new ResponseBean<T>();
        // Code "0" marks every failure this method returns; the message tells the cases apart.
        if (!HttpUtils.isNetworkConnected(context)) {
            responseBean.setCode("0");
            responseBean.setMessage("网络不可用");
            return responseBean;
         }

         String url = buildUrl();

        HttpResponse httpResponse = null;
        HttpEntity requestEntity;
        try {
            // 如果有文件,则使用multipart提交字段,使用List<NameValuePair>提交无文件字段
            if (hasFiles()) {
                requestEntity = buildMultipartEntity();
            } else {
                requestEntity = buildFormEntity();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("HttpRequestTask", "OPPS...This device not support UTF8 encoding.[should not happend]");
            responseBean.setCode("0");
            responseBean.setMessage("设备不支持UTF8编码");
            return responseBean;
        }

        if (client != null) {
            try {
                // Only the exact string "GET" sends a query string; any other value, including
                // "get", takes the POST branch.
                if (method.equals("GET")) {
                    // For GET, the body entity built above is not attached, and the parameters go
                    // into the URL instead.
                    org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(HttpUtils.appendParams(url, params));
                    httpGet.setHeader("userToken", authBean.getUserToken());
                    httpGet.setHeader("appToken", authBean.getAppToken());
                    httpResponse = client.execute(httpGet);
                } else {
                    HttpPost httpPost = new HttpPost(url);
                    // 有文件时声明multipart及其边界
                    if (hasFiles()) {
                        // The header is set only for multipart bodies; the URL-encoded entity
                        // supplies its own content type.
                        httpPost.setHeader("Content-Type", "multipart/form-data;boundary=----------MppKX64qZlPuii6z9PnTFIWSiDjuxCBka5GK6maIxZv");
                    }
                    httpPost.setHeader("userToken", authBean.getUserToken());
                    httpPost.setHeader("appToken", authBean.getAppToken());
                    // 设置提交的内容
                    httpPost.setEntity(requestEntity);
                    httpResponse = client.execute(httpPost);
                }

                // 获取返回码,检查是否正确
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only status 200 counts as success; other 2xx codes are also reported as
                // failures.
                if (HttpStatus.SC_OK != statusCode) {
                    responseBean.setMessage("访问失败:" + String.valueOf(statusCode));
                    responseBean.setCode("0");
                    return responseBean;
                } else {
                    // 获取response内容
                    String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Log.e("HttpRequestTask", "response :　\n" + this.requestBean.action() + "\n"+response);
                    try {
                        // On success, this replaces the whole bean. If parsing throws, the
                        // original bean is kept and marked as failed.
                        responseBean = createGson().fromJson(response, parameterizedType(ResponseBean.class, responseClass));
                    } catch (Exception e) {
                        Log.e("HttpRequestTask",e.getMessage().toString());
                        responseBean.setCode("0");
                        responseBean.setMessage("解析返回的数据时出现异常,格式错误");
                    }
                    //返回请求数据
                    return responseBean;
                }
            } catch (IOException e) {
                // Only the IOException path reaches the shared return at the end of the method;
                // the other branches return inside the try.
                Log.e("HttpRequestTask", "MPPClient Net encounter the IO exception[mostly is timeout exception]"+e.getMessage());
                responseBean.setCode("0");
                responseBean.setMessage("连接超时，请确认服务是否正常.");
            } finally {
                /* 释放底层的资源 */
                try {
                    // The finally block also runs after the returns in the try, so the response
                    // entity is consumed on every path that received a response.
                    if (httpResponse != null) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    Log.e("HttpRequestTask", "release low-level resource error");
                }
            }
        } else {
            // A client of null means the holder's creation failed earlier.
            responseBean.setCode("0");
            responseBean.setMessage("证书加载错误，请确认证书是否正确");
        }

        return responseBean;
    }


    /**
     * 包含回调的结果处理
     *
     * @param responseBean the response body,which its body is of type of T
     */
    protected void handleResult(ResponseBean<T> responseBean) {
        if (callback == null) {
            return;
        } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        callback.onResult(requestBean.action() , responseBean);
    }

    protected void handleProgress(Integer... values) {
        if (callback == null) {
            return;
        } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // Only the first value is passed on; buildMultipartEntity publishes one value per call.
        callback.onProgress(requestBean.action() , values[0]);
    }

    /**
     * This must be called before execute, because request reads the method on the background
     * thread.
     */
    public void setMethod(String method) {
        this.method = method;
    }


    // AsyncTask的方法重写
    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because execute was given a Void array, which AsyncTask passes through as
        // this same array.
        return request((Void[]) objects);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        handleProgress((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the UI thread with the bean that request returned.
        handleResult((ResponseBean) o);
    }

    @Override
    protected void onPreExecute() {
        if (callback == null) {
            return;
        } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Runs on the UI thread before doInBackground starts.
        callback.onStart(requestBean.action());
    }
}
