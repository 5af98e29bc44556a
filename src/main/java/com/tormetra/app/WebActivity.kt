/*
 * Shows a web page in a titled WebView screen, taking the title and address from the launching
 * intent's title and url extras. initEventAndData configures the WebView, installs a client that
 * steers in-view navigation and a chrome client that drives the progress bar, then loads the url.
 * The back key walks the page history before leaving. The activity's resume, pause and destroy
 * callbacks are passed on to the WebView and its timers.
 */
package com.tormetra.app

import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import app.dttv.dttvlib.utils.Log

import com.tormetra.app.ui.base.SimpleTitleActivity

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : SimpleTitleActivity() {

    private var textTitle: String? = "Space3D用户协议"
    private var url: String? = null

    override fun getLayout() = R.layout.activity_web
    override fun setLayout(layout: Int) {}

    override fun initEventAndData() {
        // Both extras replace the defaults unconditionally, so a missing title extra leaves the
        // title null.
        textTitle = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        Log.i(TAG,"url is:" + url)

        mTvTitle?.text=textTitle

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing checks exist from API 26 and are switched off for this view.
            webview_more.settings.safeBrowsingEnabled = false
        }

        val webSettings = webview_more.settings
        //支持javascript
        webSettings.javaScriptEnabled = true
        // File access is off and the HTTP cache is bypassed, so each load goes to the network.
        webSettings.allowFileAccess = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        // Removes any Java objects bound under these names, so page scripts cannot call into them.
        webview_more.removeJavascriptInterface("searchBoxJavaBridge_")
        webview_more.removeJavascriptInterface("accessibilityTraversal")
        webview_more.removeJavascriptInterface("accessibility")
        // Mixed-content mode exists from API 21. The check > 19 also admits API 20. HTTP
        // subresources are not loaded into HTTPS pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.blockNetworkImage = false
        webview_more.webViewClient = object : WebViewClient()
        {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
            {
                // The url checked here is the activity's field, not the request's; with no
                // hit-test result and a non-empty field, that address is loaded again and the
                // navigation is taken over, otherwise the default handler returns false and the
                // WebView loads the request itself.
                val hitTest = view?.hitTestResult
                if (!TextUtils.isEmpty(url) && null == hitTest) {
                    view?.loadUrl(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webview_more.webChromeClient = object : WebChromeClient()
        {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressbar.progress = newProgress
                // The bar hides once progress passes 95 (e.g. 96), and nothing shows it again on
                // later loads.
                if (newProgress > 95) {
                    progressbar.visibility = View.GONE
                }
            }
        }

        // A missing url extra leaves the view blank.
        if (url != null) {
            webview_more.loadUrl(url)
        }
    }

    private fun isNeedBack(): Boolean {

        return if (webview_more != null) webview_more.canGoBack() else false

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While canGoBack is true, each back press steps one page back and consumes the event;
        // only then does the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedBack()) {
            webview_more.goBack()
            return true

        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (webview_more != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, not just this one,
            // so they are paired across onPause and onResume.
            webview_more.onResume()
            webview_more.resumeTimers()
        }
    }

    /**
     * 页面暂停的时候调用pauseTimers()。
     */
    override fun onPause() {
        super.onPause()
        if (webview_more != null) {
            webview_more.onPause()
            webview_more.pauseTimers()
        }
    }
    override fun onDestroy() {
        super.onDestroy()

        if (webview_more != null) {
            // The WebView is destroyed after super.onDestroy and must not be used afterwards.
            webview_more.destroy()
        }
    }
}
