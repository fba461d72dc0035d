/*
 * Robolectric tests of the app's startup and first screens, with the network answered by a
 * MockWebServer from TestNet. They cover the Application's setup and crash page, the splash
 * screen's permission dialogs and its routing by the fetched config, and the sync between the main
 * tabs and the pager. They also cover the mine page's entries and the progress dialog driven by
 * load states. Each test builds its activities with Robolectric and reads what they started from
 * the shadow's queue of started intents.
 */
package com.draradex.whitecard

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.draradex.permission.PermissionActivity
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.BankcardFragment
import com.draradex.whitecard.ui.CrashInfoActivity
import com.draradex.whitecard.ui.LoginActivity
import com.draradex.whitecard.ui.WebActivity
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.mine.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.igexin.sdk.PushManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The permissions every PermissionActivity result reports on; the tests grant all three at
     * once or none.
     */
    private val perms = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE)
    /**
     * appType goes in as raw JSON, so a value such as {"official":1} becomes an object, while host
     * and the h5 official URL go in as strings.
     */
    private fun vest(appType: String, host: String) = MockResponse().setBody(
            """{"UMENG_APP_KEY":"","host":"$host","appType":$appType,"h5":{"official":"http://h5.test/"}}""")
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    /**
     * Takes the next started intent off the shadow's queue, so successive calls see successive
     * starts.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun appSetsUpAndCrashPageShowsException() {
        assertTrue(app is App)
        // Only the length of the push client id is checked.
        assertEquals(32, PushManager.getInstance().getClientid(app).length)
        // A class name that starts with App's name also matches classes nested in App, such as its
        // anonymous ones.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith(App::class.java.name))
        // openCrashInfoPage is private, so it is reached by reflection.
        App::class.java.getDeclaredMethod("openCrashInfoPage", Throwable::class.java).apply { isAccessible = true }
                .invoke(app, IllegalStateException("boom"))
        // The intent App started is fed to CrashInfoActivity, whose text must begin with the
        // throwable's toString().
        val page = Robolectric.buildActivity(CrashInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(page.findViewById<TextView>(R.id.crashInfo).text.startsWith("java.lang.IllegalStateException: boom"))
    }

    @Test
    fun splashAsksPermissionsThroughDialogs() {
        val server = TestNet.start()
        val pm = shadowOf(app.packageManager)
        // Clicks a view inside the latest custom dialog, the one splash shows before asking for
        // permissions.
        fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        fun alertClick(which: Int) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
            // Idling lets work posted by the click run before the next step.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checks that splash started PermissionActivity, then hands it a result for request code 1
        // with every entry 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED). Granting in the
        // shadow as well keeps later permission checks consistent with that result.
        fun answer(s: Activity, granted: Boolean) {
            val ask = started(s)
            assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
            if (granted) shadowOf(app).grantPermissions(*perms)
            Robolectric.buildActivity(PermissionActivity::class.java, ask).setup().get()
                    .onRequestPermissionsResult(1, perms, IntArray(3) { if (granted) 0 else -1 })
        }
        var s = splash()
        // Closing the first dialog instead of confirming finishes splash.
        dialogClick(R.id.close)
        assertTrue(s.isFinishing)
        // refused with a rationale: cancel finishes
        pm.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        s = splash()
        dialogClick(R.id.confirm)
        answer(s, false)
        alertClick(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(s.isFinishing)
        // OK asks again; refused for good: settings, and coming back asks again
        s = splash()
        dialogClick(R.id.confirm)
        answer(s, false)
        alertClick(AlertDialog.BUTTON_POSITIVE)
        // With the rationale off, the refusal counts as final, so the next positive button opens
        // the app's settings page for a result.
        pm.setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false)
        answer(s, false)
        alertClick(AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(s).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(SplashActivity.REQUEST_SETTINGS, settings.requestCode)
        // Returning from settings, even with RESULT_CANCELED, asks again; the next answer call
        // consumes that request.
        shadowOf(s).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // granted: init's body fetches the config
        server.enqueue(vest("{}", ""))
        answer(s, true)
        TestNet.idleFor(server, 1)
        // A config whose appType has no official value routes to LoginActivity.
        assertEquals(LoginActivity::class.java.name, started(s).component!!.className)
    }

    @Test
    fun splashRoutesByConfig() {
        // Granted up front, so splash skips the dialogs and goes straight to fetching the config.
        shadowOf(app).grantPermissions(*perms)
        val server = TestNet.start()
        // The mock server's own base URL is served as host, so the saved host can be compared with
        // it.
        val host = server.url("/").toString()
        fun route(answer: MockResponse): Intent {
            server.enqueue(answer)
            val s = splash()
            TestNet.idleUntil { s.isFinishing }
            return started(s)
        }
        // official 1 opens MainActivity and stores host in Preference.
        assertEquals(MainActivity::class.java.name, route(vest("""{"official":1}""", host)).component!!.className)
        assertEquals(host, Preference.get().host)
        // official 2 opens WebActivity on the h5 official URL without a title bar.
        val web = route(vest("""{"official":2}""", host))
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("http://h5.test/", web.getStringExtra(WebActivity.EX_URL))
        assertFalse(web.getBooleanExtra(WebActivity.EX_HAS_TITLE_BAR, true))
        // Any other value, a missing key or a body that is not JSON falls back to LoginActivity.
        for (a in listOf(vest("""{"official":0}""", host), vest("""{"official":9}""", host),
                vest("""{"other":1}""", host), MockResponse().setBody("x"))) {
            assertEquals(LoginActivity::class.java.name, route(a).component!!.className)
        }
    }

    @Test
    fun mainTabsFollowEachOtherAndMainIndex() {
        // Every request gets the same JSON answer, however many the main screen sends.
        TestNet.start().setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = TestNet.json()
        })
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val pager = c.get().findViewById<ViewPager>(R.id.viewpager)
        val bar = c.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Waits until both tab pages have been added to the pager.
        TestNet.idleUntil { pager.childCount == 2 }
        bar.selectedItemId = R.id.navigation_mine
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(R.id.navigation_home, bar.selectedItemId)
        // The order 1 then 0 makes each new intent move the pager away from its current page.
        for (i in listOf(1, 0)) {
            c.newIntent(Intent(app, MainActivity::class.java).putExtra(ExtraKeys.MAIN_INDEX, i))
            assertEquals(i, pager.currentItem)
        }
    }

    @Test
    fun mineShowsUserAndOpensEntries() {
        // Starts logged out, so the account line shows the login prompt and a click opens
        // LoginActivity.
        LocalUser.getUser().logoutSYNC()
        // UniqueActivity hosts the fragment whose class name is in the unique_fragment extra; the
        // entries below are checked through that same extra.
        val c = Robolectric.buildActivity(UniqueActivity::class.java,
                Intent(app, UniqueActivity::class.java).putExtra("unique_fragment", MineFragment::class.java.name)).setup()
        val a = c.get()
        val account = a.findViewById<TextView>(R.id.account)
        assertEquals(app.getString(R.string.mine_login), account.text)
        account.performClick()
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
        mapOf(R.id.myAuth to MyAuthFragment::class.java, R.id.bankcard to BankcardFragment::class.java,
                R.id.myOrder to MyOrderFragment::class.java, R.id.settings to SettingsFragment::class.java).forEach { (id, f) ->
            a.findViewById<View>(id).performClick()
            assertEquals(f.name, started(a).getStringExtra("unique_fragment"))
        }
        LocalUser.getUser().setUserInfo(UserInfo(phone = "13800000000"))
        // Pausing and resuming makes the page read LocalUser again and show the phone number.
        c.pause().resume()
        assertEquals("13800000000", account.text)
    }

    @Test
    fun loadStatesShowRequestProgress() {
        // CrashInfoActivity serves only as a host whose changeNetLoadState drives the dialog.
        val a = Robolectric.buildActivity(CrashInfoActivity::class.java).setup().get()
        // Indexed by state - 1: 1 loading, 2 success, 3 load failure, 4 network failure.
        val texts = listOf(R.string.loading, R.string.load_success, R.string.load_fail, R.string.net_work_fail)
        for (state in 1..4) {
            a.changeNetLoadState(state)
            val d = ShadowDialog.getLatestDialog()
            assertTrue(d.isShowing)
            assertEquals(app.getString(texts[state - 1]), d.findViewById<TextView>(R.id.tv).text)
            // The image view is hidden only while loading.
            assertEquals(if (state == 1) View.GONE else View.VISIBLE, d.findViewById<View>(R.id.iv).visibility)
        }
        a.changeNetLoadState(0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // a second request starts before the first has ended (personal info, then its contacts)
        for (state in listOf(1, 1, 2, 0, 3, 0)) a.changeNetLoadState(state)
        // After the final 0 no dialog is left showing, even though the two requests' states
        // overlapped.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
