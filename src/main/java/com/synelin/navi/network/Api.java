/*
 * Builds one Retrofit client over OkHttp and exposes the map and map info requests, both run
 * asynchronously with the caller's callback. The language and institute are read from Common each
 * time a request is made, so a change affects only later requests.
 */
package com.synelin.navi.network;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.synelin.navi.common.Common;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.proximity.manager.RequestManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Loads the indoor map data (graph and areas) of the institute and language set in {@link Common}
 * from the app's API.
 */
public class Api {

    interface MapService {
        /**
         * e.g. lang "en" and institute 12 give en/institutes/12/map, relative to
         * RequestManager.baseUrl.
         */
        @GET("{lang}/institutes/{institute}/map")
        Call<MapModel> getMap(@Path("lang") String lang, @Path("institute") int instituteId);

        @GET("{lang}/institutes/{institute}/mapinfo")
        Call<MapInfoModel> getMapInfo(@Path("lang") String lang, @Path("institute") int instituteId);
    }

    private final MapService service;
    private Context mCtx;

    public Api(Context ctx) {
        mCtx = ctx;

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Logs headers of requests and answers only, not bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        // Allows up to 60 seconds to connect and 60 seconds between reads.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RequestManager.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        // the map answer holds the objects under their content types (see MapModelDeserializer)
                        .registerTypeAdapter(MapModel.class, MapModel.MapModelDeserializer).create()))
                .client(httpClient)
                .build();

        service = retrofit.create(MapService.class);
    }

    public void requestMap(Callback<MapModel> callback) {
        // enqueue returns at once. On Android, Retrofit delivers the callback on the main thread.
        service.getMap(Common.getInstance().getLang(), Common.getInstance().getInstituteId()).enqueue(callback);
    }

    public void requestMapInfo(Callback<MapInfoModel> callback) {
        service.getMapInfo(Common.getInstance().getLang(), Common.getInstance().getInstituteId()).enqueue(callback);
    }
}
