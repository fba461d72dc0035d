/*
 * An OkHttp interceptor that sends each request to the host stored in Preference. When the
 * request's host differs from that value, it builds a new URL from the parsed stored value. If
 * that value is empty or fails to parse, it falls back to the old scheme, host and port. It then
 * copies over the path segments, credentials, query and fragment before proceeding.
 */
package com.draradex.whitecard.net

import com.draradex.whitecard.Preference
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class DynamicHostInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response? {
        val request = chain.request()
        val oldUrl = request.url()
        val baseUrl = Preference.get().host
        if (oldUrl.host() != baseUrl) {
            var builder: HttpUrl.Builder? = null
            if (baseUrl.isNotEmpty()) {
                val newUrl = HttpUrl.parse(baseUrl)
                builder = newUrl?.newBuilder()
            }
            if (builder == null) {
                builder = HttpUrl.Builder()
                        .scheme(oldUrl.scheme())
                        .host(oldUrl.host())
                        .port(oldUrl.port())
            }
            // The segments are appended to whatever path the stored base URL already has.
            for (i in 0 until oldUrl.pathSegments().size) {
                builder!!.addEncodedPathSegment(oldUrl.encodedPathSegments()[i])
            }
            builder!!.encodedPassword(oldUrl.encodedPassword())
                    .encodedUsername(oldUrl.encodedUsername())
                    .encodedQuery(oldUrl.encodedQuery())
                    .encodedFragment(oldUrl.encodedFragment())

            val newRequest = request.newBuilder()
                    .url(builder.build())
                    .build();

            return chain.proceed(newRequest)
        }

        return chain.proceed(request)
    }

}
