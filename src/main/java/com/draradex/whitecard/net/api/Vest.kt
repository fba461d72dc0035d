/*
 * Fetches a VestConfig from whatever absolute URL the caller passes, because @Url replaces the
 * base URL on each request. The two methods differ only in the fixed credential headers they send,
 * and both send an empty Accept-Encoding header.
 */
package com.draradex.whitecard.net.api

import com.draradex.whitecard.model.VestConfig

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

/**
 * 目前云控制部分功能 如马甲包版本功能
 */
interface Vest {

    companion object {
        const val HOST = "https://api.host.example"//default host
    }

    /**
     * 云控制马甲请求
     */
    @GET
    @Headers("X-LC-Id:YOUR_LEANCLOUD_APP_ID", "X-LC-Key:YOUR_LEANCLOUD_APP_KEY", "Accept-Encoding: ")
    fun getVestConfig(@Url url: String): Observable<VestConfig>

    /**
     * 云控制马甲请求
     */
    @GET
    @Headers("X-LC-Id:YOUR_SECOND_LEANCLOUD_APP_ID", "X-LC-Key:YOUR_SECOND_LEANCLOUD_APP_KEY", "Accept-Encoding: ")
    fun xindaijingli(@Url url: String): Observable<VestConfig>
}
