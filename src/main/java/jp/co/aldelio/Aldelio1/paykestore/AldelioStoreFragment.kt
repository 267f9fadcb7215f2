/*
 * Shows the store page in a WebView that can be reloaded by pulling down or by an error button,
 * and swaps an error panel in or out after each page load. While a page loads, the WebViewClient
 * records any main-frame error in showError; onPageFinished then reads and clears that flag to
 * choose which UI to show. Back presses go to a dispatcher callback that steps back through the
 * WebView history first, and only while this fragment is shown. The first load and openPage both
 * build their address with getUrl, which appends the stored user id.
 */
package jp.co.aldelio.Aldelio1.paykestore

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.aldelio.Aldelio1.BuildConfig
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

/**
 * [jp.co.aldelio.Aldelio1.paykestore.AldelioStoreFragment]
 *
 * ストアのWebView
 */
class AldelioStoreFragment : BaseFragment() {

    override val logTag: String = AldelioStoreFragment::class.java.simpleName

    // webview
    private val storeView: WebView by lazy { view!!.findViewById<WebView>(R.id.store_webview) }
    // 引っ張って更新するレイアウト
    private val refreshLayout: SwipeRefreshLayout by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.store_refresh_layout) }
    // エラーUIのレイアウト
    private val errorLayout: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.store_error_layout) }
    // エラーの再読込ボタン
    private val errorButton: Button by lazy { view!!.findViewById<Button>(R.id.store_error_button) }
    // エラーのテキスト
    private val errorText: TextView by lazy { view!!.findViewById<TextView>(R.id.store_error_text) }

    // エラーを表示するかのフラグ
    private var showError = false

    // backボタンのevent
    private lateinit var callback: OnBackPressedCallback

    override fun getLayout(): Int = R.layout.fragment_aldelio_store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts enabled only if this fragment is not hidden; onHiddenChanged then keeps it enabled
        // only while this fragment is shown, so back presses elsewhere never reach the WebView history.
        callback = object : OnBackPressedCallback(!isHidden) {
            override fun handleOnBackPressed() {
                if (storeView.canGoBack()) {
                    storeView.goBack()
                } else {
                    // Disabling this callback before handing the press to the activity makes the
                    // dispatcher skip it; otherwise the press would come straight back here. It
                    // stays disabled until onHiddenChanged enables it again.
                    this.isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        }
        // Passing the fragment as lifecycle owner ties the callback to this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        callback.isEnabled = !hidden
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // UserIdの取得
        val userId = aldelioStorage.getValueString("user_id")

        storeView.run {
            webViewClient = object : WebViewClient() {
                // WebViewの読み込み中に発生したエラーを取得
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures count, so a failed image or script inside an
                    // otherwise loaded page does not bring up the error panel.
                    if (request != null && request.isForMainFrame) {
                        showError = true
                    }
                }

                // WebViewの読み込み完了を検知
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    refreshLayout.isRefreshing = false
                    // The flag is cleared after use so the next load starts fresh. For example, a
                    // failed first load shows the panel; tapping retry reloads, that load finishes
                    // with the flag false, and removeError hides the panel again.
                    if (showError) {
                        showError()
                        showError = false
                    } else {
                        removeError()
                    }
                }
            }

            // WebViewの設定
            settings.apply {
                // DOMストレージの利用を有効にする
                domStorageEnabled = true
                // Database に対するアクセスを有効にする
                databaseEnabled = true
                // JavaScriptを有効にする
                javaScriptEnabled = true
            }

            // loadUrlでWebViewのWebpageを取得
            loadUrl(getUrl(null))
        }

        // 引っ張って更新のリスナーの設定
        refreshLayout.setOnRefreshListener {
            // 再読み込み
            reloadStoreView()
        }
        // エラーボタンのリスナーの設定
        errorButton.setOnClickListener {
            // 再読み込み
            reloadStoreView()
        }
        errorButton.text = cTranslates.print("retry")
        errorText.text = cTranslates.print("connecting_failed_detail")
    }

    /**
     * The WebView's history and cache (disk included, because of true) are dropped and it is
     * destroyed, so storeView must not be touched after this.
     */
    override fun onDestroy() {
        // 画面破棄時にwebviewを削除
        storeView.run {
            clearHistory()
            clearCache(true)
            destroy()
        }
        callback.isEnabled = false
        super.onDestroy()
    }

    /**
     * Loads a page under the store base address with the same user parameters as the first load.
     */
    fun openPage(path: String?) {
        storeView.loadUrl(getUrl(path))
    }

    private fun showError() {
        errorLayout.visibility = View.VISIBLE
        // Pull-to-refresh is switched off while the panel is up, so the retry button is then the
        // only way to reload.
        refreshLayout.isEnabled = false
        errorButton.isEnabled = true
    }

    private fun removeError() {
        errorLayout.visibility = View.GONE
        refreshLayout.isEnabled = true
    }

    private fun reloadStoreView() {
        // The button stays disabled until the next failed load runs showError, so repeated taps
        // cannot queue extra reloads.
        errorButton.isEnabled = false
        storeView.reload()
    }

    private fun getUrl(path: String?): String {
        // For example, path "/items" and stored user id "42" give STORE_URL +
        // "/items?___aldelio_uid=42&___store=haikoku". A null path leaves just the base address,
        // and a missing user id leaves that parameter empty.
        return "${BuildConfig.STORE_URL}${path ?: ""}?___aldelio_uid=${aldelioStorage.getValueString("user_id") ?: ""}&___store=haikoku"
    }
}
