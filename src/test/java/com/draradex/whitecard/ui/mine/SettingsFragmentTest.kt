/*
 * Robolectric tests of the password-reset, settings and feedback screens against a per-test
 * MockWebServer. Each screen is opened through TestNet.openUnique with an optional account extra.
 * started reads the next intent an activity launched and accepts either a direct activity class or
 * a UniqueActivity intent that names the fragment. The tests check when buttons are enabled, the
 * exact form bodies sent, and the local state that logout clears.
 */
package com.draradex.whitecard.ui.mine

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.draradex.apparms.utils.SecurityUtil
import com.draradex.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.Preference
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.base.UniqueActivity
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = TestNet.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(cls: Class<*>, account: String? = null) = TestNet.openUnique(cls) { putExtra("account", account) }

    /** The next intent [a] started, checked to open [cls] (a screen, or a fragment in UniqueActivity). */
    private fun started(a: Activity, cls: Class<*>): Intent = shadowOf(a).nextStartedActivity.also {
        // A fragment host names its fragment in unique_fragment. When that extra is absent, the
        // component class is compared instead.
        assertEquals(cls.name, it.getStringExtra("unique_fragment") ?: it.component!!.className)
    }

    @Test
    fun resetEnablesNextOnlyWithCodeAndSixCharsThenSends() {
        // Fixes ANDROID_ID so the deviceId field in the reset form has a known value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        val a = open(ResetPasswordFragment::class.java, "13800000000")
        val code = a.findViewById<ViewGroup>(R.id.authCode)
        val pass = a.findViewById<ViewGroup>(R.id.newPassword).getChildAt(0) as EditText
        val next = a.findViewById<View>(R.id.next)
        server.enqueue(TestNet.json())
        // The send-code button posts the phone number with type 0.
        code.getChildAt(1).performClick()
        TestNet.idleFor(server, 1)
        assertEquals("phone=13800000000&type=0", server.takeRequest().body.readUtf8())
        // Next needs both a code and a six-character password. The password alone leaves it
        // disabled, and shortening the password to five characters disables it again.
        pass.setText("123456")
        assertFalse(next.isEnabled)
        (code.getChildAt(0) as EditText).setText("1234")
        assertTrue(next.isEnabled)
        pass.setText("12345")
        assertFalse(next.isEnabled)
        pass.setText("123456")
        server.enqueue(TestNet.json())
        next.performClick()
        TestNet.idleFor(server, 2)
        val body = server.takeRequest().body.readUtf8()
        // The password is sent as SecurityUtil.md5Encrypt of the text. The body goes on after
        // deviceId with fields this test does not check.
        assertTrue(body.startsWith("phone=13800000000&msgCode=1234&userPass=" + SecurityUtil.md5Encrypt("123456") + "&deviceId=dev1&"))
        // On success the app starts MainActivity with main_index 1.
        assertEquals(1, started(a, MainActivity::class.java).getIntExtra("main_index", -1))
    }

    @Test
    fun settingsEntriesAndLogout() {
        var a = open(SettingsFragment::class.java)
        assertEquals(app.getString(R.string.version_x, "1.0.0"), a.findViewById<TextView>(R.id.version).text.toString())
        // While logged out there is no logout button, and tapping reset password starts nothing.
        assertEquals(View.GONE, a.findViewById<View>(R.id.logout).visibility)
        a.findViewById<View>(R.id.feedback).performClick()
        started(a, FeedbackFragment::class.java)
        a.findViewById<View>(R.id.resetPassword).performClick()
        assertNull(shadowOf(a).nextStartedActivity)

        // Sets up a local login: user info, the stored phone and a saved cookie, all of which
        // logout must clear.
        LocalUser.getUser().setUserInfo(UserInfo(phone = "13800000000"))
        Preference.get().phone = "13800000000"
        val persistor = SharedPrefsCookiePersistor(app)
        persistor.saveAll(listOf(Cookie.parse(HttpUrl.get("https://a.cn/"), "s=1; Max-Age=999")!!))
        // The screen is reopened so it reads the new login state.
        a = open(SettingsFragment::class.java)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.logout).visibility)
        a.findViewById<View>(R.id.resetPassword).performClick()
        // When logged in, reset password passes the phone number as the account extra.
        assertEquals("13800000000", started(a, ResetPasswordFragment::class.java).getStringExtra("account"))
        server.enqueue(TestNet.json())
        a.findViewById<View>(R.id.logout).performClick()
        TestNet.idleFor(server, 1)
        assertEquals("/api/user/user/logout", server.takeRequest().path)
        // Logout calls the API, clears the login and the cookies, starts MainActivity and
        // finishes.
        assertFalse(LocalUser.getUser().isLogin)
        assertTrue(persistor.loadAll().isEmpty())
        started(a, MainActivity::class.java)
        assertTrue(a.isFinishing)
    }

    @Test
    fun feedbackSendsTextToastsAndCloses() {
        val a = open(FeedbackFragment::class.java)
        a.findViewById<EditText>(R.id.content).setText("很好用")
        server.enqueue(TestNet.json())
        a.findViewById<View>(R.id.submit).performClick()
        // Waits until the screen finishes, which happens once the submit has been answered.
        TestNet.idleUntil { a.isFinishing }
        val sent = server.takeRequest()
        assertEquals("/api/user/feedBack/commit", sent.path)
        // The content is sent as a multipart field, and (?s) lets the dot match across the line
        // breaks in the part headers.
        assertTrue(sent.body.readUtf8().contains(Regex("(?s)name=\"content\".*很好用")))
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    }
}
