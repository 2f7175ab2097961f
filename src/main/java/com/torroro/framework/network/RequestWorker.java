/*
 * Runs one RequestBuilder call on an AsyncTask background thread, then reports the result on the
 * main thread through a RequestCallback, sending success results to onSuccess and all others to
 * onFail.
 */
package com.torroro.framework.network;

import android.os.AsyncTask;

import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestSuccessResult;

class RequestWorker extends AsyncTask<RequestBuilder, Void, Void> {
    private RequestCallback requestCallback;
    private RequestResult requestResult;

    public RequestWorker(RequestCallback callback) {
        requestCallback = callback;
    }

    @Override
    protected Void doInBackground(RequestBuilder... params) {
        // Only the first builder passed to execute() is used; any others are ignored.
        requestResult = params[0].request();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (requestCallback != null) {
            // The cast in the else branch holds because request() and readOutData return only
            // RequestSuccessResult or RequestFailResult.
            if (requestResult instanceof RequestSuccessResult) {
                requestCallback.onSuccess((RequestSuccessResult) requestResult);
            } else {
                requestCallback.onFail((RequestFailResult) requestResult);
            }
        }
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    /**
     * Passing true lets AsyncTask interrupt a running request thread, and a cancelled task skips
     * onPostExecute, so the callback is not called.
     */
    public void cancel() { cancel(true); }

}
