/*
 * A fluent wrapper around one RequestBuilder: each setter forwards to the builder, and most skip
 * null or invalid arguments so earlier values stay in place. run checks connectivity and then
 * executes a RequestWorker with the builder on the AsyncTask thread pool. A session header is kept
 * in the default SharedPreferences as a name/value pair through the static saveSession and
 * clearSession, and addSession copies it into the builder as a header. setRequestCallback and
 * cancel act only on the worker created by the latest run.
 */
package com.torroro.framework.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.torroro.framework.network.model.RequestErrorType;
import com.torroro.framework.network.model.RequestFailResult;

import org.json.JSONArray;

/**
 * Description: Network Request Builder를 감싼 클래스. 네트워크 연결을 체크해서 WorkerThread를
 * Run하는 Wrapper Class. 빌더를 통해 요청 값을 미리 세팅해놓고 run으로 실행한다.
 */
public class Request {

    /**
     * Null until run is called; each run replaces it.
     */
    private RequestWorker worker;

    private RequestBuilder requestBuilder;

    public Request() {
        this.requestBuilder = new RequestBuilder();
    }

    public RequestBuilder getBuilder() {
        return requestBuilder;
    }

    public static Request create() {
        return new Request();
    }

    /**
     * Overwrites any previous session; apply writes in the background, so a read right after may
     * still see the old value in storage but sees the new one through prefs.
     */
    public static void saveSession(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("sessionKey", key);
        ed.putString("sessionValue", value);
        ed.apply();
    }

    public Request addSession(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the header name is tested; the value is passed on exactly as stored.
        if (prefs.getString("sessionKey", null) != null) {
            this.requestBuilder.addHeader(prefs.getString("sessionKey", null), prefs.getString("sessionValue", null));
        }

        return this;
    }

    /**
     * After this, addSession adds no header until saveSession runs again.
     */
    public static void clearSession(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("sessionKey");
        ed.remove("sessionValue");
        ed.apply();
    }

    public Request setUrl(String url) {
        // A null URL leaves the builder's current URL in place rather than clearing it.
        if (url == null)
            return this;
        this.requestBuilder.setUrl(url);
        return this;
    }

    public Request setRequestMethod(String method) {
        if (method == null)
            return this;
        this.requestBuilder.setRequestMethod(method);
        return this;
    }

    public Request setContentType(String contentType) {
        if (contentType == null)
            return this;
        this.requestBuilder.setContentType(contentType);
        return this;
    }

    /**
     * A null key or value drops the parameter silently.
     */
    public Request addParam(String key, String param) {
        if (key != null && param != null)
            this.requestBuilder.addParam(key, param);

        return this;
    }

    /**
     * Unlike the String overload, the key is forwarded without a null check.
     */
    public Request addParam(String key, int param) {
        this.requestBuilder.addParam(key, param);

        return this;
    }

    public Request addJsonArrayParam(String key, JSONArray param) {
        if (key != null && param != null)
            this.requestBuilder.addJsonArrayParam(key, param);

        return this;
    }

    public String getParam(String key) {
        // A null key yields an empty string without consulting the builder.
        if (key == null) return "";
        return this.requestBuilder.getParam(key);
    }

    public Request addHeader(String key, String header) {
        if (key != null && header != null)
            this.requestBuilder.addHeader(key, header);

        return this;
    }

    public Request setPostData(String postData) {
        if (postData == null)
            return this;
        this.requestBuilder.setPostData(postData);
        return this;
    }

    /**
     * Credentials are set only when both parts are present.
     */
    public Request setBasicAuthentication(String id, String password) {
        if (id != null && password != null)
            this.requestBuilder.setBasicAuthentication(id, password);

        return this;
    }

    /*
     * return type은 상수로 값을 가지고 있을 것.
     */
    public Request setRequestReturnType(int type) {
        // Negative types are ignored; zero and above are forwarded.
        if (type < 0) return this;
        this.requestBuilder.setRequestReturnType(type);

        return this;
    }

    public void run(Context context, RequestCallback requestCallback) {
        // 네트워크 체크
        if (context != null && !hasNetworkConnection(context)) {
            // With no network the callback fires on the calling thread and no worker is created,
            // so worker still refers to any earlier run.
            if (requestCallback != null)
                requestCallback.onFail(new RequestFailResult().setErrorType(RequestErrorType.NETWORK_ERROR));
            return;
        }

        worker = new RequestWorker(requestCallback);
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.requestBuilder);
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        // Before run there is no worker and the call does nothing; only the callback given to run
        // would be used.
        if (worker != null) {
            worker.setRequestCallback(requestCallback);
        }
    }

    public void cancel() {
        if (worker != null)
            worker.cancel();
    }

    private boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNw = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNw != null && activeNw.isConnectedOrConnecting();
    }
}
