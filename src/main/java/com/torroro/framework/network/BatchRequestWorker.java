/*
 * Runs each RequestBuilder's request() in turn on a background thread, collecting every result in
 * input order, then reports the list to the callback on the UI thread. One failed result marks the
 * whole batch failed but does not stop the remaining requests. Each successful result gets the
 * builder's data[section] parameter stored under sectionId in its additional params.
 */
package com.torroro.framework.network;

import android.os.AsyncTask;

import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestSuccessResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: RequestBuilder Array를 Parameter로 받아서 순서대로 처리하는 클래스. RequestBuilder에서 한 개라도 오류가 발생하면 전체적으로
 * onFail 한다.
 */
public class BatchRequestWorker extends AsyncTask<List<RequestBuilder>, Void, Void> {
    private BatchRequestCallback requestCallback;

    private List<RequestResult> requestResults;
    /**
     * Starts true and can only turn false, so a single RequestFailResult anywhere sends all
     * results to onFail(List).
     */
    private boolean success = true;

    public BatchRequestWorker(BatchRequestCallback callback) {
        this.requestCallback = callback;
        this.success = true;
        this.requestResults = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(List<RequestBuilder>... params) {
        // Only the first list passed to execute is processed.
        for (RequestBuilder param : params[0]) {
            RequestResult res = param.request();

            // A result of any other type is still collected but does not change the success flag.
            if (res instanceof RequestFailResult) {
                success = false;
            } else if (res instanceof RequestSuccessResult) {
                String sectionId = param.getParam("data[section]");
                ((RequestSuccessResult) res).getAdditionalParams().put("sectionId", sectionId);
            }

            requestResults.add(res);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void arg) {
        // AsyncTask skips onPostExecute after cancellation, so a cancelled batch reports nothing
        // to the callback.
        if (success) {
            this.requestCallback.onSuccess(requestResults);
        } else {
            this.requestCallback.onFail(requestResults);
        }
    }

    public void setRequestCallback(BatchRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void cancel() {
        // true lets the running background thread be interrupted.
        this.cancel(true);
    }
}
