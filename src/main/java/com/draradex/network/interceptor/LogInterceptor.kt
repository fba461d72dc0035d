/*
 * An OkHttp interceptor that logs each request's method and URL before sending it, and the
 * response code with that URL after, at Logger debug level.
 */
package com.draradex.network.interceptor

import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d("--> %s %s", request.method(), request.url())
        val response = chain.proceed(request)
        Logger.d("<-- %d %s", response.code(), request.url())
        return response
    }
}
