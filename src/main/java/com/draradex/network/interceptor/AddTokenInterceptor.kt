/*
 * Adds a fixed set of headers, given once at construction, to every request passing through the
 * OkHttp chain before forwarding it.
 */
package com.draradex.network.interceptor

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class AddTokenInterceptor(private val mHeads: Map<String, String>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        for ((key, value) in mHeads) {
            // Entries with a null or empty value are skipped, so a blank token sends no header at
            // all rather than an empty one.
            if (!TextUtils.isEmpty(value)) {
                builder.addHeader(key, value)
            }
        }
        return chain.proceed(builder.build())
    }

    private fun alreadyHasAuthorizationHeader(originalRequest: Request): Boolean {
        return false
    }
}
