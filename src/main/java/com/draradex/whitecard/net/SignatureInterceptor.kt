/*
 * The timestamp is read once per request and used both in the hash and in the loan-timestamp
 * header, so the two always match.
 */
package com.draradex.whitecard.net

import com.draradex.apparms.utils.SecurityUtil
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs every request: loan-sign = md5(path + sorted "name=value" of query and form parameters
 * joined by "&" + loan-timestamp).
 */
class SignatureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val params = ArrayList<String>()
        for (i in 0 until url.querySize()) {
            // A query name with no value signs as "name=".
            params.add(url.queryParameterName(i) + "=" + (url.queryParameterValue(i) ?: ""))
        }
        val body = request.body()
        if (body is FormBody) {
            for (i in 0 until body.size()) {
                // Only FormBody fields are signed; other body types add nothing.
                params.add(body.name(i) + "=" + body.value(i))
            }
        }
        // Sorting whole "name=value" strings makes order irrelevant: b=1 and a=2 sign as path +
        // "a=2&b=1" + timestamp.
        params.sort()
        val timestamp = System.currentTimeMillis().toString()
        // The path is the encoded form, while query and form values are the decoded ones.
        val sign = SecurityUtil.md5Encrypt(url.encodedPath() + params.joinToString("&") + timestamp)
        return chain.proceed(request.newBuilder()
                .header("loan-timestamp", timestamp)
                .header("loan-sign", sign)
                .build())
    }
}
