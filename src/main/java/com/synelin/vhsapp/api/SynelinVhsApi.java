/*
 * Wraps a Retrofit client bound to one base URL. The constructor builds an OkHttp client with
 * 60-second read and connect timeouts and header-level logging, then a Gson-converting Retrofit
 * instance, and creates the SyneLinVhsService proxy from it. requestTodayEvents then queues
 * asynchronous calls on that proxy.
 */
package com.synelin.vhsapp.api;

import android.content.Context;

import com.synelin.vhsapp.api.model.TodayEventHolderType;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SynelinVhsApi {
    private SyneLinVhsService xpVhsService;
    private final String URL;
    private Context mCtx;

    public SynelinVhsApi(Context ctx, String url){
        mCtx = ctx;
        URL = url;

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a malformed URL or one
        // whose path does not end in "/", so the caller must pass such a URL to the constructor.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        xpVhsService = retrofit.create(SyneLinVhsService.class);
    }

    public void requestTodayEvents(String url, Callback<TodayEventHolderType> callback){
        // enqueue returns at once; the callback later receives either the response or the failure.
        // A url beginning with "/" is resolved against the host of the base URL.
        xpVhsService.getTodayEvent(url).enqueue(callback);
    }

}
