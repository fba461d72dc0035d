package com.draradex.whitecard

import android.os.Looper
import com.draradex.whitecard.ui.WebActivity
import com.umeng.commonsdk.UMConfigure
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebScratchTest {
    @Test
    fun explore() {
        val a = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        UMConfigure.setLogEnabled(true)
        UMConfigure.preInit(a, "5f0000000000000000000000", "ch")
        UMConfigure.init(a, "5f0000000000000000000000", "ch", UMConfigure.DEVICE_TYPE_PHONE, "")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        println("MARK")
        AppJs(a).countGuest()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowLog.getLogs().forEach { println("LOG ${it.tag} ${it.msg}") }
        a.filesDir.parentFile.walk().forEach { println("FILE $it") }
    }
}
