/*
 * Sets up the process in onCreate by initializing the utility, preference and toast helpers, then
 * analytics logging, push and the data SDK. Finally it installs a process-wide crash handler that
 * shows the exception on a separate screen and ends the process.
 */
package com.draradex.whitecard

import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDexApplication
import com.igexin.sdk.PushManager
import com.moxie.client.manager.MoxieSDK
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.utils.Utils
import com.draradex.whitecard.service.PushIntentService
import com.draradex.whitecard.service.PushService
import com.draradex.whitecard.ui.CrashInfoActivity
import com.umeng.commonsdk.UMConfigure

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        val context: Context = this
        Utils.init(context)
        Preference.init(context)
        ToastUtil.init(context)
        UMConfigure.setLogEnabled(false)
        PushManager.getInstance().initialize(getApplicationContext(), PushService::class.java)
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService::class.java)
        MoxieSDK.init(this)
        processCaughtException()
    }

    private fun processCaughtException() {
        // Replaces the default handler for all threads, so any uncaught exception on any thread
        // reaches the crash page; the previously installed default handler is not called.
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                openCrashInfoPage(e)
                // Ends the process with status 1 right after asking for the crash page to start.
                System.exit(1)
            }
        })
    }

    /**
     * 打开异常信息显示界面
     */
    private fun openCrashInfoPage(e: Throwable) {
        val intent = Intent()
        intent.setClass(getApplicationContext(), CrashInfoActivity::class.java)
        // Throwable is Serializable, so the whole exception travels in the intent under CRASH_INFO
        // for CrashInfoActivity to read.
        intent.putExtra(ExtraKeys.CRASH_INFO, e)
        // NEW_TASK is required because the start is made from the application, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
