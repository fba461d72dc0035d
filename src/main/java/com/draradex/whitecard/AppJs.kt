/*
 * Exposes native functions to page JavaScript through @JavascriptInterface methods: device and
 * push ids, network type, opening the browser or new web pages, title bar control, photo capture,
 * analytics events, back-key blocking and the login screen. Most page-related calls act only when
 * the held context is a WebActivity and silently do nothing otherwise. Bridge calls arrive on a
 * background thread, so view changes are posted with runOnUiThread.
 */
package com.draradex.whitecard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.JavascriptInterface
import com.igexin.sdk.PushManager
import com.draradex.apparms.Launcher
import com.draradex.apparms.utils.AppInfo
import com.draradex.apparms.utils.Utils
import com.draradex.whitecard.ui.LoginActivity
import com.draradex.whitecard.ui.WebActivity
import com.umeng.analytics.MobclickAgent

/**
 * Unlike the page-related methods, getDeviceId and availableNetwork work with any context, while
 * openAppPage casts it to Activity.
 */
class AppJs(private val mContext: Context) {
    @JavascriptInterface
    fun getDeviceId(): String? {
        return AppInfo.getDeviceHardwareId(mContext)
    }

    /**
     * @return cid
     */
    @get:JavascriptInterface
    val getuiDeviceId: String
        get() = if (mContext is WebActivity) PushManager.getInstance().getClientid(mContext) else ""

    @JavascriptInterface
    fun openBrowser(url: String) {
        if (mContext is WebActivity) {
            // Opens the URL with an ACTION_VIEW intent, leaving the choice of handling app to the
            // system.
            val uri = Uri.parse(url)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            mContext.startActivity(intent)
        }
    }

    /**
     * Page type keys matched by openAppPage; their setters are private, so code outside this
     * interface's companion cannot change them.
     */
    interface AppPageType {
        companion object {
            var HOME = "home"
                private set
            var LOGIN = "login"
                private set
        }
    }

    /**
     * 打开有标题栏的界面
     */
    @JavascriptInterface
    fun newPageWithTitleBar(url: String, title: String?, hasTitleBar: Boolean) {
        if (mContext is WebActivity) {
            val launcher = Launcher.with(mContext, WebActivity::class.java)
                    .putExtra(WebActivity.EX_URL, url)
                    .putExtra(WebActivity.EX_HAS_TITLE_BAR, hasTitleBar)
            // With no title, WebActivity receives no EX_TITLE extra at all.
            if (title != null) {
                launcher.putExtra(WebActivity.EX_TITLE, title)
            }
            launcher.execute()
        }
    }

    @JavascriptInterface
    fun newPageWithTitleBar(url: String, title: String?) {
        // The shorter overloads fill in defaults: the title bar is shown, and with one argument
        // the title is null.
        newPageWithTitleBar(url, title, true)
    }

    @JavascriptInterface
    fun newPageWithTitleBar(url: String) {
        newPageWithTitleBar(url, null)
    }

    /**
     * 打开或隐藏标题栏
     */
    @JavascriptInterface
    fun showTitleBar(visible: Boolean) {
        if (mContext is WebActivity) {
            // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
            val i = if (visible) View.VISIBLE else View.GONE
            mContext.runOnUiThread { mContext.getTitleBar().setVisibility(i) }
        }
    }

    /**
     * 照相，callbackMethod 为页面的回调方法
     */
    @JavascriptInterface
    fun takePortraitPicture(callbackMethod: String) {
        if (mContext is WebActivity) {
            mContext.takePortraitPicture(callbackMethod)
        }
    }

    /**
     * 统计游客的数量
     */
    @JavascriptInterface
    fun countGuest() {
        if (mContext is WebActivity) {
            // Each counting method sends one fixed analytics event id and does nothing outside a
            // WebActivity.
            MobclickAgent.onEvent(mContext, "index")
        }
    }

    /**
     * 统计注册用户数
     */
    @JavascriptInterface
    fun countRegister() {
        if (mContext is WebActivity) {
            MobclickAgent.onEvent(mContext, "regist")
        }
    }

    /**
     * 统计首页产品点击数
     */
    @JavascriptInterface
    fun clickIndexProd() {
        if (mContext is WebActivity) {
            MobclickAgent.onEvent(mContext, "clickIndexProd")
        }
    }

    /**
     * 进入产品详情
     */
    @JavascriptInterface
    fun clickProdDetail() {
        if (mContext is WebActivity) {
            MobclickAgent.onEvent(mContext, "clickProdDetail")
        }
    }

    /**
     * 设置是否禁止系统的返回键
     */
    @JavascriptInterface
    fun shouldForbidSysBackPress(forbid: Int) {
        if (mContext is WebActivity) {
            // The Int is passed on unchanged; WebActivity decides what each value means.
            mContext.setShouldForbidBackPress(forbid)
        }
    }

    /**
     * 子线程中更新标题文本
     */
    @JavascriptInterface
    fun updateTitleText(titleContent: String) {
        if (mContext is WebActivity) {
            mContext.runOnUiThread { mContext.getTitleBar().setTitle(titleContent) }
        }
    }

    /**
     * js方法，打开app某个页面
     */
    @JavascriptInterface @JvmOverloads
    fun openAppPage(pageType: String, id: String? = null, data: String? = null) {
        // Page types other than the listed keys match no branch and are ignored.
        when (pageType) {
            AppPageType.HOME -> {
            }
            // Throws ClassCastException if the context is not an Activity; the login screen opens
            // on the UI thread with SINGLE_TOP and WebActivity.REQUEST_LOGIN as the request code.
            AppPageType.LOGIN -> {
                (mContext as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        Launcher.with(mContext, LoginActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .execute(WebActivity.REQUEST_LOGIN)
                    }
                })
            }
        }
    }

    @get:JavascriptInterface
    val availableNetwork: Int
        get() {
            // Stays NET_NONE when there is no connected active network, or for transports and
            // mobile subtypes not listed below.
            var net: Int = NET_NONE
            // Uses the global context from Utils rather than mContext, so it works whatever the
            // host is.
            val connectivityManager = Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) return net
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                net = NET_WIFI
                return net
            }
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                // Maps the mobile subtype to a generation: LTE gives 4, UMTS, HSPA, EVDO and eHRPD
                // variants give 3, and GPRS, EDGE, CDMA, 1xRTT and iDEN give 2; for example HSDPA
                // yields NET_3G, which is 3.
                when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_LTE -> net = NET_4G
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EHRPD -> net = NET_3G
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> net = NET_2G
                    else -> {
                    }
                }
            }
            return net
        }

    companion object {
        /**
         * Values returned by availableNetwork: 0 for none, 1 for Wi-Fi, 2 to 4 for the mobile
         * generation.
         */
        val NET_NONE = 0
        var NET_WIFI = 1
            private set
        var NET_2G = 2
            private set
        var NET_3G = 3
            private set
        var NET_4G = 4
            private set
    }
}
