/*
 * Builds the screen where a seller fills in a share item's details and images, then saves them to
 * the server in three chained POSTs before opening the confirmation screen. Form edits arrive
 * through onShipInfoChange and are stored in shipInfoModel. Images arrive from a barcode scan, the
 * camera or an original item, and land in imageRecyclerAdapter. The confirm button enables only
 * when shipInfoModel.hasNull() is false, the image list is non-empty after trimming trailing
 * nulls, and didAddImage is true. Confirm runs updateBasicInfo, then updatePriceAndStock, then
 * updateShippingInfo, and each step starts only from the previous request's success callback;
 * after the first full pass, the change flags decide whether the last two requests are sent.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson

import java.util.concurrent.atomic.AtomicInteger

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible

import org.json.JSONObject

/**
 * Acts as the listener for three sources: field edits from the info adapter, photos from the
 * camera, and data returned by the original-item screen.
 */
class PSShipInfoFragment : BaseFragment(), PSShipInfoRecyclerAdapter.OnShipInfoChangListener,
    OnCameraFinishListener, PSShipOriginalFragment.OnDataChangListener {
    override val logTag: String = PSShipInfoFragment::class.java.simpleName

    /**
     * These lazy view lookups dereference view with !!, so reading them before onCreateView
     * returns or after the view is destroyed throws NullPointerException; the first read caches
     * the view.
     */
    private val backButton: ImageButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_ps_ship_info)
    }

    private val imageRecyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recyclerview_images_fragment_ps_ship_info)
    }
    /**
     * Being lazy, the adapter reads shareItemListId from the arguments on first use, which happens
     * in setupRecyclerView.
     */
    private val imageRecyclerAdapter: PSShipImageRecyclerAdapter by lazy {
        PSShipImageRecyclerAdapter(mContext, shareItemListId)
    }
    private val registerTextView: TextView by lazy {
        view!!.findViewById<TextView>(R.id.text_register_product_fragment_ps_ship_info)
    }

    private val infoRecyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_ps_ship_info)
    }
    private val infoRecyclerAdapter: PSShipInfoRecyclerAdapter by lazy {
        PSShipInfoRecyclerAdapter(
            this,
            mContext
        )
    }
    private val confirmButton: Button by lazy {
        view!!.findViewById<Button>(R.id.button_next_ps_ship_info)
    }
    private val confirmProgressLayout: ConstraintLayout by lazy {
        view!!.findViewById<ConstraintLayout>(R.id.layout_progress_ps_ship_info)
    }

    /**
     * Null when newInstance was given null or the argument is missing; the value is sent as-is in
     * every request and copied into shipInfoModel.
     */
    private val shareItemListId by lazy {
        arguments?.getString(SHARE_ITEM_LIST_ID)
    }
    private val unit by lazy {
        arguments?.getString(UNIT)
    }
    /**
     * Every assignment, even of the same value, refreshes imageItemList from the adapter and
     * recomputes the confirm button state using the new flag value.
     */
    var didAddImage: Boolean = false
        set(value) {
            field = value
            // Only trailing nulls are trimmed: [url, null, null] becomes [url], while [null, url,
            // null] becomes [null, url] and still counts as non-empty.
            imageItemList = imageRecyclerAdapter.getImages().dropLastWhile { it == null }
            setConfirmButtonColor(!shipInfoModel.hasNull() && imageItemList.isNotEmpty() && didAddImage)
        }
    /**
     * One model for the fragment's lifetime; it collects every field edit and is handed to the
     * confirmation screen when the chain ends.
     */
    private val shipInfoModel = ShipInfo()
    /**
     * Becomes true when a confirm chain reaches the confirmation screen; from then on, the price
     * and shipping requests are sent only if their change flags are set.
     */
    private var didMoveToConfirmFragment = false
    /**
     * Set by onShipInfoChange when a price, shipping cost, max or min value differs from the
     * stored one; cleared at the end of each chain.
     */
    private var didUpdatePriceAndStock = false
    private var didUpdateShippingInfo = false
    /**
     * Counts successful requests in the current chain (1 to 3); it is only logged and is reset to
     * 0 when the chain completes.
     */
    private val atomicInteger = AtomicInteger()

    companion object {
        // Button text for the first image slot, which setupRecyclerView creates as the RED barcode
        // item.
        private const val BARCODE_TEXT = "バーコードから\n商品を登録"
        const val SET_TEXT = "セットで出品する\n商品を登録 (任意)"
        private const val SHARE_ITEM_LIST_ID = "shareItemListId"
        private const val UNIT = "unit"
        // Both values go into the arguments bundle so they survive fragment re-creation; either
        // may be null.
        fun newInstance(shareItemListId: String?, unit: String?): PSShipInfoFragment {
            val fragment = PSShipInfoFragment()
            val bundle = Bundle()
            bundle.apply {
                putString(SHARE_ITEM_LIST_ID, shareItemListId)
                putString(UNIT, unit)
            }
            fragment.arguments = bundle
            return fragment
        }

        // As a companion property, this list is shared by every instance of the fragment and
        // outlives any single view; the fragment overwrites it with the trimmed adapter images at
        // each state check.
        var imageItemList: List<String?> = listOf()

        // The order sets the adapter positions: 0 is title and 1 is description, which
        // onViewCreated and onDataChange update by index, so moving entries changes which rows
        // they write. The null entry is added to the adapter too and takes position 7.
        val infoList = listOf(
            InfoForm(
                title = "タイトル（必須）",
                value = null,
                info = InfoViewType.LABEL_AND_INPUT,
                type = ShipInfoType.TITLE
            ),
            InfoForm(
                title = "説明文（必須）",
                value = null,
                info = InfoViewType.LABEL_AND_INPUT,
                type = ShipInfoType.DESCRIPTION
            ),
            InfoForm(
                title = "価格・売買成立条件について",
                value = null,
                info = InfoViewType.HEADER,
                type = null
            ),
            InfoForm(
                title = "価格",
                value = "",
                info = InfoViewType.LABEL_AND_INPUT,
                type = ShipInfoType.PRICE
            ),
            InfoForm(
                title = "送料",
                value = "",
                info = InfoViewType.LABEL_AND_INPUT,
                type = ShipInfoType.SHIPPING_COST
            ),
            InfoForm(
                title = "購入限度数",
                value = "",
                info = InfoViewType.PICKER,
                type = ShipInfoType.MAX_NUM
            ),
            InfoForm(
                title = "最低購入件数",
                value = "",
                info = InfoViewType.PICKER,
                type = ShipInfoType.MIN_NUM
            ),
            null,
            InfoForm(
                title = "発送について",
                value = null,
                info = InfoViewType.HEADER,
                type = null
            ),
            InfoForm(
                title = "購入期限日",
                value = null,
                info = InfoViewType.DATE,
                type = ShipInfoType.DEADLINE
            ),
            InfoForm(
                title = "配送方法",
                value = null,
                info = InfoViewType.PICKER,
                type = ShipInfoType.METHOD
            ),
            InfoForm(
                title = "配送可能エリア",
                value = "",
                info = InfoViewType.PICKER,
                type = ShipInfoType.AREA
            ),
            InfoForm(
                title = "配送予定日",
                value = null,
                info = InfoViewType.DATE,
                type = ShipInfoType.DELIVERY_DATE
            )
        )
    }

    override fun getLayout(): Int {
        return R.layout.fragment_aldelio_share_ship_info
    }

    /**
     * The order matters: setupRecyclerView must add infoList before updateItem can address
     * positions 0 and 1, and the button starts disabled until images and fields are filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setupRecyclerView()
        setConfirmButtonColor(false)
        infoRecyclerAdapter.updateItem(0, "")
        infoRecyclerAdapter.updateItem(1, "")
        shipInfoModel.shareItemListId = shareItemListId
    }

    private fun setListener() {
        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }
        // The button is hidden and the progress layout shown for the whole chain; post's failure
        // branch or the chain's final step restores them.
        confirmButton.setOnClickListener {
            confirmButton.setInvisible()
            confirmProgressLayout.setVisible()
            // Refreshed here so imageItemList matches the adapter at the moment of submission.
            imageItemList = imageRecyclerAdapter.getImages()
            // Trailing empty image slots are dropped
            imageItemList = imageItemList.dropLastWhile { it == null }
            hideKeyboard(confirmButton)
            showLog(shipInfoModel.title)
            showLog(shipInfoModel.description)
            showLog(shipInfoModel.price)
            showLog(shipInfoModel.shippingCost)
            showLog(shipInfoModel.maxNum)
            showLog(shipInfoModel.minNum)
            showLog(shipInfoModel.deadline)
            showLog(shipInfoModel.method)
            showLog(shipInfoModel.area)
            showLog(shipInfoModel.deliveryDate)

            handleConfirm()
        }
        registerTextView.setOnClickListener {
            createOriginalItem()
        }
    }

    /**
     * Asks the server to create an original item, then opens PSShipOriginalFragment with only the
     * new item id and shareItemListId filled in. A failed request is dropped without feedback. The
     * cast throws ClassCastException if the host activity is not PSShipActivity.
     */
    private fun createOriginalItem() {
        val originalProductParam = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken
        )
        val params = JSONObject(originalProductParam).toString()
        Api.createOriginalItem().httpPost()
            .jsonBody(params)
            .responseJson { request, response, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        val obj = result.value.obj()
                        // Expects a body shaped like {"originalitem":{"id":...}}; org.json's
                        // getJSONObject and getString throw JSONException when a key is absent.
                        val originalProductId =
                            obj.getJSONObject("originalitem").getString("id")
                        val originalData = PSShipOriginalFragment.OriginalData(
                            null,
                            null,
                            null,
                            null,
                            originalProductId,
                            null,
                            shareItemListId
                        )
                        (mActivity as PSShipActivity).showShipOriginalFragment(originalData)
                    }
                    is Result.Failure -> {
                        return@responseJson
                    }
                }
            }
    }

    /**
     * Starts the asynchronous chain and returns at once, so the log below shows the flags from
     * before this pass, not its result.
     */
    private fun handleConfirm() {
        updateBasicInfo()
        showLog(
            "CHECK -> " +
                    "didMoveToConfirmFragment: $didMoveToConfirmFragment\n" +
                    "didUpdatePriceAndStock: $didUpdatePriceAndStock\n" +
                    "didUpdateShippingInfo: $didUpdateShippingInfo"
        )
    }

    /**
     * Sent on every confirm pass, whatever the flags say; only its success leads on to
     * updatePriceAndStock, so a failure here stops the whole chain.
     */
    private fun updateBasicInfo() {
        val params: HashMap<String, Any?> = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "shareitemlist_id" to shareItemListId,
            "title" to shipInfoModel.title,
            "concept" to shipInfoModel.description
        )
        showLog("updateBasicInfo: $params")
        showLog("[ updateBasicInfo ] didMoveToConfirmFragment: $didMoveToConfirmFragment")
        post(Api.updateBasicInfo(), params) { updatePriceAndStock() }
    }

    /**
     * Collects the price group from shipInfoModel plus the unit argument; maxNum is sent as stock
     * and minNum as min_request_count.
     */
    private fun updatePriceAndStock() {
        val params: HashMap<String, Any?> = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "shareitemlist_id" to shareItemListId,
            "price" to shipInfoModel.price,
            "unit" to unit,
            "fee" to shipInfoModel.shippingCost,
            "stock" to shipInfoModel.maxNum,
            "min_request_count" to shipInfoModel.minNum,
            "show_reference_price" to false
        )
        showLog("updatePriceAndStock: $params")
        showLog("[ updatePriceAndStock ] didMoveToConfirmFragment: $didMoveToConfirmFragment")

        // Price and stock are posted on the first pass, and after it only when one of those fields
        // has changed since.
        if (!didMoveToConfirmFragment || didUpdatePriceAndStock) {
            post(Api.updatePriceAndStock(), params) { updateShippingInfo() }
        } else {
            updateShippingInfo()
        }
    }

    /**
     * Trace: on the first pass all three requests are sent. If the user comes back and changes
     * only the shipping method, the basic info is sent, the price step is skipped, and the
     * shipping request is sent before the confirmation screen opens.
     */
    private fun updateShippingInfo() {
        val params: HashMap<String, Any?> = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "shareitemlist_id" to shareItemListId,
            "delivery_method" to shipInfoModel.method,
            "delivery_area" to shipInfoModel.area,
            "deadline_date" to shipInfoModel.deadline,
            "shipment_date" to shipInfoModel.deliveryDate,
            "auto_resales" to false
        )
        showLog("updateShippingInfo: $params")
        showLog("[ updateShippingInfo ] didMoveToConfirmFragment: $didMoveToConfirmFragment")
        // Same rule as the price step for the shipping fields. Both branches end identically, so
        // the confirmation screen opens whether or not the request was needed.
        if (!didMoveToConfirmFragment || didUpdateShippingInfo) {
            post(Api.updateShippingInfo(), params) {
                confirmButton.setVisible()
                confirmProgressLayout.setInvisible()
                // These resets must run before navigating, so that the next pass starts with a
                // zero count and clean change flags.
                atomicInteger.set(0)
                showLog(didMoveToConfirmFragment)
                didMoveToConfirmFragment = true
                didUpdatePriceAndStock = false
                didUpdateShippingInfo = false
                (mActivity as PSShipActivity).showShipConfirmationFragment(shipInfoModel)
            }
        } else {
            confirmButton.setVisible()
            confirmProgressLayout.setInvisible()
            atomicInteger.set(0)
            showLog(didMoveToConfirmFragment)
            didMoveToConfirmFragment = true
            didUpdatePriceAndStock = false
            didUpdateShippingInfo = false
            (mActivity as PSShipActivity).showShipConfirmationFragment(shipInfoModel)
        }
    }

    /**
     * Shared request helper: the map is serialised with JSONObject and posted as a JSON body. The
     * callback runs only on success. On failure the button comes back and the chain stops, so a
     * new tap on confirm restarts from updateBasicInfo.
     */
    private fun post(api: String, hashMap: HashMap<String, Any?>, callback: () -> Unit) {
        val params = JSONObject(hashMap).toString()
        val request = api.httpPost()
        request
            .jsonBody(params)
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        showLog("SUCCESS api: $api ${result.value.obj()} params: $params")
                        // Incremented on the main-thread callback; the atomic type is not needed
                        // for ordering, since each request starts only after the previous one
                        // succeeds.
                        val success = atomicInteger.incrementAndGet()
                        showLog("successCount: $success")
                        callback.invoke()
                    }
                    is Result.Failure -> {
                        confirmProgressLayout.setInvisible()
                        confirmButton.setVisible()
                        showLog("ERROR api: $api ${result.error} params: $params")
                    }
                }
            }
    }

    /**
     * The image adapter gets three slots in a fixed order: the barcode button first, then two
     * EMPTY slots that images fill. The info adapter gets the whole form list, including its
     * header and null rows.
     */
    private fun setupRecyclerView() {
        imageRecyclerView.apply {
            adapter = imageRecyclerAdapter.apply {
                add(
                    ImageItem(
                        imageRes = null,
                        imageUrl = null,
                        itemType = ImageItemType.RED,
                        buttonText = BARCODE_TEXT,
                        originalImageUrl = null
                    )
                )
                add(
                    ImageItem(
                        imageRes = null,
                        imageUrl = null,
                        itemType = ImageItemType.EMPTY,
                        buttonText = null,
                        originalImageUrl = null
                    )
                )
                add(
                    ImageItem(
                        imageRes = null,
                        imageUrl = null,
                        itemType = ImageItemType.EMPTY,
                        buttonText = null,
                        originalImageUrl = null
                    )
                )
            }
            // Spacing is the padding multiplied by the inherited scale, so with scale 3 each gap
            // is 48 px.
            addItemDecoration(
                HorizontalItemDecoration(
                    scale = scale,
                    padding = 16
                )
            )
        }

        infoRecyclerView.apply {
            adapter = infoRecyclerAdapter.apply {
                addAll(infoList)
            }
            addItemDecoration(
                ItemDecoration(
                    scale = scale,
                    padding = 16
                )
            )
        }
    }

    /**
     * Sets the enabled state and the text color (white or subtext color) together. It also
     * refreshes imageItemList as a side effect, so callers that recompute the list first do so
     * twice.
     */
    private fun setConfirmButtonColor(isEnable: Boolean) {
        confirmButton.isEnabled = isEnable
        val color = if (isEnable) {
            resources.getColor(R.color.colorWhite, null)
        } else {
            resources.getColor(R.color.colorSubText, null)
        }
        confirmButton.setTextColor(color)
        imageItemList = imageRecyclerAdapter.getImages()
        imageItemList = imageItemList.dropLastWhile { it == null }
    }

    /**
     * Before the first completed chain, every field is posted anyway, so changes are only tracked
     * once didMoveToConfirmFragment is true. TITLE and DESCRIPTION fall into the else branch
     * because basic info is always sent.
     */
    override fun onShipInfoChange(type: ShipInfoType?, value: String?) {
        if (didMoveToConfirmFragment) {
            type?.let { infoType ->
                when (infoType) {
                    ShipInfoType.PRICE,
                    ShipInfoType.SHIPPING_COST,
                    ShipInfoType.MAX_NUM,
                    ShipInfoType.MIN_NUM -> {
                        // The comparison must run before shipInfoModel.set below, otherwise the
                        // old value would already be overwritten. Once any field in the group
                        // changes, the flag stays set until the confirm chain completes.
                        didUpdatePriceAndStock =
                            didUpdatePriceAndStock || value != shipInfoModel.getValue(infoType)
                    }
                    ShipInfoType.DEADLINE,
                    ShipInfoType.METHOD,
                    ShipInfoType.AREA,
                    ShipInfoType.DELIVERY_DATE -> {
                        didUpdateShippingInfo =
                            didUpdateShippingInfo || value != shipInfoModel.getValue(infoType)
                    }
                    else -> {
                    }
                }
            }
        }
        // The model is updated after the comparison above; type may be null, and set receives it
        // unchanged.
        shipInfoModel.set(type, value)
        showLog("title: ${shipInfoModel.title}")
        showLog("description: ${shipInfoModel.description}")
        showLog("price: ${shipInfoModel.price}")
        showLog("shippingCost: ${shipInfoModel.shippingCost}")
        showLog("maxNum: ${shipInfoModel.maxNum}")
        showLog("minNum: ${shipInfoModel.minNum}")
        showLog("deadline: ${shipInfoModel.deadline}")
        showLog("method: ${shipInfoModel.method}")
        showLog("area: ${shipInfoModel.area}")
        showLog("deliveryDate: ${shipInfoModel.deliveryDate}")
        imageItemList = imageRecyclerAdapter.getImages()
        imageItemList = imageItemList.dropLastWhile { it == null }
        // Example: all fields filled, an image in the first EMPTY slot and didAddImage true
        // enables the button; a later null field disables it again.
        setConfirmButtonColor(
            !shipInfoModel.hasNull() &&
                    imageItemList.isNotEmpty() &&
                    didAddImage
        )
    }

    /**
     * A null product id is ignored. Otherwise the banned check runs first, and only a non-banned
     * result adds the item; a banned one shows a centred toast.
     */
    override fun onScanFinish(productId: String?) {
        showLog(productId)
        productId?.let { id ->
            checkBannedProduct(id) { isBanned ->
                if (!isBanned) {
                    addScannedItem(id)
                } else {
                    val toast = Toast.makeText(mContext, "Banned!!!", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
    }

    /**
     * Registers the scanned item in the share list, then shows the image_1 URL of the first entry
     * in the returned shareitems array. Setting didAddImage afterwards re-runs the enable check.
     */
    private fun addScannedItem(productId: String) {
        val item = Api.AddItemQuery(shareitemlist_id = shareItemListId, item_id = productId)
        val param = Gson().toJson(item)
        Api.addItem().httpPost()
            .jsonBody(param)
            .responseJson { request, response, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        val json = result.value.obj()
                        // Only index 0 is read; an empty array makes org.json throw JSONException
                        // here.
                        val shareItems =
                            json.getJSONObject("shareitemlist").getJSONArray("shareitems").getJSONObject(0)
                        val shareItemId = shareItems.getString("shareitem_id")
                        val imageUrl = shareItems.getString("image_1")
                        imageRecyclerAdapter.setImage(
                            imageUrl = imageUrl,
                            shareItemId = shareItemId
                        )
                        didAddImage = true
                    }
                    is Result.Failure -> {
                        showLog(result.error)
                    }
                }
            }
    }

    override fun onCameraFinish(imageBitmap: Bitmap?) {
        imageBitmap?.let {
            // The flag is set after the image reaches the adapter, and the enable check it
            // triggers reads the image list from the adapter, so it sees the new photo.
            imageRecyclerAdapter.setImage(bitmap = it)
            didAddImage = true
        }
    }

    /**
     * Asks the server whether the item is banned, sending lang "1". A failed request calls back
     * with false, so the scanned item is then treated as allowed and added.
     */
    private fun checkBannedProduct(itemId: String, callback: (Boolean) -> Unit) {
        val originalProductParam = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to "1",
            "item_id" to itemId
        )
        val params = JSONObject(originalProductParam).toString()
        showLog(params)
        Api.checkBannedProduct().httpPost().jsonBody(params)
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        val isBanned = result.value.obj().getBoolean("banned")
                        callback(isBanned)
                    }
                    is Result.Failure -> {
                        callback(false)
                    }
                }
            }
    }

    /**
     * Called when the original-item screen returns: title and description go to positions 0 and 1,
     * with "" used when they are null. The image is stored as an original with its data attached,
     * and didAddImage then re-runs the enable check.
     */
    override fun onDataChange(data: PSShipOriginalFragment.OriginalData?) {
        showLog(data?.shareItemId)
        infoRecyclerAdapter.updateItem(0, data?.title ?: "")
        infoRecyclerAdapter.updateItem(1, data?.description ?: "")
        imageRecyclerAdapter.setImage(
            imageUrl = data?.imageRes.toString(),
            isOriginal = true,
            originalData = data,
            shareItemId = data?.shareItemId
        )
        didAddImage = true
    }

    /**
     * Gives every item a right gap of padding × scale, and only the item at adapter position 0
     * also a left gap, so the row starts and ends with one gap.
     */
    class HorizontalItemDecoration(val scale: Int, val padding: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view being
            // removed, and such a view gets only the right offset.
            when (parent.getChildAdapterPosition(view)) {
                0 -> {
                    outRect.left = padding.times(scale)
                }
            }
            outRect.right = padding.times(scale)
        }
    }
}
