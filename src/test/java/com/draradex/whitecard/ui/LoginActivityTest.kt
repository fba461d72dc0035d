/*
 * Checks that LoginActivity's three ways in, password login, quick login with an SMS code and
 * register, each post their form fields and end logged in. Every pass uses a new server and a
 * logged-out user and fills phone, code and password. The test then reads the request bodies and
 * checks where the activity goes next: a result for register, MainActivity otherwise.
 */
package com.draradex.whitecard.ui

import android.app.Activity
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.draradex.apparms.utils.SecurityUtil
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.model.local.LocalUser
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun eachWayInSendsItsFieldsAndLogsIn() {
        val app = RuntimeEnvironment.getApplication()
        // A fixed ANDROID_ID makes the device id in the body predictable.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        val tail = "deviceId=dev1&gexing=" + PushManager.getInstance().getClientid(app)
        // The password is sent as its md5, never as plain text.
        val pass = "userPass=" + SecurityUtil.md5Encrypt("secret1")
        // Each entry holds a button, the path it calls, and the fields expected between the phone
        // and the trailing fields.
        for ((button, path, fields) in listOf(
                Triple(R.id.login, "login", "$pass&$tail"),
                Triple(R.id.quickLogin, "quickLogin", "msgCode=1234&$tail"),
                Triple(R.id.register, "register", "msgCode=1234&$pass&$tail"))) {
            val server = TestNet.start()
            LocalUser.getUser().logoutSYNC()
            val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            a.findViewById<EditText>(R.id.phone).setText("13800000000")
            val code = a.findViewById<ViewGroup>(R.id.authCode)
            (code.getChildAt(0) as EditText).setText("1234")
            a.findViewById<EditText>(R.id.password).setText("secret1")
            if (button == R.id.quickLogin) {
                server.enqueue(TestNet.json())
                // Quick login first asks for a code, with type 0.
                code.getChildAt(1).performClick()
                TestNet.idleFor(server, 1)
                assertEquals("phone=13800000000&type=0", server.takeRequest().body.readUtf8())
            }
            // Register is the one opened for a result (as the web bridge does).
            if (button == R.id.register) shadowOf(a).setCallingActivity(ComponentName(app, WebActivity::class.java))
            // The first answer is for the login call, and the second is the user info fetched
            // after it.
            server.enqueue(TestNet.json())
            server.enqueue(TestNet.json("""{"phone":"13800000000"}"""))
            assertFalse(LocalUser.getUser().isLogin)
            a.findViewById<View>(button).performClick()
            TestNet.idleUntil { a.isFinishing }
            val sent = server.takeRequest()
            assertEquals("/api/user/user/$path", sent.path)
            // The trailing & shows that more fields follow the expected ones.
            assertTrue(sent.body.readUtf8().startsWith("phone=13800000000&$fields&"))
            assertEquals("/api/user/userInfo/info", server.takeRequest().path)
            assertTrue(LocalUser.getUser().isLogin)
            // Register, opened for a result, returns RESULT_OK. The other ways start MainActivity.
            if (button == R.id.register) {
                assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            } else {
                assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            }
            server.shutdown()
        }
    }
}
