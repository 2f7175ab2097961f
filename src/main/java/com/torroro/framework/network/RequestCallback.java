package com.torroro.framework.network;

import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;

/**
 * Url 접속 요청의 결과. 성공시에는 {@link #onSuccess(RequestSuccessResult)} 가 호출되고,
 * 실패시에는 {@link #onFail(RequestFailResult)} 가 호출된다.
 */
public interface RequestCallback {
    /**
     * RequestWorker calls exactly one of these per finished task, never both.
     */
    void onSuccess(RequestSuccessResult result);
    void onFail(RequestFailResult result);
}
