// The start: runs the app under Robolectric the way Android would (App from the manifest, SplashActivity
// from the launcher intent, the permissions it asks for granted as a user would), against BackendStub
// made the Preference host; follows each screen started and prints its class and visible texts, then
// ends. Not a test (its name doesn't end in Test): mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.draradex.backend

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draradex.whitecard.Preference
import com.draradex.whitecard.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val backend = BackendStub()
        val app = RuntimeEnvironment.getApplication()
        Preference.get().host = backend.start()
        println("back-end stand-in at ${Preference.get().host}")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var clazz: Class<out Activity> = SplashActivity::class.java
        while (intent != null) {
            val activity = Robolectric.buildActivity(clazz, intent).setup().get()
            intent = waitForNext(activity)
            println("== ${activity.javaClass.name}")
            texts(activity.window.decorView)
            @Suppress("UNCHECKED_CAST")
            if (intent != null) clazz = Class.forName(intent.component!!.className) as Class<out Activity>
        }
        backend.stop()
    }

    /** Idles the main looper while the network works, until a next activity starts or 5 s pass. */
    private fun waitForNext(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity.application).nextStartedActivity
            if (next != null) {
                Thread.sleep(200)
                shadowOf(Looper.getMainLooper()).idle()
                return next
            }
            Thread.sleep(50)
        }
        return null
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
