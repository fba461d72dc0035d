package com.draradex.network.persistentcookiejar

import com.draradex.network.persistentcookiejar.cache.SetCookieCache
import com.draradex.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookies in memory (cache), the persistent ones also in the persistor, which fills the cache
 * again when the jar is made.
 */
class PersistentCookieJar(private val cache: SetCookieCache,
                          private val persistor: SharedPrefsCookiePersistor) : CookieJar {
    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        // A session cookie replacing a stored one must not come back on the next start.
        persistor.removeAll(cookies.filter { !it.persistent() })
        persistor.saveAll(cookies.filter { it.persistent() })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cache.filter { it.expiresAt() <= now }
        cache.removeAll(expired)
        persistor.removeAll(expired)
        return cache.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() {
        cache.clear()
        persistor.clear()
    }
}
