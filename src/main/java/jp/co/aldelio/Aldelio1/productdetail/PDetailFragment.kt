/*
 * Shows one product's detail screen and lets the user toggle whether the product is on their want
 * list. onViewCreated runs setupView, which shows the progress bar and hides the content, then
 * wires the click listeners and starts fetchProductData. When the request succeeds, the JSON is
 * turned into a Product, setAdapters fills both pagers, and setData fills the header texts and
 * reveals the content. The product field is the shared state: the fetch creates it,
 * setCardWantState and showCompleteToast read it, and the like callbacks change its likeSw. Each
 * network callback checks isAdded before touching the views.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.oldmap.OldMapFragment
import org.json.JSONObject

class PDetailFragment : BaseFragment() {
    override val logTag: String = PDetailFragment::class.java.simpleName

    /**
     * Read lazily from the arguments bundle that newInstance fills; it is null if the fragment was
     * built without that key.
     */
    private val productId by lazy { arguments?.getString(PRODUCT_ID) }

    /**
     * Every view lookup below is lazy and uses view!!, so the first access must happen while the
     * fragment has a view, or it throws.
     */
    private val progressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_product_detail) }
    private val appBar by lazy { view!!.findViewById<AppBarLayout>(R.id.appbar_fragment_product_detail) }
    private val infoViewPager by lazy { view!!.findViewById<ViewPager>(R.id.pager_fragment_product_detail) }
    private val imageViewPager by lazy { view!!.findViewById<ViewPager>(R.id.pager_product_image_fragment_product_detail) }
    private val wantImageCard by lazy { view!!.findViewById<CardView>(R.id.card_want_fragment_product_detail) }
    private val tab by lazy { view!!.findViewById<TabLayout>(R.id.tab_fragment_fragment_product_detail) }
    private val imageWant by lazy { view!!.findViewById<ImageView>(R.id.image_want_fragment_product_detail) }
    private val backImage by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_product_detail) }

    private val wantText by lazy { view!!.findViewById<TextView>(R.id.text_want_fragment_product_detail) }
    private val rankText by lazy { view!!.findViewById<TextView>(R.id.text_rank_fragment_product_detail) }
    private val rateText by lazy { view!!.findViewById<TextView>(R.id.text_rating_fragment_product_detail) }
    private val makerText by lazy { view!!.findViewById<TextView>(R.id.text_maker_main_fragment_product_detail) }
    private val productNameText by lazy { view!!.findViewById<TextView>(R.id.text_product_main_fragment_product_detail) }
    private val productTitleText by lazy { view!!.findViewById<TextView>(R.id.text_product_sub_fragment_product_detail) }
    private val toolbarText by lazy { view!!.findViewById<TextView>(R.id.text_header_name_fragment_product_detail) }
    private val ratingBar by lazy { view!!.findViewById<RatingBar>(R.id.rating_bar_fragment_product_detail) }
    private val likeCountText by lazy { view!!.findViewById<TextView>(R.id.text_like_count_fragment_product_detail) }
    private val navigationButton by lazy { view!!.findViewById<Button>(R.id.button_navigate_fragment_product_detail) }

    /**
     * Null until fetchProductData succeeds; after a successful like POST, only likeSw changes
     * here, and the product is not fetched again.
     */
    private var product: Product? = null

    override fun getLayout() = R.layout.fragment_product_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setClickListener()
        // A null id becomes an empty string, which fetchProductData treats as nothing to load, so
        // the progress bar stays up.
        fetchProductData(productId ?: "", view)
    }

    private fun setupView() {
        progressBar.setVisible()
        appBar.setInvisible()
        infoViewPager.setInvisible()

        // アイテムスペースの指定
        imageViewPager.requestLayout()
        // The image pager spans the full screen width and a third of the height; for example,
        // 1080x1920 gives 1080x640.
        imageViewPager.layoutParams.width = screenWidth
        imageViewPager.layoutParams.height = screenHeight / 3
    }

    private fun setClickListener() {
        wantImageCard.setOnClickListener {
            onWantClick()
        }

        backImage.setOnClickListener {
            // Back is handed to the fragment tagged with MainFragment's simple class name; if that
            // fragment is missing or is not a MainContract.View, the tap does nothing.
            val fragment = (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
            fragment?.onBackButtonClicked()
        }

        navigationButton.setOnClickListener {
            showPopup()
        }
    }

    private fun showPopup() {
        val builder = AlertDialog.Builder(mContext)
        // The popup is inflated without a parent and placed in a dialog; its close button
        // dismisses that same dialog.
        val view = LayoutInflater.from(mContext).inflate(R.layout.popup_product_detail, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<ImageButton>(R.id.image_button_close_popup_product_detail)
                .setOnClickListener { dialog.dismiss() }
    }

    @SuppressLint("InflateParams")
    private fun showCompleteToast() {
        // The callback has already updated likeSw by now, so 1 means it was just added; 0, or a
        // null product, picks the removed message.
        val message = if (product?.likeSw == 1L) {
            getString(R.string.added_to_want_list)
        } else {
            getString(R.string.removed_from_want_list)
        }
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    private fun setCardWantState() {
        // State: not saved
        if (product?.likeSw != 1L) {
            // Any value other than 1, including a null product, gets the unsaved look; the saved
            // branch swaps the card and icon colors and changes the label.
            wantImageCard.setCardBackgroundColor(Color.rgb(255, 255, 255))
            imageWant.setColorFilter(Color.rgb(228, 0, 107))
            wantText.setTextColor(Color.rgb(228, 0, 107))
            wantText.text = "欲しい"
        }
        // State: saved
        else {
            wantImageCard.setCardBackgroundColor(Color.rgb(228, 0, 127))
            imageWant.setColorFilter(Color.rgb(255, 255, 255))
            wantText.setTextColor(Color.rgb(255, 255, 255))
            wantText.text = "保存済み"
        }
    }

    private fun onWantClick() {
        val url = Api.apiUrl + ":" + Api.apiPort + "/v2/customer/item/like"

        // like_sw is the requested new value: 0 becomes 1, while 1 or a missing product asks for
        // 0.
        val params = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "item_id" to productId,
                "like_sw" to (if (product?.likeSw == 0L) 1L else 0L)
        )

        val jsonText = JSONObject(params).toString()
        // Not liked -> puts on
        if (product?.likeSw == 0L) {
            url.httpPost().jsonBody(jsonText).responseJson { _, _, result2 ->
                if (!isAdded) {
                    return@responseJson
                }
                when (result2) {
                    is Result.Success -> {
                        product?.likeSw = 1L
                        setCardWantState()
                        showCompleteToast()
                        // Tells OldMapFragment that its want list is out of date, since an item
                        // was just added.
                        OldMapFragment.shouldWantListUpdate = true
                    }
                    is Result.Failure -> showLog("failed to post like1")
                }
            }
        } else {
            url.httpPost().jsonBody(jsonText).responseJson { _, _, result2 ->
                if (!isAdded) {
                    return@responseJson
                }
                when (result2) {
                    is Result.Success -> {
                        product?.likeSw = 0L
                        setCardWantState()
                        showCompleteToast()
                    }
                    is Result.Failure -> showLog("failed to post like2")
                }
            }
        }
    }

    private fun fetchProductData(productId: String, view: View) {
        // An empty id skips the request entirely, leaving the screen in its loading state.
        if (productId.isEmpty()) {
            return
        }
        val url = Api.getProductDetailUrl(productId, "0")
        url.httpGet().responseJson { request, response, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    // The top-level response object is converted; toProductObject returns null
                    // when there is no "item" object, and both later steps still run with that
                    // null.
                    val jsonObj = result.value.obj()
                    showLog(jsonObj.toString())
                    product = jsonObj.toProductObject()
                    // The adapters are set before setData, so the pagers already have content when
                    // setData makes them visible.
                    setAdapters(product)
                    setData(product)
                }
                is Result.Failure -> showLog("failed to fetch data $request, $response, $result")
            }
        }
    }

    private fun fetchColumn(productId: String) {
        // The query string is built by concatenation from Api values and the raw item id; on
        // success the response is only parsed into an object, and on failure it is logged.
        val url = Api.apiUrl + ":" + Api.apiPort + "/v2/customer/column/item/get?auth=" + Api.auth + "&user_id=" + Api.userId + "&lang=" + Api.getLocalLang() + "&item_id=" + productId
        url.httpGet().responseJson { request, response, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    val jsonObj = result.value.obj()
                }
                is Result.Failure -> showLog("failed to fetch data $request, $response, $result")
            }
        }
    }

    private fun setData(product: Product?) {
        // Repeats the attachment check, because this method reads views through the lazy view!!
        // lookups.
        if (!isAdded) {
            return
        }

        setCardWantState()

        // Main Header
        makerText.text = product?.maker
        productNameText.text = product?.name
        productTitleText.text = product?.title
        toolbarText.text = product?.name

        // Rating
        ratingBar.rating = (product?.starAvg ?: 0.0).toFloat()
        likeCountText.text = product?.likeCount?.toString()
        // For example, starAvg 4.2 and reviewCount 15 give "4.2 (15)".
        rateText.text = "${product?.starAvg} (${product?.reviewCount})"
        // The rank is colored through an HTML font tag and followed by the total; for example,
        // ranking "3" and count 120 show "3 / 120" with the 3 colored.
        rankText.text = Html.fromHtml("<font color=\"#00AFEC\">${product?.ranking}</font> / ${product?.count}")

        // Update View
        progressBar.setInvisible()
        appBar.setVisible()
        infoViewPager.setVisible()
    }

    private fun setAdapters(product: Product?) {
        if (!isAdded) {
            return
        }

        val images = product?.imageUrlList
        // Both pagers use childFragmentManager because their pages live inside this fragment; the
        // image list may be null.
        imageViewPager.adapter = PDetailImagePagerAdapter(childFragmentManager, images)

        infoViewPager.adapter = PDetailContentAdapter(childFragmentManager, product)
        // Links the tabs to the info pager, so the tabs follow its pages.
        tab.setupWithViewPager(infoViewPager)
    }

    /**
     * Builds a Product from the item object with Gson, then adds what Gson does not map: ranking
     * and count from the sibling "ranking" object, and image URLs from item.images[].url.
     */
    private fun JSONObject.toProductObject(): Product?{
        val json = this

        val itemObject = json["item"] as? JSONObject ?: return null
        val rankingObject = json["ranking"] as JSONObject
        val parser = JsonParser()
        // Gson cannot read org.json objects, so the item is re-parsed from its text into a Gson
        // tree.
        val element = parser.parse(itemObject.toString())
        val gson = Gson()
        val product: Product? = gson.fromJson<Product>(element, Product::class.java)

        // Rankingをセット
        product?.ranking = rankingObject.getString("ranking")
        product?.count = rankingObject.getLong("count")

        // Main Image urlを追加
        val arrayLength = itemObject.getJSONArray("images").length()
        // Each entry's url is added in array order after whatever Gson already put in the list;
        // for example, two images add two URLs. If the list is null, the safe call skips the adds.
        for (i in 0 until arrayLength) {
            val element = itemObject.getJSONArray("images")[i] as JSONObject
            val url = element["url"].toString()
            product?.imageUrlList?.add(url)
        }

        return product
    }

    companion object {

        private const val PRODUCT_ID = "productId"

        /**
         * The id is stored in arguments rather than a field so that it survives when the system
         * recreates the fragment.
         */
        fun newInstance(productId: String): PDetailFragment {
            val fragment = PDetailFragment()
            val args = Bundle()
            args.putString(PRODUCT_ID, productId)
            fragment.arguments = args
            return fragment
        }
    }
}
