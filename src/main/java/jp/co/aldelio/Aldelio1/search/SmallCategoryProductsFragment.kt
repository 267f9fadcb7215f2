/*
 * Shows a list of products found either under a search category at a given level or under an item
 * tag, depending on which factory built the fragment. Each factory writes its inputs into the
 * arguments bundle, and lazy properties read them back. When the view is created, the progress bar
 * is shown, the back button is wired, one HTTP request is sent and the adapter is attached to the
 * list. The response callback turns each JSON item into a CategoryProduct, appends it to the
 * shared adapter and hides the progress bar; on failure it shows a toast and logs the error
 * instead.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.CategoryProduct
import jp.co.aldelio.Aldelio1.common.model.SearchCategory
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class SmallCategoryProductsFragment : BaseFragment() {

    override val logTag = SmallCategoryProductsFragment::class.java.simpleName

    /**
     * Each view lookup is lazy and uses view!!, so it must first be read after the fragment has
     * its view, as onViewCreated does; an earlier read would throw.
     */
    private val toolbarTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_toolbar_fragment_small_category_products) }
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_small_category_products) }
    private val progress: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_small_category_products) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_small_category_products) }
    /**
     * Built once on first use and shared by setupView and both fetch callbacks, so rows added by a
     * callback land in the same adapter the list shows.
     */
    private val recyclerAdapter by lazy {

        object : BaseRecyclerAdapter<CategoryProduct>() {
            override val getLayout = R.layout.recyclerview_small_category_products
            override val logTag = ""

            /**
             * Every field read here tolerates a null product or a missing or unparsable value,
             * falling back to an empty string or zero.
             */
            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                holder.itemView.run {
                    val product = itemList[position]
                    // A product without an image URL gets a fixed default thumbnail instead.
                    if (product?.itemImage != null) {
                        findViewById<ImageView>(R.id.image_item_recyclerview_small_category_products).load(mContext, product?.itemImage)
                    } else {
                        findViewById<ImageView>(R.id.image_item_recyclerview_small_category_products).load(mContext, "https://api.shop-app.example/assets/img/item_thumb_default.png?1569572692")
                    }
                    // Html.fromHtml decodes entities and markup, and toString drops the styling,
                    // so name and title appear as plain text.
                    findViewById<TextView>(R.id.text_item_recyclerview_small_category_products).text = Html.fromHtml(product?.name ?: "").toString()
                    findViewById<TextView>(R.id.text_item_caption_recyclerview_small_category_products).text = Html.fromHtml(product?.title ?: "").toString()
                    // The like count arrives as a string: "12" shows "12", while null or "abc"
                    // shows "0".
                    findViewById<TextView>(R.id.text_like_count_recyclerview_small_category_products).text = (product?.likeCount?.toIntOrNull() ?: 0).toString()
                    findViewById<RatingBar>(R.id.rating_bar_recyclerview_small_category_products).rating = product?.starAvg?.toFloatOrNull() ?: 0F
                    // The star average is shown again as text with the count in parentheses, e.g.
                    // starAvg "4.5" and startQty "8" give "4.5 (8)"; a null product gives "0.0
                    // (0)".
                    val rating = "${product?.starAvg?.toFloatOrNull() ?: 0F} (${product?.startQty?.toIntOrNull() ?: 0})"
                    findViewById<TextView>(R.id.text_rating_recyclerview_small_category_products).text = rating

                    // Opens product detail for this row's id, or an empty id if the product is
                    // null, marked as a search action.
                    setOnClickListener {
                        mainFragment?.showProductDetailFragment(product?.id ?: "", ActionType.SEARCH.toString())
                    }
                }
            }
        }
    }

    /**
     * The keys must match those the factories write; as? turns a missing or wrong-typed entry into
     * null instead of throwing.
     */
    private val category by lazy { arguments?.getSerializable("category") as? SearchCategory }
    private val level by lazy { arguments?.getSerializable("level") as? Int }
    private val itemtag by lazy { arguments?.getSerializable("itemtag") as? String }
    private val nextId = "0"

    companion object {
        /**
         * Category mode: the tag is stored as null, and that null is what makes fetchItems take
         * the category request.
         */
        fun newInstanceCategory(category: SearchCategory?, level: Int): SmallCategoryProductsFragment {
            val fragment = SmallCategoryProductsFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", category)
            bundle.putSerializable("level", level)
            bundle.putSerializable("itemtag", null)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Tag mode: a non-null tag selects the tag request, and category stays null.
         */
        fun newInstanceTag(itemtag: String): SmallCategoryProductsFragment {
            val fragment = SmallCategoryProductsFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", null)
            bundle.putSerializable("level", null)
            bundle.putSerializable("itemtag", itemtag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout() = R.layout.fragment_small_category_products

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shown before the request starts; every branch of the fetch callbacks hides it again.
        progress.setVisible()
        setListener()
        fetchItems()
        setupView()
    }

    private fun setupView() {
        val toolbarTitle =  "「${category?.name}」${cTranslates.print("search_result_trend_for_1")}"
        // In tag mode category is null, so the toolbar text is set to null and shows nothing.
        toolbarTextView.text = category?.name

        recyclerView.adapter = recyclerAdapter
    }

    private fun fetchItems() {
        // The tag alone decides the mode, so a fragment built by newInstanceCategory always takes
        // the category request.
        if (itemtag == null ) {
            fetchItemsCategory()
        } else {
            fetchItemsTag()
        }

    }

    private fun fetchItemsCategory() {
        // Sends the category id and level given to newInstanceCategory along with the stored auth
        // and user id.
        val searchItemsParameter = listOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "category_id" to category?.id,
                "lang" to Api.getLocalLang(),
                "level" to level
        )

        Api.getSearchItems().httpGet(searchItemsParameter).responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    // The response must hold an "items" array; org.json throws if the key is
                    // missing or not an array.
                    val itemsArray = result.value.obj().getJSONArray("items")
                    if (itemsArray.length() == 0) {
                        progress.setInvisible()
                    }
                    for (i in 0 until itemsArray.length()) {
                        val itemObj = itemsArray.getJSONObject(i)
                        // Items are converted and appended in response order, so the list keeps
                        // the server's order.
                        val product = Utils.Object.toClassObject(itemObj, CategoryProduct::class)
                        recyclerAdapter.add(product)
                    }
                    // Runs after every successful response, including an empty one where the bar
                    // was already hidden above.
                    progress.setInvisible()
                }
                is Result.Failure -> {
                    // On failure the list stays empty, a translated message is shown and the error
                    // is logged.
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("error")
                    showLog(result.error)
                    progress.setInvisible()
                }
            }
        }
    }

    private fun fetchItemsTag() {

        // Unlike the category request, this one also sends the stored country and a nextId that is
        // always "0".
        val searchItemsParameter = listOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "tag_id" to itemtag,
                "lang" to Api.lang,
                "country" to aldelioStorage.getValueString("question_country"),
                "nextId" to nextId
        )
        Api.getTagItems().httpGet(searchItemsParameter).responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    val itemsArray = result.value.obj().getJSONArray("items")
                    if (itemsArray.length() == 0) {
                        progress.setInvisible()
                    }
                    for (i in 0 until itemsArray.length()) {
                        val itemObj = itemsArray.getJSONObject(i)
                        // Built positionally from these keys, so the order must match
                        // CategoryProduct's constructor; getString throws if any key is absent.
                        val product =  CategoryProduct(
                                itemObj.getString("item_id"),
                                itemObj.getString("title"),
                                itemObj.getString("name"),
                                itemObj.getString("thumbnail_url"),
                                itemObj.getString("like_count"),
                                itemObj.getString("star_avg"),
                                itemObj.getString("review_count"))
                        recyclerAdapter.add(product)
                    }
                    progress.setInvisible()
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showLog("error")
                    showLog(result.error)
                    progress.setInvisible()
                }
            }
        }
    }


    private fun setListener() {
        // The back button leaves navigation to mainFragment, and does nothing if it is null.
        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }
}
