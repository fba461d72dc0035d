package com.draradex.network.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * The cookies in memory, one per name, domain and path: a newer cookie replaces the older one.
 */
class SetCookieCache : Iterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        for (cookie in newCookies) {
            cookies[key(cookie)] = cookie
        }
    }

    fun removeAll(oldCookies: Collection<Cookie>) {
        for (cookie in oldCookies) {
            cookies.remove(key(cookie))
        }
    }

    fun clear() {
        cookies.clear()
    }

    override fun iterator(): Iterator<Cookie> {
        return cookies.values.iterator()
    }

    private fun key(cookie: Cookie): String {
        return cookie.domain() + cookie.path() + "|" + cookie.name()
    }
}
