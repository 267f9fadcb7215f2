/*
 * Shows a web page in an in-app WebView with a back button. The page address comes from
 * AldelioUri.getSctRules for the language worked out in onCreate. Nothing is sent to or read from
 * the server directly.
 */
package jp.co.aldelio.Aldelio1.profile.paykeshare.usagefee

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.uri.AldelioUri
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage

/**
 * The share market's usage fees, as set out in the notice under the Specified Commercial
 * Transactions Act (AldelioUri.getSctRules) in the stored language, "1" when none is mapped.
 */
class UsageFeeActivity : BaseActivity() {

    private val logTag = UsageFeeActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_usage_fee) }
    private val webView: WebView by lazy { findViewById<WebView>(R.id.webview_activity_usage_fee) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_usage_fee

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { onBackPressed() }
        // Unlike the other screens, the stored key is mapped through Const.lang rather than used
        // as is. A key that is not stored, or that has no entry in Const.lang, gives "1".
        val lang = Const.lang[AldelioStorage(this).getValueString("lang")] ?: "1"
        // Setting a plain WebViewClient keeps links loading inside this WebView instead of handing
        // them to a browser app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(AldelioUri.getSctRules(lang))
    }
}
