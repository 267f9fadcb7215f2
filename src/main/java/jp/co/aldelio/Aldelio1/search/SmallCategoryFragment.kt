/*
 * Shows the third-level search categories under one parent category, which is passed in through
 * newInstance as a serialized SearchCategory in the arguments. Once the view exists, onViewCreated
 * sets the toolbar title and attaches the adapter, fetches the categories, and then wires the back
 * button. The fetch shows a progress bar and issues a GET request. On success each returned JSON
 * object becomes a SearchCategory in the adapter. On failure a toast is shown and the error is
 * logged. The progress bar is hidden in both cases.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.android.core.Json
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

class SmallCategoryFragment : BaseFragment() {
    override val logTag: String = SmallCategoryFragment::class.java.simpleName

    // VIEW
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_category) }
    /**
     * These views are resolved lazily through view!!, so the first access must come in
     * onViewCreated or later, or it throws.
     */
    private val toolbarTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_category) }
    private val progress: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_category) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_category) }
    private val recyclerAdapter by lazy { CategoryAdapter(mainFragment, CategoryType.SMALL) }

    /**
     * Null when the arguments are missing or the stored value is not a SearchCategory.
     */
    private val category by lazy { arguments?.getSerializable("category") as? SearchCategory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached in setupView before fetchCategories can add items to it.
        setupView()
        fetchCategories()
        setListener()
    }


    private fun setupView() {
        // Html.fromHtml decodes markup or entities in the name; a null category or name gives an
        // empty title.
        toolbarTextView.text = Html.fromHtml(category?.name ?: "").toString()

        recyclerView.adapter = recyclerAdapter
    }

    private fun fetchCategories() {
        progress.setVisible()

        // Requests level "3" children whose parent is the passed category's id.
        Api.getCategories().httpGet(listOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to Api.getLocalLang(),
            "level" to "3",
            "parent_id" to category?.id
        )).responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            // The isAdded check above drops results that arrive after the fragment is detached, so
            // no views or context are touched.
            when (result) {
                is Result.Success -> {
                    val json = result.get().obj()

                    val categories = json.getJSONArray("categories")
                    // Items are appended to the adapter one at a time in the array's order.
                    for (index in 0 until categories.length()) {
                        val jsonObject = categories.getJSONObject(index)

                        val category = Utils.Object.toClassObject(jsonObject, SearchCategory::class)
                        recyclerAdapter.add(category)
                    }

                    progress.setInvisible()
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("failed... ${result.error}")
                    progress.setInvisible()
                }
            }
        }
    }

    private fun setListener() {
        // Does nothing when mainFragment is null.
        backButton.setOnClickListener { mainFragment?.onBackButtonClicked() }
    }

    override fun getLayout() = R.layout.fragment_category

    companion object {
        /**
         * A null category is stored as is, which leaves the title empty and parent_id null.
         */
        fun newInstance(category: SearchCategory?): SmallCategoryFragment {
            return SmallCategoryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("category", category)
                }
            }
        }
    }
}
