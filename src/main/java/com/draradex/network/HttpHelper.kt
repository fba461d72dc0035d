/*
 * Builds Retrofit service proxies and caches one per interface for an app-wide singleton. Callers
 * set timeouts, cookie jar, cache directory, headers and interceptors on the nested Builder, call
 * build() to append a header interceptor, and pass it to init(), which stores it as the shared
 * config. getInstance().getApi(...) then looks a service up by class name and, on a miss, creates
 * it with a base URL read from the interface's HOST field. Config is read each time a client is
 * built, so init must come before the first getApi call that has no client argument.
 */
package com.draradex.network

import android.annotation.SuppressLint
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.draradex.network.interceptor.AddTokenInterceptor
import com.draradex.network.interceptor.LogInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpHelper private constructor() {
    /**
     * Keyed by the fully qualified class name, so the first proxy created for an interface is
     * returned from then on.
     */
    private val mServiceMap = HashMap<String, Any>()

    class Builder {
        companion object {
            /**
             * Only readTimeout starts at this default. Connect and write start at 0, which OkHttp
             * treats as no timeout.
             */
            private var DEFAULT_TIMEOUT: Long = 30
        }

        internal var connectTimeout: Long = 0
            private set
        internal var writeTimeout: Long = 0
            private set
        internal var readTimeout: Long = DEFAULT_TIMEOUT
            private set
        internal var cookieJar: CookieJar? = null
            private set
        internal var cacheDir: File? = null
            private set
        internal var isRetryOnConnectionFailure: Boolean = true
            private set
        // addInterceptor skips an interceptor already in the list by equals, so it is added only
        // once.
        internal val interceptors = ArrayList<Interceptor>()
        private val headMap = HashMap<String, String>()
        // Returns the backing map itself rather than a copy.
        val heads: Map<String, String>
            get() {
                return headMap
            }


        fun cacheDir(cacheDir: File): Builder {
            this.cacheDir = cacheDir
            return this
        }

        fun cookieJar(cookieJar: CookieJar): Builder {
            this.cookieJar = cookieJar
            return this
        }

        fun connectTimeout(connectTimeout: Long): Builder {
            this.connectTimeout = connectTimeout
            return this;
        }

        fun writeTimeout(writeTimeout: Long): Builder {
            this.writeTimeout = writeTimeout
            return this
        }

        fun readTimeout(readTimeout: Long): Builder {
            this.readTimeout = readTimeout
            return this
        }

        fun retryOnConnectionFailure(retryOnConnectionFailure: Boolean): Builder {
            this.isRetryOnConnectionFailure = retryOnConnectionFailure
            return this
        }

        fun addHead(head: String, value: String): Builder {
            this.headMap[head] = value
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            if (!this.interceptors.contains(interceptor)) {
                this.interceptors.add(interceptor)
            }
            return this
        }

        // Returns the same Builder and creates no client. It must run before init so the header
        // interceptor is in the list that createApi copies.
        fun build(): Builder {
            addInterceptor(AddTokenInterceptor(heads))
            return this
        }

    }

    /**
     * On a cache hit the client argument is ignored, and the cached proxy keeps the client it was
     * first built with.
     */
    public fun <S> getApi(serviceClass: Class<S>, client: OkHttpClient): S {
        return if (mServiceMap.contains(serviceClass.name)) {
            mServiceMap[serviceClass.name] as S
        } else {
            val service = createApi(serviceClass, client)
            mServiceMap[serviceClass.name] = service!!
            service
        }
    }

    public fun <S> getApi(serviceClass: Class<S>): S {
        return if (mServiceMap.contains(serviceClass.name)) {
            mServiceMap[serviceClass.name] as S
        } else {
            val service = createApi(serviceClass)
            mServiceMap[serviceClass.name] = service!!
            service
        }
    }


    private fun <S> createApi(serviceClass: Class<S>): S {
        val okHttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        // When init was never called, sConfig is null, none of these settings apply, and a default
        // OkHttpClient is built.
        sConfig?.let { builder ->
            okHttpClient.connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
            okHttpClient.writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
            okHttpClient.readTimeout(builder.readTimeout, TimeUnit.SECONDS)
            builder.cookieJar?.let { okHttpClient.cookieJar(it) }
            val cacheFile = File(builder.cacheDir, "OkHttpCache")
            // Caps the disk cache at 50 * 1024 * 1024 = 52,428,800 bytes.
            okHttpClient.cache(Cache(cacheFile, 50 * 1024 * 1024))
            // Added as a network interceptor, so it sees each network request, including
            // redirects. The builder's interceptors are application interceptors and run once per
            // call.
            okHttpClient.addNetworkInterceptor(LogInterceptor())
            for (interceptor in builder.interceptors) {
                okHttpClient.addInterceptor(interceptor)
            }
            okHttpClient.retryOnConnectionFailure(builder.isRetryOnConnectionFailure);
        }

        return createApi(serviceClass, okHttpClient.build())
    }

    private fun <S> createApi(serviceClass: Class<S>, client: OkHttpClient): S {
        var baseUrl: String = ""
        // The base URL is read from the service interface's static HOST field
        try {
            val hostField = serviceClass.getField("HOST")
            // HOST is static, so the object passed to get is not used. A non-String value throws
            // ClassCastException, which is not caught here.
            baseUrl = hostField.get(serviceClass) as String
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Gson converts request and response bodies, and the RxJava2 adapter lets service methods
        // return Rx types.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
        return retrofit.create(serviceClass)
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var sHttpHelper: HttpHelper? = null
        private var sConfig: Builder? = null
        private val LOCK = Object()

        /**
         * Double-checked under LOCK, so only the first call's builder is stored and later calls
         * change nothing.
         */
        fun init(builder: Builder) {
            if (sHttpHelper == null) {
                synchronized(LOCK) {
                    if (sHttpHelper == null) {
                        val formatStrategy = PrettyFormatStrategy.newBuilder()
                                .tag("HttpHelper")
                                .build()
                        // isLoggable always returns false, so messages sent through this adapter
                        // are never printed.
                        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
                            override fun isLoggable(priority: Int, tag: String?): Boolean {
                                return false
                            }
                        })
                        sHttpHelper = HttpHelper()
                        sConfig = builder
                    }
                }
            }
        }

        /**
         * If this runs before init, the later init finds the instance already set and never stores
         * its builder, so sConfig stays null.
         */
        fun getInstance(): HttpHelper {
            if (sHttpHelper == null) {
                sHttpHelper = HttpHelper()
            }
            return sHttpHelper as HttpHelper
        }
    }


}
