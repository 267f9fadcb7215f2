/*
 * Shows the list of top-level search categories fetched from the server. When the view is created,
 * it sets the toolbar title and attaches the adapter. It then sends an asynchronous GET request,
 * turns each entry of the JSON "categories" array into a SearchCategory and appends it to the
 * adapter. Finally it wires the back button to the host mainFragment. The progress bar is visible
 * while the request runs and is hidden on both success and failure.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.common.utils.Utils

class LargeCategoryFragment : BaseFragment() {

    override val logTag: String = LargeCategoryFragment::class.java.simpleName

    // 前画面に戻る
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_category) }

    // ツールバーテキスト
    private val toolbarTextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_category) }

    // 大項目一覧
    private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_category) }

    // Progress
    private val progress by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_category) }

    // 大項目一覧のアダプター
    private val recyclerAdapter by lazy { LargeCategoryAdapter(mainFragment, CategoryType.LARGE) }

    override fun getLayout(): Int {
        return R.layout.fragment_category
    }

    /* Override methods */
    // Viewの生成後処理
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lazy view fields call view!!, so they must first be read only from here on, once the
        // view exists; reading one earlier would throw.
        setupView()
        fetchCategories()
        setListener()
    }

    /* private methods */
    /**
     * ツールバーと一覧の初期設定
     */
    private fun setupView() {
        // The title comes from a cTranslates lookup by key rather than from a string resource.
        toolbarTextView.text = cTranslates.print("all_categories")

        // 初期項目
        recyclerView.adapter = recyclerAdapter
    }

    // 大項目を取得する
    private fun fetchCategories() {
        progress.setVisible()
        val params = listOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to Api.getLocalLang(),
            "level" to "1")

        // The response arrives asynchronously, and the isAdded check drops it if the fragment has
        // left its activity meanwhile, so the views and mContext are not touched then.
        Api.getCategories().httpGet(params).responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    val obj = result.value.obj()
                    val categories = obj.getJSONArray("categories")
                    val size = categories.length()
                    // Entries are appended in the order the server sent them; an empty array adds
                    // nothing and only hides the progress bar.
                    for (i in 0 until size) {
                        val json = categories.getJSONObject(i)
                        val category = Utils.Object.toClassObject(json, SearchCategory::class)

                        recyclerAdapter.add(category as SearchCategory)
                    }
                    progress.setInvisible()
                }
                is Result.Failure -> {
                    // On failure the list keeps whatever it already held, the user sees a
                    // translated toast, and the error is only written to the log.
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    progress.setInvisible()
                    showLog("failed... ${result.error}")
                }
            }
        }
    }

    /* set Listener */
    private fun setListener() {
        // 前の画面に戻る
        backButton.setOnClickListener {
            // mainFragment is nullable, so the tap does nothing when no host is set.
            mainFragment?.onBackButtonClicked()
        }
    }
}
