package com.draradex.network

import com.draradex.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.net.api.Api
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The server's cookies outlive the app's cookie jar (HTTP set up again as SplashActivity does
 * makes a new jar over the same preferences), an expired or session cookie is not kept, and
 * SettingsFragment's clear() ends them.
 */
@RunWith(RobolectricTestRunner::class)
class PersistentCookieJarTest {

    // Sets the app's HTTP up anew (a new jar), sends one request and returns its Cookie header.
    private fun cookieSent(answer: MockResponse = TestNet.json()): String? {
        val server = TestNet.start()
        server.enqueue(answer)
        HttpHelper.getInstance().getApi(Api::class.java).findBannerList().blockingFirst()
        return server.takeRequest().getHeader("Cookie").also { server.shutdown() }
    }

    @Test
    fun cookiesKeptAcrossStartsUntilCleared() {
        assertNull(cookieSent(TestNet.json()
                .addHeader("Set-Cookie", "sid=abc; Max-Age=3600")
                .addHeader("Set-Cookie", "old=1; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
                .addHeader("Set-Cookie", "session=1")))
        assertEquals("sid=abc", cookieSent())
        SharedPrefsCookiePersistor(RuntimeEnvironment.getApplication()).clear()
        assertNull(cookieSent())
    }
}
