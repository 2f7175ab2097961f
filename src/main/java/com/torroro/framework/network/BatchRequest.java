/*
 * Collects RequestBuilder instances and hands the whole list to one BatchRequestWorker, which runs
 * them in order. A quick connectivity check comes first, and with no network the callback gets
 * onFail(RequestFailResult) at once and no worker starts. cancel reaches only the worker from the
 * latest run.
 */
package com.torroro.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.torroro.framework.network.model.RequestErrorType;
import com.torroro.framework.network.model.RequestFailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ArrayList를 들고있는 Builder Class Reqeust를 여러 개 받아서 순서대로 처리하는 클래스.
 * BatchRequestWorker내에서 한 개라도 오류가 발생하면 전체적으로 onFail 한다.
 */
public class BatchRequest {
    /**
     * Insertion order is the order the worker executes the requests.
     */
    private List<RequestBuilder> requests = new ArrayList<>();
    private BatchRequestWorker worker;

    private BatchRequest() {}

    public static BatchRequest create() {
        return new BatchRequest();
    }

    public BatchRequest addRequest(RequestBuilder builder) {
        requests.add(builder);
        return this;
    }

    public void cancel() {
        if (worker != null)
            worker.cancel();
    }

    public void run(Context context, BatchRequestCallback requestCallback) {
        // 네트워크 체크
        if (context != null && !hasNetworkConnection(context)) {
            requestCallback.onFail(new RequestFailResult().setErrorType(RequestErrorType.NETWORK_ERROR));
            return;
        }

        worker = new BatchRequestWorker(requestCallback);
        // The thread pool executor lets this batch run alongside other AsyncTasks instead of
        // queuing on the serial default; inside the batch the requests still run one after
        // another.
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requests);
    }

    private boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNw = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNw != null && activeNw.isConnectedOrConnecting();
    }
}
