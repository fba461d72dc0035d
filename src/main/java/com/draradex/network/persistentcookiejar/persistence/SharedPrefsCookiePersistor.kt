/*
 * Each cookie is one string entry, so a cookie with the same domain, path and name overwrites the
 * older entry. Every write goes through apply, which saves asynchronously, and loadAll both reads
 * and cleans the file in one pass.
 */
package com.draradex.network.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Keeps cookies in SharedPreferences, each under "domain/path|name" as its Set-Cookie text.
 * Expired ones are dropped when loaded.
 */
class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> {
        val now = System.currentTimeMillis()
        val cookies = ArrayList<Cookie>()
        val editor = prefs.edit()
        for ((key, value) in prefs.all) {
            val cookie = Cookie.parse(HttpUrl.get("https://" + key.substringBefore('|')), value as String)
            // A null result means the stored text no longer parses; such entries are removed along
            // with expired ones.
            if (cookie != null && cookie.expiresAt() > now) cookies.add(cookie) else editor.remove(key)
        }
        editor.apply()
        return cookies
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) {
            editor.putString(key(cookie), cookie.toString())
        }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) {
            editor.remove(key(cookie))
        }
        editor.apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private fun key(cookie: Cookie): String {
        return cookie.domain() + cookie.path() + "|" + cookie.name()
    }
}
