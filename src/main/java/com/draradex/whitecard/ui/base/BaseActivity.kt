package com.draradex.whitecard.ui.base

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.draradex.permission.GPermission
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.LoginActivity
import com.draradex.whitecard.wedgit.RequestProgress

open class BaseActivity : AppCompatActivity() {
    val TAG: String = javaClass.simpleName

    private val requestProgress = RequestProgress(DialogInterface.OnCancelListener { })

    // HttpResultSubscriber sends this when the server answers 211/214: log out and log in again.
    // Every open screen hears every such answer: only the first, while the user is still logged in,
    // opens the login, for a result, so that the login goes back to the screen on top.
    private val tokenExpiredReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!LocalUser.getUser().isLogin) return
            LocalUser.getUser().logout()
            startActivityForResult(Intent(this@BaseActivity, LoginActivity::class.java), 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(tokenExpiredReceiver, IntentFilter("com.draradex.whitecard.token_expired"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenExpiredReceiver)
        requestProgress.dismissAll()
        super.onDestroy()
    }

    fun translucentStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Permission requests of the @Permission aspect report rationale and rejection to this activity.
     */
    fun initPermissionGlobalConfigCallback() {
        GPermission.globalConfigCallback = object : GPermission.GlobalConfigCallback {
            override fun shouldShowRational(permissions: Array<String?>, rationales: IntArray) {
                showRationaleDialog(permissions.requireNoNulls(), rationales)
            }

            override fun onPermissionReject(permissions: Array<String?>, rejects: IntArray) {
                showRejectDialog(permissions.requireNoNulls(), rejects)
            }
        }
    }

    open fun showRationaleDialog(permissions: Array<String>, ration: IntArray) {
    }

    open fun showRejectDialog(permissions: Array<String>, reject: IntArray) {
    }

    fun permissionDesc(permissions: Array<String>): String {
        return permissions.map {
            when (it) {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> "存储空间"
                Manifest.permission.READ_PHONE_STATE -> "设备信息"
                Manifest.permission.CAMERA -> "相机"
                else -> it
            }
        }.distinct().joinToString("\n")
    }

    val appDetailSettingIntent: Intent
        get() = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))

    /**
     * 1 shows the spinner, 2/3/4 the result image and text, 0 closes the dialog.
     */
    fun changeNetLoadState(state: Int) {
        when (state) {
            0 -> requestProgress.dismissAll()
            1 -> requestProgress.show(this, false)
            else -> requestProgress.change(this, false, state)
        }
    }
}
