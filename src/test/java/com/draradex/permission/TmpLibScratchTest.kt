package com.draradex.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import com.draradex.whitecard.R
import com.draradex.whitecard.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TmpLibScratchTest {
    @Test
    fun flow() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val d = ShadowDialog.getLatestDialog()
        println("DIALOG " + d + " showing=" + d?.isShowing + " title=" + d?.findViewById<TextView>(R.id.title)?.text)
        d.findViewById<TextView>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        println("NEXT " + next)
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val pa = Robolectric.buildActivity(PermissionActivity::class.java, next).setup().get()
        println("ASKED " + shadowOf(pa).lastRequestedPermission?.requestedPermissions?.toList())
        pa.onRequestPermissionsResult(1, perms, intArrayOf(-1, -1, -1))
        shadowOf(Looper.getMainLooper()).idle()
        println("AFTER DENY latest dialog=" + ShadowDialog.getLatestDialog() + " finished=" + pa.isFinishing)
        println("ALERT " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
    }
}
