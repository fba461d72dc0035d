/*
 * Launch screen that makes sure storage and phone-state permissions are granted, then sets up the
 * shared HTTP client and fetches a remote VestConfig to pick the next screen. onCreate calls init
 * either directly or after the user confirms an explanatory dialog, and the permission dialogs and
 * the return from the settings screen also lead back to init. init builds the client, runs the
 * config request off the main thread and hands the result to decisionOpen on the main thread.
 * decisionOpen stores the host, starts analytics and routes by the channel read from manifest
 * metadata, and a request error, a null config or an unknown type falls back to openVest.
 */
package com.draradex.whitecard

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.draradex.apparms.Launcher
import com.draradex.apparms.utils.AppInfo
import com.draradex.apparms.widget.dialog.SmartDialog
import com.draradex.network.HttpHelper
import com.draradex.network.persistentcookiejar.PersistentCookieJar
import com.draradex.network.persistentcookiejar.cache.SetCookieCache
import com.draradex.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.draradex.permission.GPermission
import com.draradex.permission.Permission
import com.draradex.whitecard.model.VestConfig
import com.draradex.whitecard.net.DynamicHostInterceptor
import com.draradex.whitecard.net.SignatureInterceptor
import com.draradex.whitecard.net.api.Vest
import com.draradex.whitecard.ui.WebActivity
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.wedgit.dialog.MessageConfirmController
import com.draradex.whitecard.ui.LoginActivity
import com.umeng.commonsdk.UMConfigure
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashActivity : BaseActivity() {
    companion object {
        /**
         * Request code for the app settings screen, matched in onActivityResult to retry init.
         */
        val REQUEST_SETTINGS = 12345
    }

    /**
     * Wall-clock time in milliseconds, taken in onCreate once the layout is set.
     */
    private var mStart: Long = 0L
    private var delayTime = 2*1000L
    /**
     * Handle to the config request, kept so onDestroy can dispose it if the activity goes away
     * before the response arrives.
     */
    private var configRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接结束
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // An existing task is only being brought forward, so this copy of the splash ends
            // without showing a layout or asking for anything.
            finish()
            return
        }

        setContentView(R.layout.activity_splash)
        translucentStatusBar()

        initPermissionGlobalConfigCallback()

        mStart = System.currentTimeMillis()

        // All three permissions must already be held to skip the explanation, and if any one is
        // missing the dialog below is shown first.
        if (GPermission.hasSelfPermissions(this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))) {
            init()
        } else {
            // The dialog cannot be closed by tapping outside, so the user must press a button:
            // cancel closes the splash and confirm calls init.
            val controller = MessageConfirmController(this)
            SmartDialog.solo(this)
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(0.7f)
                .show()

            // Inflated with no parent, then given to the controller as the body of the dialog
            // already shown above.
            val view = layoutInflater.inflate(R.layout.view_permission, null, false)

            controller.setContentView(view)

            controller.setOnCancelClickListener(object : MessageConfirmController
            .OnCancelClickListener {
                override fun onCancel(dialog: SmartDialog) {
                    finish()
                    dialog.dismiss()
                }
            })

            controller.setOnConfirmClickListener(object : MessageConfirmController
            .OnConfirmClickListener {
                override fun onConfirm(dialog: SmartDialog) {
                    dialog.dismiss()
                    init()
                }
            })

            controller.confirmText(getString(R.string.permission_open))
            controller.titleText(getString(R.string.x_app_need_permissions_below, getString(R.string.app_name)))

        }

    }

    /**
     * OK retries init and Cancel closes the splash; the dialog is not cancelable, so one of the
     * two must be pressed.
     */
    override fun showRationaleDialog(permissions: Array<String>, ration: IntArray) {
        var alertDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.need_permissions))
                .setCancelable(false)
                .setMessage(permissionDesc(permissions))
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    init()
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss();
                    finish()
                }
                .show()
        // Button colors are set only after show, because AlertDialog.getButton returns the buttons
        // only once the dialog has been created.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorAssist))
    }

    /**
     * For refused permissions the positive button does not retry directly but opens the app
     * details settings screen under REQUEST_SETTINGS, so init runs again when the user comes back.
     */
    override fun showRejectDialog(permissions: Array<String>, reject: IntArray) {
        Log.i(TAG, "onPermissionsDenied:$permissions")
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.need_permissions))
                .setCancelable(false)
                .setMessage(permissionDesc(permissions))
                .setPositiveButton(getString(R.string.go_to_settings)) { dialog, _ ->
                    startActivityForResult(appDetailSettingIntent, REQUEST_SETTINGS)
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss();
                    finish()
                }
                .show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorAssist))
    }

    /**
     * The annotation lists the same three permissions checked in onCreate. initHttp runs before
     * getApi so the request goes through a client with the cookies, headers and interceptors set
     * up below.
     */
    @Permission(permissions = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE])
    private fun init() {
        initHttp()
        HttpHelper.getInstance()
                .getApi(Vest::class.java)
                .xindaijingli("https://YOUR_APP_ID.api.lncld.net/1.1/classes/host/YOUR_OBJECT_ID")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<VestConfig> {
                    override fun onSubscribe(d: Disposable) {
                        configRequest = d
                    }

                    override fun onNext(config: VestConfig) {
                        decisionOpen(config)
                    }

                    // Any network or parsing error skips routing and goes to LoginActivity through
                    // openVest.
                    override fun onError(e: Throwable) {
                        openVest()
                    }

                    override fun onComplete() {
                    }
                })
    }


    /**
     * A null config goes straight to openVest. Otherwise the host is saved in Preference before
     * any screen starts, and the channel from the manifest metadata selects the route.
     */
    fun decisionOpen(config: VestConfig?) {
        if (config != null) {
            Preference.get().host = config.host
            val channel = AppInfo.getMetaData(
                    applicationContext,
                    AppInfo.Meta.UMENG_CHANNEL

            )

            Log.e(TAG, channel)

            initUM(config, channel)
            val typeMap = config.appType
            Log.e(TAG, typeMap.toString())
            // A channel missing from appType counts as 0. The value is cast to Number and
            // truncated, so a parsed 2.0 becomes 2: with appType {"abc": 2} and channel "abc" the
            // H5 page opens, 1 opens MainActivity, and 0 or any other number opens LoginActivity.
            when (if (typeMap.containsKey(channel)) (typeMap.getValue(channel) as Number).toInt() else 0) {
                0 -> openVest()
                1 -> openMain()
                2 -> {
                    val map = config.h5
                    // A channel with no entry in h5 gets an empty URL passed to WebActivity.
                    val h5 = if (map.containsKey(channel)) map.getValue(channel) else ""
                    // WebActivity opens with no title bar and an empty title, and the splash
                    // finishes so back does not return here.
                    Launcher.with(this, WebActivity::class.java)
                            .putExtra(WebActivity.EX_TITLE, "")
                            .putExtra(WebActivity.EX_HAS_TITLE_BAR, false)
                            .putExtra(WebActivity.EX_URL, h5)
                            .execute()
                    finish()

                }
                else -> openVest()
            }
        } else {
            openVest()
        }
    }

    /**
     * Analytics starts only when the config carries a non-blank app key, tagged with the same
     * channel used for routing.
     */
    private fun initUM(config: VestConfig, channel: String?) {
        if (!config.UMENG_APP_KEY.isBlank()) {
            UMConfigure.init(this, config.UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        }
    }

    /**
     * Each exit finishes the splash so it leaves the back stack.
     */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun openVest() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }


    /**
     * The client caches responses in the app cache directory, keeps cookies through shared
     * preferences and sends channel, market and version headers; the market header uses the same
     * channel metadata as routing.
     */
    private fun initHttp() {
        val builder = HttpHelper.Builder()
                .cookieJar(PersistentCookieJar(SetCookieCache(),
                        SharedPrefsCookiePersistor(applicationContext)))
                .cacheDir(applicationContext.cacheDir)
                .addHead("loan-channel", "android")
                .addHead("loan-market", AppInfo.getMetaData(applicationContext, AppInfo.Meta.UMENG_CHANNEL))
                .addHead("loan-version", AppInfo.getVersionName(applicationContext))
                .addInterceptor(DynamicHostInterceptor())
                .addInterceptor(SignatureInterceptor())
        // init calls this before HttpHelper.getInstance, so the built client is in place for the
        // config request.
        HttpHelper.init(builder.build())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a config request that is still running, so its callbacks cannot start screens from
        // a destroyed splash.
        configRequest?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On Android 6.0 and later, coming back from the settings screen retries init whatever the
        // result code, so the permission check runs again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (requestCode) {
                REQUEST_SETTINGS -> {
                    init()
                }
            }
        }
    }
}
