/*
 * Runs the search screen. It shows four fixed top categories as images and labels, a sideways grid
 * of recommended tags fetched by a POST request, and a search box whose results go into a child
 * container. onViewCreated logs a view event, wires the listeners, sets up the views and then
 * starts the keyword request. While the user types, the text is passed to every
 * SearchChildFragment held by the child fragment manager. Submitting a query swaps those
 * suggestions for a SearchTagFragment. Navigation goes through mainFragment, so taps do nothing
 * while it is null.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

import org.json.JSONObject

class SearchFragment : BaseFragment(), SearchContract.View, SearchContract.AdapterOutput {
    override val logTag: String = SearchFragment::class.java.simpleName

    /**
     * Each view is looked up lazily through view!!, so the first read must come after the
     * fragment's view exists, or it throws.
     */
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_search) }
    private val category1Image by lazy { view!!.findViewById<ImageView>(R.id.image_category1_fragment_search) }
    private val category2Image by lazy { view!!.findViewById<ImageView>(R.id.image_category2_fragment_search) }
    private val category3Image by lazy { view!!.findViewById<ImageView>(R.id.image_category3_fragment_search) }
    private val category4Image by lazy { view!!.findViewById<ImageView>(R.id.image_category4_fragment_search) }
    private val category1TextView by lazy { view!!.findViewById<TextView>(R.id.text_category1_fragment_search) }
    private val category2TextView by lazy { view!!.findViewById<TextView>(R.id.text_category2_fragment_search) }
    private val category3TextView by lazy { view!!.findViewById<TextView>(R.id.text_category3_fragment_search) }
    private val category4TextView by lazy { view!!.findViewById<TextView>(R.id.text_category4_fragment_search) }
    private val allCategoryLayout by lazy { view!!.findViewById<LinearLayout>(R.id.layout_to_category_fragment_search) }
    private val tagRecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_tag_fragment_search) }
    private val searchView by lazy { view!!.findViewById<SearchView>(R.id.search_view_fragment_search) }
    private val queryLayout by lazy { view!!.findViewById<LinearLayout>(R.id.layout_query_fragment_search) }
    private val queryTab by lazy { view!!.findViewById<TabLayout>(R.id.tab_fragment_search) }
    private val queryPager by lazy { view!!.findViewById<ViewPager>(R.id.pager_fragment_search) }
    private val resultContainer by lazy { view!!.findViewById<View>(R.id.container_fragment_search) }
    /**
     * Binds each RecommendKey's name to its tag cell. A tap always logs an event, and opens the
     * tag's products only when tagId is non-null.
     */
    private val tagRecyclerAdapter by lazy {
        object : BaseRecyclerAdapter<RecommendKey>() {
            override val logTag = ""
            override val getLayout = R.layout.recyclerview_tag_fragment_search

            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                // A null entry in itemList skips binding, so the cell keeps whatever the recycled
                // holder last showed.
                val item = this.itemList[position] ?: return
                holder.itemView.findViewById<TextView>(R.id.text_recyclerview_tag).text = item.name
                holder.itemView.setOnClickListener {
                    EventLogger(this@SearchFragment.mContext).log("商品詳細_検索", hashMapOf("type" to "タップ"))
                    item.tagId ?: return@setOnClickListener
                    mainFragment?.showSmallCategoryProductsFragmentTag(item.tagId)
                }
            }
        }
    }

    /**
     * Both lists pair with topCategories by index, so each needs four entries in the same order.
     * For example, index 0 maps to category "23".
     */
    private val categoryImageList by lazy { listOf(category1Image, category2Image, category3Image, category4Image) }
    private val categoryTextList by lazy { listOf(category1TextView, category2TextView, category3TextView, category4TextView) }

    /**
     * The ids are plain strings. The names are translated when this list is first read.
     */
    internal val topCategories by lazy {
        listOf(
                SearchCategory("23", cTranslates.print("rnk_item_category_5")),
                SearchCategory("5", cTranslates.print("tab_cosmetics_perfume")),
                SearchCategory("2", cTranslates.print("tab_food")),
                SearchCategory("13", cTranslates.print("rnk_item_category_12")))
    }

    override fun getLayout() = R.layout.fragment_search

    /**
     * setupView attaches the tag adapter before getKeywords runs, so tags that arrive later appear
     * in a grid that is already bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventLogger(mContext).log("検索画面", hashMapOf("type" to "VIEW"))
        setListener()
        setupView()
        getKeywords()
    }


    private fun getKeywords() {
        val params = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "access_token" to Api.accessToken,
                "lang" to Api.getLocalLang(),
                "country" to "0"
        )
        // The map is turned into JSON text and sent as the request body.
        val jsonParams = JSONObject(params).toString()

        Api.getRecommendKeywords().httpPost()
                .jsonBody(jsonParams)
                .responseJson { _, _, result ->
                    if (!isAdded) return@responseJson
                    if (result is Result.Success) {
                        // The response must hold a "data" array. getString throws if an element
                        // has no "tag_id" or "name". Tags are added one at a time, in the order
                        // the server sends them.
                        val jsonArray = result.get().obj().getJSONArray("data")
                        for (index in 0 until jsonArray.length()) {
                            val data = jsonArray.getJSONObject(index)
                            val recommendKey = RecommendKey(data.getString("tag_id"), data.getString("name"))
                            tagRecyclerAdapter.add(recommendKey)
                        }
                    } else if (result is Result.Failure) {
                        // On failure the user sees a short toast and the error is logged. Nothing
                        // retries the request.
                        Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        showLog("error")
                        showLog(result.error)
                    }
                }
    }

    private fun setListener() {
        backButton.setOnClickListener { mainFragment?.onBackButtonClicked() }
        // Tapping an image or its label opens the same category. For example, index 2 opens
        // SearchCategory("2", the food label).
        categoryImageList.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { mainFragment?.showMiddleCategoryFragment(topCategories[index]) }
        }
        categoryTextList.forEachIndexed { index, textView ->
            textView.setOnClickListener { mainFragment?.showMiddleCategoryFragment(topCategories[index]) }
        }
        allCategoryLayout.setOnClickListener { mainFragment?.showLargeCategoryFragment() }
        // typing shows the suggestions of each page, a submitted query the tags found for it
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every change, including clearing the text, shows queryLayout again and forwards the
            // text. This also undoes a submit that had hidden queryLayout.
            override fun onQueryTextChange(newText: String?): Boolean {
                queryLayout.setVisible()
                childFragmentManager.fragments.filterIsInstance<SearchChildFragment>().forEach { it.onQueryTextChange(newText) }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null query becomes an empty string, so an empty submit still loads a result
                // fragment.
                onQuerySubmit(query ?: "")
                return true
            }
        })
    }

    /**
     * replace keeps at most one result fragment in the container. A new query drops the one before
     * it.
     */
    override fun onQuerySubmit(query: String) {
        queryLayout.setInvisible()
        resultContainer.setVisible()
        childFragmentManager.transact { replace(R.id.container_fragment_search, SearchTagFragment.newInstance(query)) }
    }

    override fun onQueryClicked(query: String) {
        // Passing true submits the query, so the listener's onQueryTextSubmit routes it through
        // onQuerySubmit.
        searchView.setQuery(query, true)
    }

    private fun setupView() {
        // Three rows that scroll sideways.
        tagRecyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL)
        tagRecyclerView.adapter = tagRecyclerAdapter
        categoryTextList.forEachIndexed { index, textView -> textView.text = topCategories[index].name }
        // The pager's pages are added to childFragmentManager, the same manager onQueryTextChange
        // searches for SearchChildFragment instances.
        queryPager.adapter = SearchFragmentPagerAdapter(childFragmentManager)
        // The tabs follow the pager's pages.
        queryTab.setupWithViewPager(queryPager)
    }
}
