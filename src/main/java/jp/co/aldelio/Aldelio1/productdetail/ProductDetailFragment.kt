/*
 * Shows the detail page for a product id passed in the fragment arguments. onViewCreated sizes the
 * image area, wires the back button and fetches the product JSON, which toProductObject turns into
 * a Product. When a product comes back, bindFragments fills the header, commits
 * BindFragmentsTransaction and loads up to ten related articles, while sendLog posts an item log,
 * with the last known location when fine-location permission is granted. When the response has no
 * item object, notFound looks up the country and shows either showTabinakaView for "JP" or
 * showTabimaeView, which loads a how-to video plus up to ten ranking items and ten recent
 * articles. Every network callback returns early once the fragment is no longer added, and
 * closeFragment hands back navigation to MainFragment.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.Column
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.model.DateTime
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.request.ColumnItemGet
import jp.co.aldelio.Aldelio1.common.request.ItemLogLatlng
import jp.co.aldelio.Aldelio1.common.utils.CurrentLocation
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.column.ColumnChildItemDecoration
import jp.co.aldelio.Aldelio1.home.column.ColumnChildRecyclerAdapter
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * Each view field is a lazy lookup through view!!, so none may be touched before the fragment's
 * view exists; that is why all setup starts in onViewCreated.
 */
class ProductDetailFragment : BaseFragment() {

    companion object {
        /**
         * Both values are stored as strings in the arguments and read back lazily by productId and
         * actionType; an absent productId later makes fetchProductData return before any request.
         */
        fun newInstance(productId: String, actionType: String): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            val bundle = Bundle()
            bundle.putString("productId", productId)
            bundle.putString("actionType", actionType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout() = R.layout.fragment_product

    override val logTag: String = ProductDetailFragment::class.java.simpleName

    /**
     * Stays null until the detail request succeeds, and remains null when the response has no item
     * object, which is what sends the flow to notFound.
     */
    private var product: Product? = null

    private val pageFoundProduct: NestedScrollView by lazy { view!!.findViewById<NestedScrollView>(R.id.bottom_sheet_product) }
    private val pageNotFoundProduct: NestedScrollView by lazy { view!!.findViewById<NestedScrollView>(R.id.bottom_notfound_product) }
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_product) }
    private val productId by lazy { arguments?.getString("productId") }
    private val actionType by lazy { arguments?.getString("actionType") }
    private val container1: FrameLayout by lazy { view!!.findViewById<FrameLayout>(R.id.container_for_images) }
    private val toolbarText: TextView by lazy { view!!.findViewById<TextView>(R.id.text_header_name_fragment_product) }
    private val progressBar: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_product) }
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Created on first use in notFound, where its getLatLong supplies the coordinates for the
     * country lookup.
     */
    private val location by lazy { CurrentLocation(mContext, mActivity as AppCompatActivity) }
    private val inJapanText: TextView by lazy { view!!.findViewById<TextView>(R.id.text_in_japan) }
    internal val whiteView: View by lazy { view!!.findViewById<View>(R.id.white_view) }
    private val buttonNotfoundRandomProduct: Button by lazy { view!!.findViewById<Button>(R.id.button_sample_product) }
    private val videoNotFoundHowTo: VideoView by lazy { view!!.findViewById<VideoView>(R.id.video_notfound_product_howto) }
    private val recyclerRankingView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_ranking_child) }
    /**
     * The adapters are built lazily with mContext!!, so the fragment must still be attached when a
     * callback first touches them.
     */
    private val rankingAdapter: RecommendItemRecyclerViewAdapter by lazy { RecommendItemRecyclerViewAdapter(mContext!!) }
    /**
     * Filled with every ranking group from the ranking response; only the group whose ranking_id
     * is "1" is shown afterwards.
     */
    private val rankingArrayList = ArrayList<JSONObject>()
    private val recyclerColumnView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_column_child) }
    private val recyclerRelatedColumnView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_related_column_child) }
    private val columnAdapter: RecommendColumnRecyclerViewAdapter by lazy { RecommendColumnRecyclerViewAdapter(mContext!!) }
    /**
     * Adapter for related articles on the found-product page; bindFragments sets it to landscape
     * with no header before adding items.
     */
    private val columnAdapter2: ColumnChildRecyclerAdapter by lazy { ColumnChildRecyclerAdapter(mContext!!) }
    private val notFoundTabinakaView: ConstraintLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.not_found_nabinaka) }
    private val registrationRequestButton: Button by lazy { view!!.findViewById<Button>(R.id.request_button_not_found) }
    private val registrationCancelButton: Button by lazy { view!!.findViewById<Button>(R.id.cancel_button_not_found) }
    /**
     * Assigned each time the date popup opens, before it is shown; reading it before the first
     * popup throws UninitializedPropertyAccessException because it is lateinit.
     */
    internal lateinit var dialog: AlertDialog
    private val selectDateView: LinearLayout by lazy { view!!.findViewById<LinearLayout>(R.id.layout_select_date) }
    private val selectDateTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.text_select_date) }

    /**
     * The progress bar is shown first and hidden later by bindFragments, showTabinakaView or
     * showTabimaeView; a missing actionType defaults to "0".
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.setVisible()
        init()
        this.aldelioStorage.getValueInt("scan_count")
        setListener()
        fetchProductData(this.productId ?: "", this.actionType ?: "0")
    }

    /**
     * Stops the how-to video while the fragment is hidden and restarts it when the fragment is
     * shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            videoNotFoundHowTo.stopPlayback()
        } else {
            videoNotFoundHowTo.start()
        }
    }

    /**
     * Makes the image container as wide as the screen and a third as tall; on a 1080×1920 screen
     * that gives 1080×640.
     */
    private fun init() {
        container1.requestLayout()
        container1.layoutParams.width = screenWidth
        container1.layoutParams.height = (screenHeight / 3)

    }

    private fun setListener() {
        this.backButton.setOnClickListener { this.closeFragment() }
    }

    /**
     * On success the JSON is converted; a product leads to binding and logging, and a null product
     * leads to notFound. On failure a translated error toast is shown and the fragment closes.
     */
    private fun fetchProductData(productId: String, actionType: String) {
        if (productId.isEmpty()) {
            return
        }

        val url = Api.getProductDetailUrl(productId, actionType)
        url.httpGet().responseJson { request, response, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    val responseObject = result.value.obj()
                    product = responseObject.toProductObject()
                    product?.let {
                        this.bindFragments(it)
                        this.sendLog(it, actionType)
                    }
                    // Reached when toProductObject finds no item object, or when Gson yields null
                    // for it.
                    if (product == null) {
                        this.notFound(productId)
                    }
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    this.closeFragment()
                    showLog("failed to fetch data $request, $response, $result")
                }
            }
        }
    }

    /**
     * The item object goes through Gson, then rank, images, price and lottery fields are copied
     * from the surrounding objects. A missing item returns null, while a missing ranking key makes
     * get throw a JSONException.
     */
    private fun JSONObject.toProductObject(): Product? {
        val item = this.get("item") as? JSONObject ?: return null
        val ranking = this.get("ranking") as JSONObject
        val product = Gson().fromJson(JsonParser().parse(item.toString()), Product::class.java)
        // A Boolean under ranking means no rank, so ranking becomes an empty string and count 0;
        // any other value is read as a string rank and a long count.
        if (ranking.opt("ranking") !is Boolean) {
            product?.ranking = ranking.getString("ranking")
            product?.count = ranking.getLong("count")
        } else {
            product?.ranking = ""
            product?.count = 0
        }
        // Every image entry must be an object with a url; its string form is appended to
        // imageUrlList in response order.
        val images = item.getJSONArray("images")
        for (i in 0 until images.length()) {
            val image = images.get(i) as JSONObject
            product?.imageUrlList?.add(image["url"].toString())
        }

        //price
        if (this.optString("item_price") != "") {
            // optString gives an empty string when item_price is absent, so that case clears all
            // price fields; any other value must be an object, or getJSONObject throws.
            val price = this.getJSONObject("item_price")
            product?.hasPrice = true
            product?.jpyPrice = price["jpy_price"].toString()
            product?.countryPrice = price["country_price"].toString()
            product?.unit = price["unit"].toString()
        } else {
            product?.hasPrice = false
            product?.jpyPrice = ""
            product?.countryPrice = ""
            product?.unit = ""
        }

        // A Boolean under lottery means no lottery event; otherwise lottery must be an object and
        // its id, name and start day are copied as strings.
        if (this.opt("lottery") !is Boolean) {
            val lottery = this.getJSONObject("lottery")
            product?.hasLottery = true
            product?.lotteryEventId = lottery["lottery_events_id"].toString()
            product?.eventName = lottery["event_name"].toString()
            product?.startDay = lottery["start_day"].toString()
            val dateTime = DateTime()
            // start_day must parse as an Int; the start moment is built from it and then advanced
            // by start_time.
            dateTime.setDateTime(lottery["start_day"].toString().toInt())
            // start_time needs hours and minutes separated by a colon; for "18:30" the time is
            // advanced by 18 hours and 30 minutes, and canLottery turns true only when that moment
            // is already before now.
            val startTime = lottery["start_time"].toString().split(":")
            dateTime.addHours(startTime[0].toInt())
            dateTime.addMinutes(startTime[1].toInt())
            if (dateTime < DateTime.now() && product != null) {
                product.canLottery = true
            }

            // Only a string win_flg marks the draw as already done; winFlg is then true just for
            // "1".
            if (lottery.opt("win_flg") is String) {
                product?.alreadyLotteryFlg = true
                product?.winFlg = lottery["win_flg"].toString() == "1"
            } else {
                product?.alreadyLotteryFlg = false
            }
        } else {
            product?.hasLottery = false
            product?.lotteryEventId = ""
            product?.eventName = ""
            product?.startDay = ""
        }
        return product
    }

    /**
     * Sets the title and commits BindFragmentsTransaction on the child fragment manager, then
     * starts an asynchronous related-article request. The progress bar is hidden right away, not
     * when the articles arrive.
     */
    private fun bindFragments(product: Product) {
        if (!isAdded) {
            return
        }
        this.toolbarText.text = product.name

        childFragmentManager.transact(BindFragmentsTransaction(product))

        // 関連記事
        val columnItem = ColumnItemGet(product.id ?: "")
        Api.request(columnItem) { jsonObject: JSONObject? ->
            if (jsonObject !is JSONObject) {
                return@request
            }
            // When error is false, up to ten articles are added; the adapter, fixed-size flag and
            // decoration are attached only if at least one item was added. When error is true, a
            // toast is shown and error_message is passed to showError.
            if (!jsonObject.getBoolean("error")) {
                this.columnAdapter2.noHeader = true
                this.columnAdapter2.landscape = true
                var count = 0
                val columnList = jsonObject["articles"] as? JSONArray
                columnList?.let {
                    for (i in 0 until it.length()) {
                        if (count >= 10) break
                        val post = it.getJSONObject(i)
                        val columnObject = Utils.Object.toClassObject(post, Column::class)
                        // The image field is taken as a Map and rebuilt into a JSONObject before
                        // it is handed to setImageData.
                        columnObject?.setImageData(JSONObject(columnObject.image as Map<*, *>))
                        this.columnAdapter2.add(columnObject)
                        count += 1
                    }

                    if (this.columnAdapter2.itemCount > 0) {
                        this.recyclerRelatedColumnView.adapter = this.columnAdapter2
                        this.recyclerRelatedColumnView.setHasFixedSize(true)
                        this.recyclerRelatedColumnView.addItemDecoration(ColumnChildItemDecoration(scale, 16))
                    }
                }
            } else {
                Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                showError(jsonObject.getString("error_message") ?: "")
            }
        }

        progressBar.setInvisible()
    }

    /**
     * With fine-location permission, the last known location is fetched and passed on, and it may
     * be null; without permission the log is sent at once with a null location.
     */
    private fun sendLog(product: Product, actionType: String) {
        if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity)
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                this.requestLog(product, location, actionType)
            }
        } else {
            this.requestLog(product, null, actionType)
        }
    }

    /**
     * Posts the item log together with the current location, if any
     */
    private fun requestLog(product: Product, currentLocation: Location? = null, actionType: String) {
        // A latitude or longitude of exactly 0.0 sets locationPermission to 3 and leaves the
        // coordinates unset. Any other case, a null location included, copies the coordinates
        // (null when absent) and sets 1. For example, 35.6 and 0.0 gives 3.
        val itemLog = ItemLogLatlng(product.id ?: "", actionType)

        // 緯度と軽度が0のときはGPS有効だけど取れていないということ
        if (currentLocation?.latitude == 0.0 || currentLocation?.longitude == 0.0) {
            itemLog.locationPermission = 3
        } else {
            itemLog.latitude = currentLocation?.latitude
            itemLog.longtitude = currentLocation?.longitude
            itemLog.locationPermission = 1
        }
        // An error from the log endpoint only produces a toast and a log line; nothing is retried.
        Api.requestPost(itemLog) { jsonObject ->
            if (jsonObject !is JSONObject) {
                return@requestPost
            }
            if (jsonObject.getBoolean("error")) {
                Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                showLog(jsonObject.getString("error_message") ?: "")
            }
        }
    }

    /**
     * Coordinates from CurrentLocation are sent to the location endpoint; a "JP" country shows the
     * registration-request view, and any other country or a failed request shows the not-found
     * page with recommendations.
     */
    private fun notFound(productId: String) { // 国判定は日本ならJP
        val latitude = location.getLatLong().latitude
        val longitude = location.getLatLong().longitude

        val request = Api.getLocation(latitude, longitude)
        request.httpGet().responseJson { _, _, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    if (result.value.obj().getString("country") == "JP") {
                        this.showTabinakaView(productId)
                    } else {
                        this.showTabimaeView()
                    }
                }
                is Result.Failure -> {
                    this.showTabimaeView()
                }
            }
        }
    }

    /**
     * Switches to the not-found page and sets up its video, date picker, sample image, underlined
     * text and sample button. It then fires two independent requests for ranking items and recent
     * articles, each filling its own list when it returns, so their order does not matter.
     */
    private fun showTabimaeView() { // タブ前の場合ViewのVISIBLE処理
        pageFoundProduct.setInvisible()
        pageNotFoundProduct.setVisible()
        // The video is loaded from the raw resource by a path built on the application package
        // name.
        videoNotFoundHowTo.setVideoPath("android.resource://jp.co.aldelio.Aldelio1/raw/howto")
        // 商品はのたい場合のコメント日にち選択処理
        selectDateView.setOnClickListener { handleProductNotFoundComeToJapanTextClick() }

        // 商品が登録されていないいときのHowTo動画再生処理
        videoNotFoundHowTo.setOnPreparedListener { videoNotFoundHowTo.start() }
        // 動画の描画が始まったら白いViewを隠す
        videoNotFoundHowTo.setOnInfoListener(TabimaeInfoListener(this))
        val sampleImage = view!!.findViewById<ImageView>(R.id.image_notfound_sample)
        // The sample picture depends on the stored language, as chosen by sampleImage.
        sampleImage.setImageResource(this.sampleImage())

        // The translated text is wrapped in <u> and parsed with Html.fromHtml so that it shows
        // underlined.
        inJapanText.text = Html.fromHtml("<u>${cTranslates.print("visiting_in_japan")}</u>", Html.FROM_HTML_MODE_LEGACY)
        // sample ボタンのclickListener
        buttonNotfoundRandomProduct.setOnClickListener(TabimaeRandomClickListener(this))

        // ランキングの商品処理
        val request = Api.getRankingUrl()
        request.httpGet().responseJson { _, _, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    val responseObject = result.value.obj()
                    val rankingArray = responseObject.getJSONArray("all_ranking")
                    for (i in 0 until rankingArray.length()) {
                        rankingArrayList.add(rankingArray.getJSONObject(i))
                    }
                    // ranking[0] needs at least one group with ranking_id "1"; only that group's
                    // items feed the list.
                    val ranking = rankingArrayList.filter { it.getString("ranking_id") == "1" }

                    val rankingItem = ranking[0].getJSONArray("items")
                    var count = 0
                    // Adds at most ten items, and each item is parsed before the count check, so
                    // with 25 items the eleventh is converted and then the loop breaks, leaving 10
                    // in the adapter.
                    outer@ for (i in 0 until (rankingItem?.length() ?: 0)) {
                        val item = rankingItem.getJSONObject(i)
                        val rankObject = Utils.Object.toClassObject(item, RankingItem::class)
                        if (count >= 10) {
                            break@outer
                        }
                        rankingAdapter.add(rankObject)
                        count++
                    }
                    recyclerRankingView.adapter = rankingAdapter
                    recyclerRankingView.setHasFixedSize(true)
                    recyclerRankingView.addItemDecoration(RecommendItemDecoration(this.scale, 16))
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // 最近の記事処理
        val requestColumn = "${Api.apiColumnUrl}/wp-admin/admin-ajax.php?action=list&lang=${Const.columnLang[aldelioStorage.getValueString("lang")
                ?: "2"]}"
        // The language code comes from storage, defaulting to "2", and is mapped through
        // Const.columnLang to build the query for the column site's list action.
        requestColumn.httpGet().responseJson { _, _, result ->
            if (!isAdded) {
                return@responseJson
            }
            when (result) {
                is Result.Success -> {
                    val responseObject = result.value.obj()
                    // If data is not an array, the callback ends without attaching an adapter.
                    val columnList = responseObject.get("data") as? JSONArray ?: return@responseJson
                    var count = 0
                    // Same ten-item cap as the ranking list, but here the count is checked before
                    // each item is read.
                    outer@ for (i in 0 until columnList.length()) {
                        if (count >= 10) {
                            break@outer
                        }
                        val column = columnList.getJSONObject(i)
                        val columnObject = Utils.Object.toClassObject(column, Column::class)
                        columnObject?.setImageData(JSONObject(columnObject.image as Map<*, *>))
                        this.columnAdapter.add(columnObject)
                        count++
                    }

                    recyclerColumnView.adapter = this.columnAdapter
                    recyclerColumnView.setHasFixedSize(true)
                    recyclerColumnView.addItemDecoration(RecommendItemDecoration(this.scale, 16))
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                }
            }
        }

        progressBar.setInvisible()
    }

    /**
     * Shown when the product is missing and the country is "JP". The request button gets a
     * listener holding the product id, and cancel closes the fragment the same way the back button
     * does.
     */
    private fun showTabinakaView(productId: String) {
        pageFoundProduct.setInvisible()
        progressBar.setInvisible()
        notFoundTabinakaView.setVisible()

        registrationRequestButton.setOnClickListener(TabinakaRequestClickListener(this, productId))

        registrationCancelButton.setOnClickListener { closeFragment() }

    }

    /**
     * Maps the stored language codes "1" to "7" to localized sample drawables; any other code, or
     * none, falls back to the English image.
     */
    private fun sampleImage(): Int {
        val lang = this.aldelioStorage.getValueString("lang")
        var image = R.drawable.product_not_found_sample_en //defaultvalue
        when (lang) {
            "1" -> image = R.drawable.product_not_found_sample_en
            "2" -> image = R.drawable.product_not_found_sample_ja
            "3" -> image = R.drawable.product_not_found_sample_cn
            "4" -> image = R.drawable.product_not_found_sample_tw
            "5" -> image = R.drawable.product_not_found_sample_ko
            "6" -> image = R.drawable.product_not_found_sample_th
            "7" -> image = R.drawable.product_not_found_sample_vi
        }
        return image
    }

    /**
     * Tells the main fragment that the back button was pressed
     */
    internal fun closeFragment() {
        // Returns quietly when detached; otherwise the context is cast to MainActivity and the
        // MainFragment found by its class-name tag handles the back navigation, so this fragment
        // never removes itself.
        val fragActivity = this.context ?: return

        val mainFragment = (fragActivity as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
        mainFragment?.onBackButtonClicked()
    }

    //RecyclerView個別商品アイテム+ランキング
    class RecommendItemRecyclerViewAdapter(private val context: Context) : BaseRecyclerAdapter<RankingItem>() {

        override val logTag: String = RecommendItemRecyclerViewAdapter::class.java.simpleName
        override val getLayout = R.layout.recyclerview_not_found_product_recommend

        /**
         * The first three positions show a rank badge and later ones hide it, so the badge follows
         * list position, not a rank field. Tapping the image opens that item's detail through
         * MainFragment with NOT_FOUND_LP_CLICK as the action type, and the adapter's context must
         * be MainActivity.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = itemList[position]

            item?.let {
                with(holder.itemView) {
                    val rankImageVisibleNum = 3
                    // Position 2 falls to the else branch of the when and gets the third badge.
                    if (position < rankImageVisibleNum) {
                        this.findViewById<FrameLayout>(R.id.container_image_rank).setVisible()
                        when (position) {
                            0 -> findViewById<FrameLayout>(R.id.container_image_rank).setBackgroundResource(R.drawable.rounded_ranking_1)
                            1 -> findViewById<FrameLayout>(R.id.container_image_rank).setBackgroundResource(R.drawable.rounded_ranking_2)
                            else -> findViewById<FrameLayout>(R.id.container_image_rank).setBackgroundResource(R.drawable.rounded_ranking_3)
                        }
                    } else {
                        this.findViewById<FrameLayout>(R.id.container_image_rank).setInvisible()
                    }
                    Picasso.get().load(item.thumbnailUrl).into(findViewById<ImageView>(R.id.image_item))
                    // 画像が押された時の処理
                    this.findViewById<ImageView>(R.id.image_item).setOnClickListener {
                        val mainFragment = (this@RecommendItemRecyclerViewAdapter.context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
                        mainFragment?.showProductDetailFragment(item.itemId ?: "", ActionType.NOT_FOUND_LP_CLICK.toString())
                    }
                    val title = this.findViewById<TextView>(R.id.text_item_title)
                    title.text = item.title
                    // Built from average and count: a starAvg of 4.5 with a reviewCount of 12
                    // shows "4.5 (12)".
                    val rate = "${item.starAvg} (${item.reviewCount})"
                    val rating = this.findViewById<TextView>(R.id.text_rating_item)
                    rating.text = rate
                    val likeCount = this.findViewById<TextView>(R.id.text_like_count_item)
                    likeCount.text = item.likeCount
                }
            }
        }
    }

    /**
     * Puts padding times scale on the right of every item and on the left of only the first,
     * giving a leading gap and even spacing; with padding 16 and scale 3 each gap is 48 px.
     */
    class RecommendItemDecoration(private val scale: Int, private val padding: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            // A view being removed reports NO_POSITION, which is not 0, so it gets only the right
            // padding.
            val position = parent.getChildAdapterPosition(view)
            //Set padding right on ALL views.
            outRect.right = (this.padding * scale)

            // Set padding left only on first view.
            if (position == 0) {
                outRect.left = (this.padding * scale)
            }
        }
    }

    //RecyclerView個別記事アイテム
    class RecommendColumnRecyclerViewAdapter(private val context: Context) : BaseRecyclerAdapter<Column>() {

        override val logTag: String = RecommendItemRecyclerViewAdapter::class.java.simpleName
        override val getLayout = R.layout.recyclerview_not_found_recomment_column

        /**
         * Binds the article image, title, author and like count; tapping the image opens the
         * article detail through MainFragment using the column id as a string, so the context must
         * be MainActivity.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = itemList[position]

            item?.let {
                with(holder.itemView) {
                    Picasso.get().load(item.url).into(findViewById<ImageView>(R.id.image_column))
                    // 画像のイベントセット
                    this.findViewById<ImageView>(R.id.image_column).setOnClickListener {
                        val mainFragment = (this@RecommendColumnRecyclerViewAdapter.context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
                        mainFragment?.showColumnDetailFragment(item.id.toString())
                    }
                    val title = this.findViewById<TextView>(R.id.text_column_title)
                    title.text = item.title
                    val author = this.findViewById<TextView>(R.id.text_column_author)
                    author.text = item.author
                    val likeCount = this.findViewById<TextView>(R.id.text_like_count_item_column)
                    likeCount.text = item.likeCount
                }
            }
        }
    }

    /**
     *  商品がのたい場合のコメント処理
     */
    @SuppressLint("InflateParams")
    private fun handleProductNotFoundComeToJapanTextClick() {
        // Builds and shows the date popup. The calendar cannot go before today, picking a day
        // updates both selDate and the on-page date text, and submit hands selDate to
        // ProductNotFoundComeToJapanClickListener; without a pick, selDate keeps the value set
        // below.
        val builder = AlertDialog.Builder(mContext)
        val customView = LayoutInflater.from(mContext).inflate(R.layout.popup_product_detail_cometojapan, null)
        builder.setView(customView)

        // 商品はのたい場合のpopup View
        val pagesDetailComeToJapan1 by lazy(PopupDetailComeToJapan1stLookup(customView))
        val cancelButton = customView.findViewById<Button>(R.id.button_cancel_popup_product_detail_cometojapan)
        val submitButton = customView.findViewById<Button>(R.id.button_submit_popup_product_detail_cometojapan)
        val calUI = customView.findViewById<CalendarView>(R.id.calender_popup_product_detail_cometojapan)

        // Stored in the field before show, so the cancel listener and other code can dismiss this
        // dialog.
        this.dialog = builder.create()
        this.dialog.show()
        pagesDetailComeToJapan1?.setVisible()
        // ポップアップUIイベント
        cancelButton.setOnClickListener { dialog.dismiss() }

        // 日にち選択
        val cal: Calendar = Calendar.getInstance()
        // minDate is set to the current instant, so earlier days cannot be picked.
        calUI.minDate = cal.timeInMillis
        val selDate = DateTime()
        selDate.setDateTime(0)      // 無効状態に設定しておく。 1970年１月１日
        // CalendarView months count from zero, so the text adds one: month index 2 on day 5 shows
        // as "-3-5" after the year, without zero padding, while selDate gets the raw month.
        calUI.setOnDateChangeListener { _, year, month, day ->
             selDate.setDateTime(year, month, day, 0, 0, 0)
             selectDateTextView.text = "$year-${month + 1}-$day"
        }

        // 選択行ش処理
        submitButton.setOnClickListener {
            // 選択された日にち
            ProductNotFoundComeToJapanClickListener(this, selDate).onClick(it)
        }
    }
}
