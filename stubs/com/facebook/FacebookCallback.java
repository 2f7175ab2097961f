// Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK (see FacebookException for why
// the served SDK is not used): told how a Facebook operation, e.g. a share, ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
