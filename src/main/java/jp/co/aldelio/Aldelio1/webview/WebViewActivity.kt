/*
 * Loads one address from the starting intent into a WebView with JavaScript and DOM storage on.
 * The plain WebViewClient keeps link navigation inside the view instead of handing it to another
 * app.
 */
package jp.co.aldelio.Aldelio1.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity

/**
 * Shows the page given in the "url_address" extra. Links on the page open in the same WebView.
 */
class WebViewActivity : BaseActivity() {

    private val logTag = WebViewActivity::class.java.simpleName
    private val webView: WebView by lazy { findViewById<WebView>(R.id.webview_activity_webview) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_webview

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        // Without the extra the view is given an empty address.
        webView.loadUrl(intent.getStringExtra("url_address") ?: "")
    }
}
