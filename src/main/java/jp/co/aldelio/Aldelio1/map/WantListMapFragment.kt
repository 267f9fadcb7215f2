/*
 * Shows a Google map with markers for the user's like-list items and for stores that have coupons,
 * plus a bottom card with details of a tapped marker. Once the map is ready, every assignment to
 * currentLocation clears the lists and the map, then fetches the like list and all coupons. Each
 * liked item then fetches its stores near that location and gets one marker per store. The coupon
 * store ids feed one POST, and each store it returns gets a coupon marker. Markers carry a
 * MarkerTag that the click listener passes to setCardView, and a card click opens product or
 * coupon detail through MainFragment.
 */
package jp.co.aldelio.Aldelio1.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.Coupon
import jp.co.aldelio.Aldelio1.common.model.CouponStore
import jp.co.aldelio.Aldelio1.common.model.Item
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.model.StoreInfo
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.common.utils.Utils.Object.toClassObject
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * Set up in two steps: onViewCreated calls getMapAsync(this), and all map, listener and
 * first-fetch setup then happens in onMapReady.
 */
class WantListMapFragment : BaseFragment(), OnMapReadyCallback {
    override val logTag: String = WantListMapFragment::class.java.simpleName

    /**
     * Null until onMapReady runs; the marker and camera code uses safe calls, so nothing is drawn
     * or moved while this is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Set only in onRequestPermissionsResult, for request code 2.
     */
    private var permissionResultReceived: Boolean = false

    /**
     * Assigned in onViewCreated; being lateinit, reading it before then throws.
     */
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Created in onMapReady, then replaced by the client from LocationServices when fine location
     * permission is granted.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Peek height of the bottom sheet in pixels, recomputed on every setCardView call.
     */
    private var cardHeight: Int = 0

    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Stays true until a real device location first moves the camera; later last-location results
     * then leave the camera alone.
     */
    private var isFirstLocation: Boolean = true
    private var isFirstSet: Boolean = false

    /**
     * fetchStoreInfo reads this for the latitude and longitude of each store request.
     */
    internal var currentLocation: Location? = null
        get() = field
        set(value) {
            // Every assignment, including each camera-idle update, starts both list fetches again,
            // so one setter call issues two requests; the previous lists and markers are cleared
            // first.
            field = value
            itemList.clear()
            couponList.clear()
            couponStoreIdList.clear()
            wantMarkerList?.clear()
            googleMap?.clear()
            fetchWantList()
            fetchAllCouponList()
        }

    /**
     * Liked items in the order their rows arrive; each is added right after its store request
     * starts, so an entry may have no stores yet.
     */
    internal val itemList: MutableList<WishListItem?> = mutableListOf()
    /**
     * Tag of the last tapped marker; the card click reads it to choose between product detail and
     * coupon detail.
     */
    private var currentCardItem: MarkerTag? = null
    /**
     * Coupons from the last all-coupon response; fetchCouponStoreList searches this to pair each
     * returned store with a coupon.
     */
    private val couponList: MutableList<Coupon?> = mutableListOf()
    /**
     * Store ids of every coupon with duplicates kept, sent as list_store_id in the coupon store
     * request.
     */
    private val couponStoreIdList: MutableList<String> = mutableListOf()

    /**
     * One inner list of markers for each liked item.
     */
    private var wantMarkerList: MutableList<MutableList<Marker?>?>? = mutableListOf()

    /**
     * Lazy and built with requireView, so the first use must come after the view exists; behavior
     * is first used in onViewCreated, and the card is first used in onMapReady.
     */
    private val shopInfoCard: CardView by lazy { requireView().findViewById(R.id.card_shop_info) as CardView }
    private val behavior: BottomSheetBehavior<FrameLayout> by lazy {
        BottomSheetBehavior.from(requireView().findViewById(R.id.card_behavior) as FrameLayout)
    }
    private val cAldelioStorage: AldelioStorage by lazy {
        AldelioStorage(mContext)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_want_list_map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet stays hidden until a marker tap collapses it to peek height in setCardView.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN

        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap?) {
        // The map parameter is nullable; with a null map the whole setup block below is skipped.
        googleMap = map
        fusedLocationClient = FusedLocationProviderClient(mActivity as Activity)
        googleMap?.let { gmap ->
            Location("fused").apply {
                latitude = 34.673656
                longitude = 135.5061
                accuracy = 23f
            }
                .also {
                    currentLocation = it
                }

            // This fires after every camera movement, including moveCamera below and the move
            // after a marker tap. Each time it replaces currentLocation with the camera center,
            // which clears the map and fetches both lists again.
            gmap.setOnCameraIdleListener {
                Location("").also {
                    it.latitude = gmap.cameraPosition.target.latitude
                    it.longitude = gmap.cameraPosition.target.longitude
                    currentLocation = it
                }
            }

            // The permission is only checked here, never requested, so the device-location path
            // runs only if it was granted earlier.
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                gmap.isMyLocationEnabled = true

                // lastLocation can succeed with a null location when no fix is cached; then the
                // camera stays where it is.
                LocationServices.getFusedLocationProviderClient(mActivity as Activity)
                    .also {
                        fusedLocationClient = it
                    }
                    .lastLocation
                    .addOnSuccessListener { location: Location? ->
                        location?.let {
                            LatLng(location.latitude, location.longitude).also { currentPoint ->
                                updateCurrentLocation(currentPoint)
                            }
                        }
                    }
            } else {
                // Without permission the camera goes to the same default coordinates; the
                // isDefault path leaves isFirstLocation true.
                updateCurrentLocation(LatLng(34.673656, 135.5061),true)
            }

            gmap.setOnMarkerClickListener(markerClickListener)

            // The listener is set once per map-ready and reads currentCardItem at click time, so
            // it always acts on the last tapped marker.
            shopInfoCard.setOnClickListener {
                val mainFragment =
                    (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View
                val productId = currentCardItem?.item?.id
                // A coupon marker's item has only its image set in setMarkerCoupon, so its null id
                // routes to coupon detail by couponId; if that is null too, the click does
                // nothing.
                if (productId != null) {
                    if (mainFragment != null) {
                        val itemId = currentCardItem?.item?.id ?: ""
                        mainFragment.showProductDetailFragment(itemId, ActionType.OTHER.toString())
                    }
                } else {
                    currentCardItem?.storeInfo?.couponId?.let {
                        mainFragment?.showCouponDetailFragment(it)
                    }
                }
            }
        }
    }

    /**
     * --- Move the map camera to the given location
     *
     * @param location LatLng object holding the location to move to
     * @param isDefault boolean value for whether the default location has been passed
     */
    private fun updateCurrentLocation(location: LatLng, isDefault: Boolean = false) {
        // For example, a default call always moves the camera; a first real location moves it and
        // clears the flag; a second real location matches no branch and does nothing.
        when {
            isDefault -> moveCamera(location)
            isFirstLocation -> {
                moveCamera(location)
                isFirstLocation = false
            }
        }
    }

    /**
     * --- Move the camera to the location and set the location options of the map
     */
    private fun moveCamera(location: LatLng) {
        // The zoom is fixed at 12.5; without a map the call does nothing.
        googleMap?.let { gmap ->
            gmap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    location,
                    12.5f
                )
            )
            // The map's own location button is turned off, and the blue location dot is turned on
            // only when permission is held.
            gmap.uiSettings.isMyLocationButtonEnabled = false
            if (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                gmap.isMyLocationEnabled = true
            }
        }
    }

    /**
     * --- Remember that the location permission request has returned
     *
    * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 2 is handled and grantResults is not read, so the flag records that a
        // reply arrived, not that access was granted.
        val ACCESS_FINE_LOCATION_GRANT: Int = 2
        when (requestCode) {
            ACCESS_FINE_LOCATION_GRANT -> {
                permissionResultReceived = true
            }
        }
    }


    /**
     * --- Fetch and pass the request response from the like list API into the data class
     * --- and call the fetchStoreInfo class method
    * */
    private fun fetchWantList() {
        Api.getLikeListUrl()
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson

                when (result) {
                    is Result.Success -> {
                        result.value.obj().getJSONArray("items").also { jsonArray ->
                            if (jsonArray.length() == 0) {
                                return@responseJson
                            }
                            for (i in 0 until jsonArray.length()) {
                                val item =
                                    jsonArray.getJSONObject(i).toClassObject(WishListItem::class)
                                // The store request is asynchronous, so setMarker runs later, once
                                // this item's stores have been added; requests for different items
                                // may finish in any order.
                                fetchStoreInfo(item) {
                                    setMarker(item)
                                }
                                itemList.add(item)
                            }
                        }
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showError(result.error.toString())
                        showLog("can't get like list")
                    }
                }
            }
    }

    /**
     * --- Fetch and pass the request response from the getAllCoupon API into the data class
     * --- and call the fetchCouponStoreList class method
    * */
    private fun fetchAllCouponList() {
        Api.getAllCouponUrl()
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson

                when (result) {
                    is Result.Success -> {
                        result.value.obj().also { jsonObject ->
                            if (jsonObject.has("coupons") && jsonObject.get("coupons") != false) {
                                jsonObject.getJSONArray("coupons").also { jsonArray ->
                                    if (jsonArray.length() == 0) {
                                        return@responseJson
                                    }
                                    for (i in 0 until jsonArray.length()) {
                                        val coupon =
                                            jsonArray.getJSONObject(i).toClassObject(Coupon::class)
                                        if (coupon != null) {
                                            if (coupon.couponStoreId != null) {
                                                // For example, coupon A with stores [s1, s2] and
                                                // coupon B with [s2] give the list s1, s2, s2.
                                                for (storeId in coupon.couponStoreId) {
                                                    couponStoreIdList.add(storeId)
                                                }
                                            }
                                        }
                                        // Null coupons are still added; the later search handles
                                        // them through safe calls.
                                        couponList.add(coupon)

                                        // The store request fires once, after the last coupon is
                                        // read, so it carries all collected ids; an empty coupon
                                        // array returns earlier and sends no request.
                                        if (i == jsonArray.length() - 1) {
                                            fetchCouponStoreList()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showError(result.error.toString())
                        showLog("can't get coupon list")
                    }
                }
            }
    }

    /**
     * --- Fetch and pass the request response from the CouponNearStore API into the data class
     * --- and make sure the coupon store ID in the coupons list and coupon near store list match
     * --- and call the setMarkerCoupon class method
    * */
    private fun fetchCouponStoreList() {
        // Falls back to "2" when no language value is stored.
        val lang = cAldelioStorage.getValueString("lang") ?: "2"
        // The bounding box values are fixed strings and do not depend on currentLocation or the
        // camera.
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to lang,
            "list_store_id" to couponStoreIdList,
            "south_west_lat" to "32",
            "south_west_lng" to "125.8",
            "north_east_lat" to "40",
            "north_east_lng" to "155.7"
        )
        // JSONObject built from a map wraps the list value, so the store ids go into the body as a
        // JSON array.
        val jsonObject = JSONObject(params)
        Api.getCouponNearStoreUrl()
            .httpPost()
            .body(jsonObject.toString())
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        result.value.obj().getJSONArray("stores").also { jsonArray ->
                            if (jsonArray.length() == 0) {
                                return@responseJson
                            }
                            for (i in 0 until jsonArray.length()) {
                                jsonArray.getJSONObject(i).toClassObject(CouponStore::class).also { couponStore ->
                                    val storeId = couponStore?.couponStoreId
                                    // Picks the first coupon whose store-id list contains this
                                    // store's id; indexOf gives -1 when the id is absent, and a
                                    // null list also gives -1. If no coupon matches, coupon is
                                    // null and the marker is still added, with no coupon id or
                                    // text.
                                    val coupon = couponList.firstOrNull { coupon: Coupon? ->
                                        (coupon?.couponStoreId?.indexOf(storeId) ?: -1) >= 0
                                    }
                                    setMarkerCoupon(coupon, couponStore)
                                }
                            }
                        }
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showError(result.error.toString())
                        showLog("can't get coupon list")
                    }
                }
            }
    }

    /**
     * --- Fetch the stores of the item from the getStoreInfo API, add them to the item's
     * --- store info list and call the callback
     * @param item Item object holding store location and related information
     * @param callback Called with the item once its store info has been added
    * */
    internal fun fetchStoreInfo(item: Item?, callback: (item: Item?) -> Unit) {
        // A WishListItem supplies its id; any other item is read as a RankingItem and supplies
        // itemId.
        val itemId: String? = if (item is WishListItem) item.id else (item as RankingItem).itemId
        // Without a location no request is made and the callback never runs; only a log line is
        // written.
        currentLocation?.let {
            // A null item id is sent as an empty string.
            Api.getStoreInfoUrl(itemId ?: "", it.latitude, it.longitude)
                .httpGet()
                .responseJson { _, _, result ->
                    if (!isAdded) return@responseJson

                    when (result) {
                        is Result.Success -> {
                            result.value.obj().getJSONArray("store").also { storeJsonArray ->
                                for (j in 0 until storeJsonArray.length()) {
                                    val storeInfo =
                                        storeJsonArray.getJSONObject(j).toClassObject(StoreInfo::class)
                                    item.storeInfoList.add(storeInfo!!)
                                }
                                // The callback runs once, after all stores are added; it also runs
                                // when the store array is empty, and then setMarker adds no
                                // markers.
                                callback(item)
                            }
                        }
                        is Result.Failure -> {
                            Toast.makeText(
                                mContext,
                                cTranslates.print("confirm_share_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                            showError(result.error.toString())
                            showLog(" [ fetchStoreInfo ] failed to fetch store info ")
                        }
                    }
                }
        } ?: run{
            showLog("can't get current location")
        }
    }

    /**
     * --- Set the google map marker with the relevant storeInfo object and add to the map
     * @param item Item object holding store location and related information
    * */
    internal fun setMarker(item: Item?) {
        val markerList = mutableListOf<Marker?>()
        item?.storeInfoList?.forEach { storeInfo: StoreInfo? ->
            val lat = storeInfo?.lat?.toDouble() ?: 0.0
            val lng = storeInfo?.lng?.toDouble() ?: 0.0

            val storeLatLng = LatLng(lat, lng)
            val markerOptions = MarkerOptions()
                .position(storeLatLng)

            // A liked item gets a visible marker with its category icon and a MarkerTag, so
            // tapping it opens the card.
            if (item is WishListItem) {
                markerOptions.icon(
                    bitmapDescriptorFromVector(
                        mContext,
                        Utils.Map.getCategoryImage(item.categoryId ?: "")
                    )
                )
                val marker = googleMap?.addMarker(markerOptions)
                marker?.tag = MarkerTag(storeInfo, item)
                markerList.add(marker)
            } else {
                // Any other item gets a hidden marker tagged with a bare StoreInfo; the click
                // listener only logs for such tags.
                markerOptions.icon(
                    bitmapDescriptorFromVector(
                        mContext,
                        Utils.Map.getCategoryImage((item as WishListItem).categoryId ?: "")
                    )
                )
                val marker = googleMap?.addMarker(markerOptions)
                marker?.isVisible = false
                marker?.tag = storeInfo
                markerList.add(marker)
            }

            if (markerList.size == item.storeInfoList.size - 1 && item is WishListItem) {
                wantMarkerList?.add(markerList)
            }
        }
    }

    /**
     * --- Set a google map marker for the matched couponStore object from fetchCouponStoreList and
     * add to the map
     * @param coupon [Coupon] object holding various metadata of a coupon
     * @param couponStore [CouponStore] object holding store location and related information
    * */
    private fun setMarkerCoupon(coupon: Coupon?, couponStore: CouponStore?) {
        val markerList = mutableListOf<Marker?>()
        // A missing coordinate falls back to 0.0, as in setMarker.
        val lat = couponStore?.storeLat?.toDouble() ?: 0.0
        val lng = couponStore?.storeLng?.toDouble() ?: 0.0
        val storeLatLng = LatLng(lat, lng)
        val markerOptions = MarkerOptions()
            .position(storeLatLng)
            .also {
                it.icon(
                    bitmapDescriptorFromVector(
                        mContext,
                        Utils.Map.getCategoryImage("coupon")
                    )
                )
            }
        val marker = googleMap?.addMarker(markerOptions)

        // Builds a StoreInfo from the coupon and the store; distance is null, so the card shows no
        // distance text for coupon markers.
        StoreInfo().also { storeInfo ->
            storeInfo.distance = null
            storeInfo.couponId = coupon?.couponId
            storeInfo.couponText = coupon?.detailEvent
            storeInfo.name = couponStore?.storeName
            storeInfo.address = couponStore?.storeAddress
            storeInfo.lat = couponStore?.storeLat
            storeInfo.lng = couponStore?.storeLng

            val item = WishListItem()
            item.image = coupon?.couponShopImage

            marker?.tag = MarkerTag(storeInfo, item)
            markerList.add(marker)
        }
    }

    /**
     * --- Turn the various category images from drawable format to the BitmapDescriptor format
     * --- that is used for the google map markers
     * @param context Context reference
     * @param vectorResId Id value of the drawable resource from the R class
    * */
    private fun bitmapDescriptorFromVector(
        context: Context,
        vectorResId: Int
    ): BitmapDescriptor {
        // The drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, because map
        // markers take bitmaps and vector drawables must be rendered onto a canvas first.
        val drawable = ContextCompat.getDrawable(context, vectorResId) as Drawable
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap =
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * --- Set the bottom card view with the required storeInfo and item class objects
     * @param markerTag Composite parameter holding a StoreInfo and WishListItem object reference
    * */
    @SuppressLint("ClickableViewAccessibility")
    private fun setCardView(markerTag: MarkerTag) {
        // The peek height is the card's measured height plus 32 times scale; for example, 200 px
        // measured with scale 3 gives 296 px. The measured height comes from the last layout pass.
        cardHeight = shopInfoCard.measuredHeight + 32 * scale
        behavior.peekHeight = cardHeight

        val storeInfo: StoreInfo? = markerTag.storeInfo
        val item: WishListItem? = markerTag.item

        val cardImage = shopInfoCard.findViewById(R.id.image_product_map) as ImageView
        val navigationImage = shopInfoCard.findViewById(R.id.image_navigation_map) as ImageView
        val itemNameText = shopInfoCard.findViewById(R.id.text_item_name_map) as TextView
        val shopNameText = shopInfoCard.findViewById(R.id.text_shop_name_map) as TextView
        val addressText = shopInfoCard.findViewById(R.id.text_address_shop_map) as TextView
        val distanceText = shopInfoCard.findViewById(R.id.text_distance_map) as TextView
        val couponTextView = shopInfoCard.findViewById(R.id.text_coupon_map) as TextView

        // Fills the card from both halves of the tag: the image and name come from the item, and
        // the shop name and address come from the store.
        cardImage.load(mContext, item?.image)
        itemNameText.text = item?.name
        shopNameText.text = storeInfo?.name
        addressText.text = storeInfo?.address
        // The distance string is multiplied by 1000 and then by 1.6 and rounded; for example,
        // "0.5" gives 500, then 800, shown as the map_distance text followed by "800 m". A null
        // distance clears the text.
        storeInfo?.distance?.let { storeDistance ->
            val distance =
                storeDistance.toDouble().times(1000)
                    .times(1.6).roundToInt()
            val distanceString = cTranslates.print("map_distance") + " " + distance + " m"
            distanceText.text = distanceString
        } ?: run {
            distanceText.text = ""
        }

        // The coupon text gets a leading space; for example, "10% off" shows as " 10% off". A null
        // text clears the view.
        storeInfo?.couponText?.let { couponText ->
            val coupText = " " + couponText
            couponTextView.text = coupText
        } ?: run {
            couponTextView.text = ""
        }

        // Collapsing shows the card at the peek height set above.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // The listener is replaced on every setCardView call, so navigation always uses the store
        // that was tapped last.
        navigationImage.setOnClickListener {
            // The geo URI holds the coordinates and adds the encoded address as the query, so a
            // missing value appears in the text as "null".
            Uri.parse(
                "geo:" + storeInfo?.lat + "," +
                        storeInfo?.lng + "?q=${Uri.encode(storeInfo?.address)}"
            )
                .let { location ->
                    Intent(Intent.ACTION_VIEW, location)
                }.also {
                    startActivity(it)
                }
        }
    }

    /**
     * Only MarkerTag tags open the card; any other tag, such as a bare StoreInfo, is only logged.
     */
    private val markerClickListener = GoogleMap.OnMarkerClickListener { marker ->
        if (marker.tag is MarkerTag) {
            (marker.tag as MarkerTag).also {
                currentCardItem = it
                setCardView(it)
            }
        } else {
            showLog("can't get tag")
        }
        // Returning false lets the map run its default marker action, which centers the camera on
        // the marker. That move ends in a camera-idle event, which resets currentLocation.
        return@OnMarkerClickListener false
    }

    /**
     * Stored as a marker's tag; item is never null while storeInfo may be, and being a data class,
     * tags compare by value.
     */
    private data class MarkerTag(val storeInfo: StoreInfo?, val item: WishListItem)
}
