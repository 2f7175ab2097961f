package com.torroro.framework.network;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: 모든 요청에 Basic 인증 헤더(Authorization)를 붙이는 OkHttp Interceptor.
 * 아이디나 비밀번호가 없으면 생성 단계에서 IllegalArgumentException 을 던진다 (RequestBuilder 는 이때 인증 없이 요청한다).
 */
public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // Only null is rejected. Empty strings still produce a header.
        if (user == null || password == null)
            throw new IllegalArgumentException("user and password are required for basic authentication");
        // Encoded once as "Basic " plus the Base64 of "user:password".
        this.credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any Authorization header already on the request instead of adding a
        // second one.
        Request authenticatedRequest = request.newBuilder()
                .header("Authorization", credentials)
                .build();
        return chain.proceed(authenticatedRequest);
    }
}
