/*
 * Shows the detail screen of one shared-purchase listing and sends the user's actions on it to the
 * server over HTTP with Fuel. onViewCreated wires every click handler first and then calls
 * fetchData, which sends three independent requests: the listing detail, the user's liked lists
 * and the reviews. The detail response goes to PSDetailFragmentFetchData, which gets this fragment
 * and so can reach its internal members, such as setupImagePager, setupRecyclerView, items,
 * productPrice, timer and the bottom buttons. Other state changes with user input: isLike with
 * each like tap, purchaseCount with the plus and minus buttons, and isOrginalProduct and itemID
 * with each pager scroll. The detail link reads the last two.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rd.PageIndicatorView
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.AldelioShareItemDetail
import jp.co.aldelio.Aldelio1.common.model.ShareItemReviews
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailImageFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Create it through newInstance so that the arguments read by shareitemListId and action exist.
 */
class PSDetailFragment : BaseFragment() {
    override val logTag: String = PSDetailFragment::class.java.simpleName

    /**
     * Each view lookup is lazy and calls requireView, so it is valid only once the view exists;
     * touching it earlier throws IllegalStateException.
     */
    private val itemInfoRecyclerView: RecyclerView by lazy { requireView().findViewById<RecyclerView>(R.id.recycler_item_info) }
    private val itemInfoAdapter: ItemInfoAdapter by lazy { ItemInfoAdapter(mContext) }

    private val backButton: ImageButton by lazy { requireView().findViewById<ImageButton>(R.id.image_button_back_aldelio_share_detail) }
    private val shareFacebookButton: FloatingActionButton by lazy { requireView().findViewById<FloatingActionButton>(R.id.button_share_aldelio_share_detail) }
    private val commentButton: Button by lazy { requireView().findViewById<Button>(R.id.button_comment_aldelio_share_detail) }
    private val likeButton: FloatingActionButton by lazy { requireView().findViewById<FloatingActionButton>(R.id.button_like_aldelio_share_detail) }

    internal val timerText: TextView by lazy { requireView().findViewById<TextView>(R.id.text_timer_aldelio_share_detail) }
    private val detailText: TextView by lazy { requireView().findViewById<TextView>(R.id.text_see_detail_aldelio_share_detail) }
    /**
     * Becomes true when the liked-list response contains this listing's id, and flips after every
     * tap on the like button.
     */
    private var isLike: Boolean = false
    /**
     * These two stay false and null until the pager reports its first scroll, because only
     * onPageScrolled sets them.
     */
    private var isOrginalProduct = false
    private var itemID: String? = null
    /**
     * Each call installs a new adapter whose pages are child fragments of this fragment.
     */
    internal fun setupImagePager(imageList: List<String>) {

        imagePager.adapter = ProductDetailImageFragment.ImagePagerAdapter(imageList, childFragmentManager)

    }
    private val imagePager: ViewPager by lazy { requireView().findViewById<ViewPager>(R.id.pager_image_aldelio_share_detail) }
    private val pageIndicator: PageIndicatorView by lazy { requireView().findViewById<PageIndicatorView>(R.id.page_indicator_aldelio_share_detail) }

    private val plusButton: Button by lazy { requireView().findViewById<Button>(R.id.button_plus_aldelio_share_detail) }
    private val minusButton: Button by lazy { requireView().findViewById<Button>(R.id.button_minus_aldelio_share_detail) }
    private val purchaseCountText: TextView by lazy { requireView().findViewById<TextView>(R.id.text_count_aldelio_share_detail) }
    internal val sumPriceText: TextView by lazy { requireView().findViewById<TextView>(R.id.text_sum_aldelio_share_detail) }
    private val requestButton: Button by lazy { requireView().findViewById<Button>(R.id.button_request_aldelio_share_detail) }

    /**
     * The plus and minus handlers keep this between 1 and 10.
     */
    private var purchaseCount: Int = 1
    /**
     * Multiplied by purchaseCount in updateRequestView; until something sets it, the total simply
     * equals the count.
     */
    internal var productPrice: Float = 1.0f
    private val priceUnit: String = "NT$"

    /**
     * Pink and white swap places between the button's background tint and its icon filter to show
     * liked versus not liked.
     */
    private val colorPink = Color.parseColor("#e4007f")
    private val colorWhite = Color.parseColor("#FFFFFF")

    internal var canResale: Boolean = false
    // The deadline's countdown, which ends with the fragment.
    internal var timer: android.os.CountDownTimer? = null
    internal var shareItemList: AldelioShareItemDetail? = null
    internal var items: JSONArray? = null

    /**
     * The pattern has no year or month field, only day of month and time.
     */
    internal val dataFormat = SimpleDateFormat("dd HH:mm:ss", Locale.JAPAN)

    /**
     * Null if the fragment was created without arguments; onViewCreated then passes an empty id
     * and nothing is fetched.
     */
    internal val shareitemListId: String? by lazy { arguments?.getString("shareitemListId") }
    private val action: String? by lazy { arguments?.getString("action") }
    private val reviewsAdapter: ShareDetailReviewsRecyclerAdapter by lazy(PSDetailFragmentReviewsAdapterFactory)
    private val reviewsRecyclerView: RecyclerView by lazy { requireView().findViewById<RecyclerView>(R.id.recycle_aldelio_share_comment) }

    internal val bottomLayout1: View by lazy { requireView().findViewById<View>(R.id.layout_aldelio_share_bottom_buttons) }
    internal val bottomLayout2: View by lazy { requireView().findViewById<View>(R.id.layout_aldelio_share_not_have_request_onsale_buttons) }
    internal val bottomButtonFinishedSale: Button by lazy { requireView().findViewById<Button>(R.id.button_sell_finish_aldelio_share_detail) }
    internal val bottomButtonCancelSale: Button by lazy { requireView().findViewById<Button>(R.id.button_cancel_aldelio_share_detail) }
    internal val bottomButtonOpenForResale: Button by lazy { requireView().findViewById<Button>(R.id.button_open_for_resales_aldelio_share_detail) }
    internal val bottomButtonCloseSale: Button by lazy { requireView().findViewById<Button>(R.id.button_close_a_sales_aldelio_share_detail) }

    override fun getLayout() = R.layout.fragment_aldelio_share_detail

    /**
     * Listeners are attached before fetching, so buttons respond even while the requests are still
     * pending.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListener()

        // If no action was given, "31" is sent as the action.
        fetchData(shareitemListId ?: "", action ?: "31")

        pageIndicator.setRadius(12f)
        // onPageScrolled fires many times during a drag and reports the page at the left edge of
        // the view, so itemID follows that page.
        imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The non-null assertion throws if the pager scrolls before items is set. Entries
                // are read at the pager position, so items must be in the same order as the
                // images.
                val items = this@PSDetailFragment.items!!
                // An entry with an original_item key is an original product and uses
                // original_item_id; any other entry uses item_id. For example, {"item_id": 7}
                // gives itemID "7" with isOrginalProduct false.
                if (items.getJSONObject(position).has("original_item")) {
                    isOrginalProduct = true
                    itemID = items.getJSONObject(position).get("original_item_id").toString()
                } else {
                    isOrginalProduct = false
                    itemID = items.getJSONObject(position).get("item_id").toString()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {}
        })
    }

    /**
     * Cancelling stops the countdown's callbacks once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Forwards both timer callbacks to an OnTickCallback, so callers supply behavior without
     * subclassing. Its name hides android.os.CountDownTimer in this file, which is why the timer
     * field spells out the full type.
     */
    class CountDownTimer(
        private val future: Long,
        private val interval: Long,
        private val callBack: OnTickCallback
    ) : android.os.CountDownTimer(future, interval) {

        override fun onFinish() {
            callBack.onFinish()
        }

        override fun onTick(millisUntilFinished: Long) {
            callBack.onTick(millisUntilFinished)
        }

        interface OnTickCallback {
            fun onFinish()
            fun onTick(millisUntilFinished: Long)
        }
    }

    companion object {
        fun newInstance(shareitemListId: String, action: String): PSDetailFragment {
            val fragment = PSDetailFragment()
            val bundle = Bundle()
            bundle.putString("shareitemListId", shareitemListId)
            bundle.putString("action", action)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each response handler returns early when the fragment is no longer added, so late responses
     * never touch views of a detached fragment.
     */
    private fun fetchData(shareitemListId: String, action: String) {
        if (shareitemListId.isEmpty()) return
        if (action.isEmpty()) return

        // The handling of the detail response lives in PSDetailFragmentFetchData, which receives
        // this fragment.
        Api.getShareProductDetail(shareitemListId, action).httpGet().responseJson(PSDetailFragmentFetchData(this))

        // This handler can only set isLike to true and paint the button as liked; if the listing
        // is absent, the white default stays.
        Api.getLikedShareProductItem().httpGet().responseJson { req, res, result ->

            if (!isAdded) return@responseJson

            if (result is Result.Success) {
                val jsonObject = result.value.obj()
                // A missing key or an empty array leaves the like state unchanged.
                if (!jsonObject.has("sharelists")) return@responseJson
                val sharelistsArray = jsonObject.getJSONArray("sharelists")
                if (sharelistsArray == null || sharelistsArray.length() <= 0) {
                    return@responseJson
                }

                for (i in 0 until sharelistsArray.length()) {
                    // Ids are compared as strings, so a numeric id 42 in the JSON matches the
                    // argument "42".
                    if (sharelistsArray.getJSONObject(i).get("id").toString() == shareitemListId) {
                        isLike = true
                        likeButton.backgroundTintList = ColorStateList.valueOf(if (isLike) colorPink else colorWhite)
                        likeButton.setColorFilter(if (isLike) colorWhite else colorPink)
                    }
                }
            } else if (result is Result.Failure) {
                showLog("failed to fetch data ${req}, ${res}, ${result}")
            }
        }

        // onViewCreated calls fetchData once per view, so only one item decoration is added to
        // each view.
        reviewsRecyclerView.adapter = reviewsAdapter
        reviewsRecyclerView.addItemDecoration(LinearItemDecoration(scale, 16))

        Api.getShareProductReview(shareitemListId).httpGet().responseJson { req, res, result ->
            if (!isAdded) return@responseJson

            if (result is Result.Success) {
                val json = result.value.obj()
                // org.json's getJSONArray throws a JSONException if the messages key is missing.
                val array = json.getJSONArray("messages")!!
                if (array.length() <= 0) return@responseJson

                for (i in 0 until array.length()) {
                    // Each message object becomes a ShareItemReviews and is appended to the
                    // adapter in server order.
                    val reviews = Utils.Object.toClassObject(
                        array.getJSONObject(i),
                        ShareItemReviews::class
                    ) as ShareItemReviews
                    reviewsAdapter.add(reviews)
                }
            } else if (result is Result.Failure) {
                showLog("failed to fetch data ${req}, ${res}, ${result}")
            }
        }
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mActivity.finish()
        }
        commentButton.setOnClickListener {
            showCommentPopup()
        }
        likeButton.setOnClickListener {
            setLikeButtonState()
        }
        plusButton.setOnClickListener {
            // With a count of 10, the guard returns, so the count never goes above 10.
            if (purchaseCount > 9) return@setOnClickListener
            purchaseCount++
            updateRequestView()
        }
        minusButton.setOnClickListener {
            // With a count of 1, the guard returns, so the count never drops below 1.
            if (purchaseCount < 2) return@setOnClickListener
            purchaseCount--
            updateRequestView()
        }

        // Which target opens depends on the page last reported by onPageScrolled.
        detailText.setOnClickListener {
            if(isOrginalProduct){
                (mActivity as PSDetailActivity).showOriginalProductFragment(itemID)
            }else {
                // a catalog product opens as its item link does, on the main screen
                startActivity(Intent(mContext, MainActivity::class.java).setData(Uri.parse("aldelio://aldelio.mobile/items/$itemID")))
            }
        }

        requestButton.setOnClickListener {
            (mActivity as PSDetailActivity).showPSRequestDetailFragment()
        }
        // These listener objects receive the fragment so they can use its internal views and
        // shareitemListId.
        bottomButtonCloseSale.setOnClickListener(PSDetailFragmentUpdateSalesCloseListener(this))
        bottomButtonCancelSale.setOnClickListener(SalesCancelClickListener(this))
        bottomButtonOpenForResale.setOnClickListener(PSDetailFragmentOpenForResaleClickListener(this))

        // The shared link is built from the listing id and the current language from
        // Api.getLocalLang.
        shareFacebookButton.setOnClickListener {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(
                    "https://shop-share.example/mobile/shareitems/" + shareitemListId + "/" + Api.getLocalLang())).build()

            val shareDialog = ShareDialog(this)
            shareDialog.show(content)
        }
    }

    /**
     * For example, productPrice 120.5 and count 3 show "NT$361.5". Float.toString keeps a trailing
     * ".0", so 100.0 times 3 shows "NT$300.0".
     */
    private fun updateRequestView() {
        purchaseCountText.text = this.purchaseCount.toString()
        sumPriceText.text = this.priceUnit + (this.productPrice * this.purchaseCount).toString()
    }

    /**
     * The colors change at once from the current isLike, before the server answers. The detach
     * flag equals isLike, so tapping a liked listing sends detach true to remove the like.
     */
    private fun setLikeButtonState() {
        likeButton.backgroundTintList = ColorStateList.valueOf(if (isLike) colorWhite else colorPink)
        likeButton.setColorFilter(if (isLike) colorPink else colorWhite)

        val para = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "detach" to isLike,
            "shareitemlist_id" to shareitemListId
        )
        Api.getAldelioShareLikeUrl().httpPost().body(JSONObject(para).toString()).responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            if (result is Result.Success) {
                showLog("Like Success")
            } else if (result is Result.Failure) {
                // A failed request is only logged; the button keeps its new colors and isLike
                // stays flipped.
                showLog("Like Fail")
                showLog(result.error)
            }

        }
        // The flip happens as soon as the request is queued, so two quick taps send attach and
        // then detach without waiting for either reply.
        isLike = !isLike
    }

    /**
     * InflateParams is suppressed because the dialog layout is inflated without a parent and the
     * dialog supplies its own.
     */
    @SuppressLint("InflateParams")
    private fun showCommentPopup() {
        val builder = AlertDialog.Builder(mContext)

        val dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.popup_comment_ps_detail, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.show()

        val commentText = dialogView.findViewById<EditText>(R.id.edit_comment_popup_ps_comment)
        val cancelButton = dialogView.findViewById<Button>(R.id.button_cancel_popup_ps_comment)
        val sendButton = dialogView.findViewById<Button>(R.id.button_send_popup_ps_comment)

        // Cancel only dismisses the dialog; sending goes through CommentPostClickListener, which
        // gets the fragment and the text field.
        cancelButton.setOnClickListener(CommentPopupDismissListener(alertDialog))
        sendButton.setOnClickListener(CommentPostClickListener(this, commentText))
    }

    /**
     * Missing values fall back to price 0, fee 0 and unit "jpy". Both amounts pass through
     * Utils.Money.parseJpyMoney with that unit before "NT$" is added in front.
     */
    internal fun setupRecyclerView(shareitemList: AldelioShareItemDetail?) {
        itemInfoRecyclerView.adapter = itemInfoAdapter

        val price = shareitemList?.price?.toFloat() ?: 0.0f
        val unit = shareitemList?.unit ?: "jpy"
        val repairPrice = Utils.Money.parseJpyMoney(price, unit)

        val fee = shareitemList?.fee?.toFloat() ?: 0.0f
        val repairFee = Utils.Money.parseJpyMoney(fee, unit)

        // Keeps the text before the first space, so a date-time value keeps only its date part; a
        // missing value gives an empty row.
        val shipmentDate = shareitemList?.shipmentDate?.split(" ")?.get(0) ?: ""

        // Only a deliveryMethod that parses to 0 picks the first label; any other number, or a
        // null value, picks the second. toInt throws if the value is not numeric.
        val deliverMethod = if (shareitemList?.deliveryMethod?.toInt() == 0) {
            "ハンドキャリー(国内発送)"
        } else {
            "国際郵便"
        }


        // Every listing shows the same fixed delivery area.
        val availableCountry = "台湾"

        val list = listOf(
            ItemInfo("商品価格", "NT$" + repairPrice),
            ItemInfo("送料", "NT$" + repairFee),
            ItemInfo("配送予定日", shipmentDate),
            ItemInfo("配送方法", deliverMethod),
            ItemInfo("配送可能エリア", availableCountry)
        )
        // The rows appear in the order listed: price, shipping fee, shipment date, delivery method
        // and area.
        itemInfoAdapter.addAll(list)
    }

    data class ItemInfo(
        val title: String,
        val detail: String
    )

    /**
     * Binds each ItemInfo's title and detail into one row of R.layout.recyclerview_item_info; a
     * null entry leaves both texts empty.
     */
    private class ItemInfoAdapter(private val context: Context) : BaseRecyclerAdapter<ItemInfo>() {
        override val logTag: String = ItemInfoAdapter::class.java.simpleName
        override val getLayout: Int = R.layout.recyclerview_item_info

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = itemList[position]
            holder.itemView.run {
                findViewById<TextView>(R.id.text_title_item_info).text = item?.title
                findViewById<TextView>(R.id.text_detail_item_info).text = item?.detail
            }
        }
    }
}
