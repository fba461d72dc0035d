/*
 * Robolectric tests of WebActivity and the AppJs bridge it adds to its WebView. Each test builds a
 * fresh activity through start. It then drives that activity directly (back press, activity
 * results) or through a new AppJs that wraps it. The checks read the shadow WebView, the title
 * bar, intents recorded as started, or analytics ids recorded by ShadowMobclickAgent. The shadow's
 * event list is static and so is shared by every test in the JVM, which is why bridgeCounts clears
 * it before counting.
 */
package com.draradex.whitecard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import com.draradex.apparms.utils.AppInfo
import com.draradex.whitecard.AppJs
import com.draradex.whitecard.R
import com.igexin.sdk.PushManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@Implements(MobclickAgent::class)
class ShadowMobclickAgent {
    companion object {
        /**
         * Static, so every activity and AppJs in a test writes to one list. Nothing here empties
         * it, so a test must clear it before relying on its contents.
         */
        val events = mutableListOf<String>()

        @Implementation @JvmStatic
        fun onEvent(context: Context, id: String) {
            events.add(id)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Builds WebActivity through the full create, start and resume lifecycle with the given
     * extras. Boolean values go in as boolean extras and every other value is cast to String, so
     * any other type throws ClassCastException.
     */
    private fun start(vararg extras: Pair<String, Any>): WebActivity {
        val i = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
        extras.forEach { (k, v) -> if (v is Boolean) i.putExtra(k, v) else i.putExtra(k, v as String) }
        return Robolectric.buildActivity(WebActivity::class.java, i).setup().get()
    }

    /**
     * Shadow of the activity's WebView, which records the last URL or data loaded, the JavaScript
     * interfaces added, and the goBack and reload counts.
     */
    private fun WebActivity.web() = shadowOf(findViewById<WebView>(R.id.webView))

    @Test
    fun showsExtras() {
        // With a URL extra, the page loads by URL and the title extra shows in a visible title
        // bar. The title the page reports later replaces it.
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a", WebActivity.EX_TITLE to "标题")
        assertEquals("http://127.0.0.1/a", a.web().lastLoadedUrl)
        assertTrue(a.web().getJavascriptInterface("AppJs") is AppJs)
        assertEquals("标题", a.getTitleBar().getTitle())
        assertEquals(View.VISIBLE, a.getTitleBar().visibility)
        a.web().webChromeClient.onReceivedTitle(a.findViewById(R.id.webView), "页面标题")
        assertEquals("页面标题", a.getTitleBar().getTitle())

        // With an HTML extra, the content goes through loadDataWithBaseURL. EX_REWRITE_TITLE false
        // keeps the given title when the page reports its own, and EX_HAS_TITLE_BAR false hides
        // the bar.
        val b = start(WebActivity.EX_HTML to "<p>公告</p>", WebActivity.EX_TITLE to "公告详情",
                WebActivity.EX_REWRITE_TITLE to false, WebActivity.EX_HAS_TITLE_BAR to false)
        assertEquals("<p>公告</p>", b.web().lastLoadDataWithBaseURL.data)
        assertEquals(View.GONE, b.getTitleBar().visibility)
        b.web().webChromeClient.onReceivedTitle(b.findViewById(R.id.webView), "页面标题")
        assertEquals("公告详情", b.getTitleBar().getTitle())
    }

    @Test
    fun backPress() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a")
        // While the WebView has history, back press navigates back instead of closing the
        // activity.
        a.web().setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, a.web().goBackInvocations)
        // shouldForbidSysBackPress(1) makes back press do nothing even with no history. Passing 0
        // lets back press finish the activity again.
        AppJs(a).shouldForbidSysBackPress(1)
        a.web().setCanGoBack(false)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        AppJs(a).shouldForbidSysBackPress(0)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun bridgeIdsBrowserAndPages() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a")
        val js = AppJs(a)
        // The bridge's ids must match AppInfo's hardware id and PushManager's client id, both read
        // for the same activity.
        assertEquals(AppInfo.getDeviceHardwareId(a), js.getDeviceId())
        assertEquals(PushManager.getInstance().getClientid(a), js.getuiDeviceId)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // openBrowser starts an ACTION_VIEW intent for the URL, recorded on the application
        // shadow.
        js.openBrowser("http://127.0.0.1/b")
        val view = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1/b", view.dataString)
        // Each newPageWithTitleBar overload is paired with the extras it should put on a new
        // WebActivity intent. A missing title gives a null title extra, and a missing flag means
        // the title bar is shown.
        val forms = listOf<Pair<() -> Unit, Triple<String, String?, Boolean>>>(
                { js.newPageWithTitleBar("u1", "t1", false) } to Triple("u1", "t1", false),
                { js.newPageWithTitleBar("u2", "t2") } to Triple("u2", "t2", true),
                { js.newPageWithTitleBar("u3") } to Triple("u3", null, true))
        for ((call, expected) in forms) {
            call()
            val i = app.nextStartedActivity
            assertEquals(WebActivity::class.java.name, i.component!!.className)
            // The default passed for EX_HAS_TITLE_BAR is the opposite of the expected value. An
            // absent extra therefore fails the check instead of passing on the default.
            assertEquals(expected, Triple(i.getStringExtra(WebActivity.EX_URL), i.getStringExtra(WebActivity.EX_TITLE),
                    i.getBooleanExtra(WebActivity.EX_HAS_TITLE_BAR, !expected.third)))
        }
    }

    @Test
    fun bridgeTitleBar() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a", WebActivity.EX_TITLE to "旧")
        AppJs(a).showTitleBar(false)
        assertEquals(View.GONE, a.getTitleBar().visibility)
        AppJs(a).showTitleBar(true)
        assertEquals(View.VISIBLE, a.getTitleBar().visibility)
        AppJs(a).updateTitleText("新")
        assertEquals("新", a.getTitleBar().getTitle())
    }

    @Test
    fun bridgePictureToCallback() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a")
        // takePortraitPicture opens PictureSelector's camera screen for a result. The result
        // handler reads the file at realPath and calls the named JavaScript callback by loading a
        // javascript: URL, with the file's contents encoded as the argument.
        AppJs(a).takePortraitPicture("onPhoto")
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.luck.picture.lib.PictureSelectorCameraEmptyActivity", req.intent.component!!.className)
        // Three fixed bytes make the expected callback argument a known constant.
        val photo = File(a.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { realPath = photo.path }))
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result)
        assertEquals("javascript:onPhoto('AQID')", a.web().lastLoadedUrl)
    }

    @Test
    fun bridgeLoginReloads() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a")
        // openAppPage("login") starts LoginActivity with request code 808, and a RESULT_OK answer
        // reloads the page exactly once.
        AppJs(a).openAppPage("login")
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, req.intent.component!!.className)
        assertEquals(808, req.requestCode)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent())
        assertEquals(1, a.web().reloadInvocations)
    }

    @Test
    fun bridgeNetwork() {
        val a = start(WebActivity.EX_URL to "http://127.0.0.1/a")
        // The shadow ConnectivityManager lets each case set the active network, and null stands
        // for no connection.
        val cm = shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setActiveNetworkInfo(null)
        assertEquals(AppJs.NET_NONE, AppJs(a).availableNetwork)
        // Each case is (connection type paired with mobile subtype) paired with the expected AppJs
        // constant. Wi-Fi passes subtype 0, while EDGE, UMTS and LTE are expected to map to 2G, 3G
        // and 4G.
        val cases = listOf(ConnectivityManager.TYPE_WIFI to 0 to AppJs.NET_WIFI,
                ConnectivityManager.TYPE_MOBILE to TelephonyManager.NETWORK_TYPE_EDGE to AppJs.NET_2G,
                ConnectivityManager.TYPE_MOBILE to TelephonyManager.NETWORK_TYPE_UMTS to AppJs.NET_3G,
                ConnectivityManager.TYPE_MOBILE to TelephonyManager.NETWORK_TYPE_LTE to AppJs.NET_4G)
        for ((type, net) in cases) {
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type.first, type.second, true, NetworkInfo.State.CONNECTED))
            assertEquals(net, AppJs(a).availableNetwork)
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the analytics package, so the shadow can
     * replace MobclickAgent.onEvent for this test only.
     */
    @Test
    @Config(shadows = [ShadowMobclickAgent::class], instrumentedPackages = ["com.umeng.analytics"])
    fun bridgeCounts() {
        val js = AppJs(start(WebActivity.EX_URL to "http://127.0.0.1/a"))
        // Cleared after the activity starts, so only the four bridge calls below are counted.
        ShadowMobclickAgent.events.clear()
        js.countGuest()
        js.countRegister()
        js.clickIndexProd()
        js.clickProdDetail()
        // countGuest and countRegister log the ids index and regist, and the two click methods log
        // their own names.
        assertEquals(listOf("index", "regist", "clickIndexProd", "clickProdDetail"), ShadowMobclickAgent.events)
    }
}
