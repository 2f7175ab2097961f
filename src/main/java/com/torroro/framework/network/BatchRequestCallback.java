/*
 * Receives batch outcomes: onSuccess when no result failed, onFail(List) with all results
 * otherwise, and onFail(RequestFailResult) when no network was found before starting.
 */
package com.torroro.framework.network;

import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;

import java.util.List;

/**
 * Description: BatchRequst 반환값 콜백 핸들러.
 */
public interface BatchRequestCallback {
    void onSuccess(List<RequestResult> results);
    void onFail(List<RequestResult> results);
    void onFail(RequestFailResult results);
}
