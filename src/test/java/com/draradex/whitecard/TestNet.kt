package com.draradex.whitecard

import android.content.Intent
import android.os.Looper
import com.draradex.network.HttpHelper
import com.draradex.whitecard.ui.base.UniqueActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/**
 * Shared by the job tests: a MockWebServer on 127.0.0.1 made the Preference host (as the vest
 * config does), HTTP set up as SplashActivity sets it up, and the main looper idled until a job's
 * answer has arrived.
 */
object TestNet {

    fun start(): MockWebServer {
        // Preference keeps the first test's instance; each test's App gets its own.
        Preference::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Preference.init(RuntimeEnvironment.getApplication())
        val server = MockWebServer()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        Preference.get().host = server.url("/").toString()
        // HttpHelper keeps the first client it is given: set it up again for this test's App, the
        // way SplashActivity does.
        HttpHelper::class.java.getDeclaredField("sHttpHelper").apply { isAccessible = true }.set(null, null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        SplashActivity::class.java.getDeclaredMethod("initHttp").apply { isAccessible = true }.invoke(splash)
        return server
    }

    /** Starts UniqueActivity hosting [fragment] with [extras], as UniqueActivity.launcher does. */
    fun openUnique(fragment: Class<*>, extras: Intent.() -> Unit = {}): UniqueActivity =
            Robolectric.buildActivity(UniqueActivity::class.java, Intent(RuntimeEnvironment.getApplication(), UniqueActivity::class.java)
                    .putExtra("unique_fragment", fragment.name).apply(extras)).setup().get()

    fun json(data: String = "null", code: Int = 200, msg: String = "ok"): MockResponse =
            MockResponse().setBody("""{"code":$code,"msg":"$msg","data":$data}""")

    /** Idles the main looper until [done] holds, waiting for the network threads meanwhile. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }

    /** Idles until the server has taken [count] requests and their answers are handled. */
    fun idleFor(server: MockWebServer, count: Int) {
        idleUntil { server.requestCount >= count }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
