/*
 * Declares a Retrofit GET endpoint whose URL is given per call and whose response body becomes a
 * TodayEventHolderType.
 */
package com.synelin.vhsapp.api;

import com.synelin.vhsapp.api.model.TodayEventHolderType;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SyneLinVhsService {
    @GET
    Call<TodayEventHolderType> getTodayEvent(@Url String url);
}
