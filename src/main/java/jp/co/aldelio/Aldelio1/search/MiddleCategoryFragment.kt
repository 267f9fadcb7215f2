/*
 * Shows the second level of a category tree. A fragment built through newInstance carries a parent
 * SearchCategory in its arguments, shows that category's name in the toolbar, and requests its
 * child categories from the categories API with level 2 and the parent's id. Each object in the
 * response's categories array becomes a SearchCategory and is appended to a CategoryAdapter in
 * MEDIUM mode, while a failed request shows a toast and logs the error. The back button hands
 * navigation to mainFragment. The views are looked up lazily through view!!, so they may only be
 * touched once onViewCreated has run.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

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

/**
 * 中カテゴリー選択画面(カテゴリー二階層目)
 */
class MiddleCategoryFragment: BaseFragment() {
    override val logTag: String = MiddleCategoryFragment::class.java.simpleName
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_category) }
    private val toolbarTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_category) }
    private val recyclerView: androidx.recyclerview.widget.RecyclerView by lazy { view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_fragment_category) }
    private val recyclerAdapter: CategoryAdapter by lazy { CategoryAdapter(mainFragment, CategoryType.MEDIUM) }
    private val progress: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_category) }
    /**
     * Null when the fragment was made without newInstance or with a null category; then the
     * toolbar text is null and parent_id carries null.
     */
    private val category: jp.co.aldelio.Aldelio1.common.model.SearchCategory? by lazy { arguments?.getSerializable("category") as? jp.co.aldelio.Aldelio1.common.model.SearchCategory }

    override fun getLayout(): Int {
        return R.layout.fragment_category
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the adapter before fetchCategories starts filling it.
        setupView()
        fetchCategories()
        setListener()
    }

    private fun setupView() {
        toolbarTextView.text = category?.name
        recyclerView.adapter = recyclerAdapter
    }

    private fun fetchCategories() {
        progress.setVisible()
        val parameters = listOf("auth" to Api.auth, "user_id" to Api.userId, "lang" to Api.getLocalLang(), "level" to "2", "parent_id" to category?.id)
        Api.getCategories().httpGet(parameters).responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    // Expects a JSON object holding a categories array; getJSONArray throws if
                    // that key is absent.
                    val json = result.value.obj().getJSONArray("categories")
                    for (position in 0 until json.length()) {
                        val jsonObject = json.getJSONObject(position)
                        val category = Utils.Object.toClassObject(jsonObject, SearchCategory::class)
                        recyclerAdapter.add(category)
                    }
                    progress.setInvisible()
                }
                is Result.Failure -> {
                    // 送信エラー
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("failed... ${result.error}")
                    progress.setInvisible()
                }
            }
        }
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }

    companion object {
        /**
         * Stores the category under the same key that the lazy category property reads back.
         */
        fun newInstance(category: jp.co.aldelio.Aldelio1.common.model.SearchCategory?): MiddleCategoryFragment {
            val fragment = MiddleCategoryFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", category)
            fragment.arguments = bundle
            return fragment
        }
    }
}
