/*
 * Shows a URL or an HTML string in a WebView with JavaScript enabled and an AppJs object exposed
 * to the page under the name "AppJs". Intent extras choose the content (EX_HTML wins over EX_URL),
 * the title, and whether the title bar is shown and follows the page title.
 * setShouldForbidBackPress and takePortraitPicture store state that onBackPressed and
 * onActivityResult read later. A camera result is handed to the page as Base64, and any
 * REQUEST_LOGIN result reloads the page.
 */
package com.draradex.whitecard.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draradex.apparms.widget.TitleBar
import com.draradex.whitecard.AppJs
import com.draradex.whitecard.R
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.utils.PlainImageEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

class WebActivity : BaseActivity() {
    private lateinit var webView: WebView
    /**
     * Only the value 1 blocks the back key; any other value lets back work.
     */
    private var shouldForbidBackPress = 0
    /**
     * Name of the page function that receives the photo; set by takePortraitPicture and read when
     * the camera result arrives.
     */
    private var pictureCallback = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        getTitleBar().setTitle(intent.getStringExtra(EX_TITLE) ?: "")
        if (!intent.getBooleanExtra(EX_HAS_TITLE_BAR, true)) {
            getTitleBar().visibility = View.GONE
        }
        // Read once here and captured by the chrome client below, so each page title replaces the
        // intent title unless this extra is false.
        val rewriteTitle = intent.getBooleanExtra(EX_REWRITE_TITLE, true)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                if (rewriteTitle) getTitleBar().setTitle(title)
            }
        }
        webView.addJavascriptInterface(AppJs(this), "AppJs")
        val html = intent.getStringExtra(EX_HTML)
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        } else {
            // With neither EX_HTML nor EX_URL, the WebView stays blank.
            intent.getStringExtra(EX_URL)?.let { webView.loadUrl(it) }
        }
    }

    fun getTitleBar(): TitleBar = findViewById(R.id.titleBar)

    /**
     * 页面传 1 时禁止返回键，0 恢复
     */
    fun setShouldForbidBackPress(forbid: Int) {
        shouldForbidBackPress = forbid
    }

    /**
     * 拍照后以 javascript:callbackMethod('照片的base64') 交给页面
     */
    fun takePortraitPicture(callbackMethod: String) {
        pictureCallback = callbackMethod
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(PlainImageEngine)
                .forResult(REQUEST_PICTURE)
    }

    override fun onBackPressed() {
        if (shouldForbidBackPress == 1) return
        // Back first walks the WebView history; the activity closes only when there is no page to
        // go back to.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for every REQUEST_LOGIN result, whatever the resultCode.
        if (requestCode == REQUEST_LOGIN) {
            webView.reload()
        } else if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            // Uses the first result's realPath and reads the whole file into memory.
            val photo = File(PictureSelector.obtainMultipleResult(data)[0].realPath).readBytes()
            // NO_WRAP keeps the Base64 on one line so it fits inside the quoted argument. For
            // callbackMethod "onPhoto", the URL is javascript:onPhoto('<base64>').
            webView.loadUrl("javascript:$pictureCallback('${Base64.encodeToString(photo, Base64.NO_WRAP)}')")
        }
    }

    companion object {
        const val EX_URL = "url"
        const val EX_TITLE = "title"
        const val EX_HAS_TITLE_BAR = "has_title_bar"
        const val EX_REWRITE_TITLE = "rewrite_title"
        const val EX_HTML = "html"

        /**
         * AppJs.openAppPage("login") 打开登录页的请求码
         */
        const val REQUEST_LOGIN = 808
        private const val REQUEST_PICTURE = 909
    }
}
