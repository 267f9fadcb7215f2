/*
 * Runs the map tab: a Google Map with a draggable bottom sheet that hosts MapBottomSheetFragment,
 * markers for wish-list (want) and ranking (recommend) items, and live location updates.
 * onViewCreated sizes the sheet, requests the map asynchronously, pushes the list fragment and
 * then subscribes to location fixes, which move the current-location marker and are forwarded to
 * the list fragment. setMarker stores one marker group per item in wantMarkerList or
 * recommendMarkerList, and the check-button callbacks toggle those groups by index. Tapping a
 * store marker stacks a MapPlaceFragment over the list, and the background or the "view list"
 * button pops it again.
 */
package jp.co.aldelio.Aldelio1.oldmap

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.Item
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.model.StoreInfo
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.main.MainActivity
import timber.log.Timber

/** マップタブ */
class OldMapFragment : BaseFragment(), MapContract.View {

    override val logTag: String get() = OldMapFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_old_map

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; when true, the next
         * onHiddenChanged that shows this fragment clears the want markers and resets it to false.
         */
        var shouldWantListUpdate: Boolean = false
    }

    /**
     * These lazy lookups dereference view!!, so they must first be read after onViewCreated, and
     * the first view found is cached from then on.
     */
    private val bottomSheetView: NestedScrollView by lazy { view!!.findViewById<NestedScrollView>(R.id.bottom_sheet_fragment_map) }
    private val viewListButton: Button by lazy { view!!.findViewById<Button>(R.id.button_view_list_fragment_map) }
    private val backgroundView: View by lazy { view!!.findViewById<View>(R.id.view_alpha_change_fragment_map) }
    lateinit var behavior: BottomSheetBehavior<View>
    lateinit var mapFragment: SupportMapFragment
    /**
     * Stays null until getMapAsync delivers the map, so any addMarker call made before that yields
     * a null marker.
     */
    var googleMap: GoogleMap? = null
    lateinit var mapBottomSheetFragment: MapBottomSheetFragment
    lateinit var mapPlaceFragment: MapPlaceFragment
    /**
     * Assigned in setupProductListFragment, which must run before the first location callback uses
     * it.
     */
    private lateinit var onLocationChangeListener: OnLocationChangeListener

    /**
     * Makes the camera jump and the my-location layer setup happen only on the first fix.
     */
    private var isFirstLocation = true
    private var currentLocationMarker: Marker? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationCallback: LocationCallback? = null

    /**
     * The outer index is the order in which setMarker received items of each type, and each inner
     * list holds one item's markers, one per store; onItemCheckButtonClick relies on that index
     * matching the list position.
     */
    private var wantMarkerList: MutableList<MutableList<Marker?>> = mutableListOf()
    private var recommendMarkerList: MutableList<MutableList<Marker?>> = mutableListOf()

    /* 全アイテム */
    private val allItemList = arrayListOf<Item>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init must come first because setupBottomSheetView reads screenHeight, and
        // initLocationClient comes last because its callback uses onLocationChangeListener, set in
        // setupView.
        init()
        setupView()
        observeBackStack()

        initLocationClient()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (isHidden.not() && this::mapBottomSheetFragment.isInitialized) {
            // want リスト更新があった時にリセット
            if (shouldWantListUpdate) {
                // Only the want markers are removed and their groups cleared, so indices rebuilt
                // by later setMarker calls start again from 0. The recommended markers and
                // recommendMarkerList stay, since the recommend list is not fetched again. The
                // flag is consumed, so the reset runs once per update.
                mapBottomSheetFragment.reset()
                wantMarkerList.forEach { markers -> markers.forEach { it?.remove() } }
                wantMarkerList = mutableListOf()
                shouldWantListUpdate = false
            }
        }

        // Re-subscribes every time the tab becomes visible; initLocationClient drops the previous
        // callback first, so repeated showing does not stack subscriptions.
        if (isHidden.not() && this::mapBottomSheetFragment.isInitialized) {
            if (MainActivity.fineLocationPermissionGranted && MainActivity.coarseLocationPermissionGranted) {
                initLocationClient()
            }
        }

    }

    override fun onDestroyView() {
        // Stops updates before the view goes away so the callback no longer touches the map or the
        // list fragment.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        super.onDestroyView()
    }

    private fun initLocationClient() {
        // Removes the old subscription before fusedLocationClient is replaced, since afterwards
        // the old client could no longer be asked to remove it.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        val activity = mContext as MainActivity
        fusedLocationClient = FusedLocationProviderClient(activity)
        // Asks for a fix about every 60000 ms (one minute), accepting fixes as often as every 5000
        // ms when they are available.
        val locationRequest = LocationRequest().apply {
            interval = 60000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                val latitude = locationResult?.lastLocation?.latitude
                val longitude = locationResult?.lastLocation?.longitude
                // Both values are null when the result or its lastLocation is null; only then does
                // the toast appear.
                if (latitude != null && longitude != null) {
                    updateCurrentLocation(latitude, longitude)
                    onLocationChangeListener.onLocationChange(latitude, longitude)
                } else {
                    Toast.makeText(mContext, "Location permission iss not granted", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Without fine-location permission no request is made and locationCallback stays null, so
        // onDestroyView has nothing to remove.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.myLooper())
            locationCallback = callback
        }
    }

    private fun updateCurrentLocation(lat: Double, lng: Double) {
        // The previous marker is removed before a new one is added, so at most one
        // current-location marker exists.
        currentLocationMarker?.remove()
        val latLng = LatLng(lat, lng)
        currentLocationMarker = googleMap?.addMarker(MarkerOptions().position(latLng).title("現在地"))

        // On the first fix the camera zooms to 12.5 on the position, the map's own location layer
        // is enabled if permitted, and the marker just added is hidden in its place.
        if (isFirstLocation) {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.5F))
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap?.isMyLocationEnabled = true
            }

            currentLocationMarker?.isVisible = false
            isFirstLocation = false
        }
    }

    /** 初期化 */
    private fun init() {
        // screenHeight is the base for the sheet sizes computed in setupBottomSheetView.
        screenHeight = Utils.Size.getScreenHeight(context as AppCompatActivity)

        // The button starts faded out and is faded in only when the sheet hides or a marker is
        // tapped.
        hideViewListButton()
    }

    /** view 設定 */
    private fun setupView() {
        setupBottomSheetView()
        setupMapFragment()
        setupProductListFragment()

        setClickListener()
    }

    /** ボトムシート */
    private fun setupBottomSheetView() {
        bottomSheetView.apply {
            requestLayout()
            // The sheet is 75% of the screen and peeks at a quarter; for a 2000 px screen that is
            // 1500 px tall with a 500 px peek.
            layoutParams.height = (screenHeight * 7.5 / 10).toInt()
        }

        // ビヘイビアー初期化
        behavior = BottomSheetBehavior.from(bottomSheetView)
        // ビヘイビアー設定
        behavior.apply { peekHeight = screenHeight / 4 }

        observeBottomSheetState()
    }

    /** マップフラグメント */
    private fun setupMapFragment() {
        mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment_map) as SupportMapFragment

        // Posting defers getMapAsync to a later main-loop message, so googleMap and the marker
        // click listener are not in place right after setupView returns.
        Handler().post {
            mapFragment.getMapAsync { map ->
                googleMap = map
                googleMap?.setOnMarkerClickListener(markerClickListener)
            }
        }
    }

    /** 商品リストフラグメント */
    private fun setupProductListFragment() {
        mapBottomSheetFragment = MapBottomSheetFragment()
        // Adding to the back stack makes the list fragment the first entry; observeBackStack
        // counts entries against this.
        childFragmentManager.transact { replace(R.id.container_fragment_map, mapBottomSheetFragment).addToBackStack(null) }

        // The list fragment receives every location fix, so it must implement
        // OnLocationChangeListener.
        onLocationChangeListener = mapBottomSheetFragment
    }

    /** ボトムシートの状態 */
    private fun observeBottomSheetState() {
        behavior.setBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    backgroundView.setVisible()

                    // Only upward slides (positive offset) darken; at offset 0.5 the background
                    // alpha is 0.475 and gray is 255 - 114.75 = 140, and at 1.0 alpha is 0.95 and
                    // gray is 25.
                    if (slideOffset > 0) {
                        backgroundView.alpha = (slideOffset * 9.5 / 10).toFloat()

                        val window = (context as MainActivity).window
                        val gray = (255 - 255 * slideOffset * 0.9).toInt()
                        window.statusBarColor = Color.rgb(gray, gray, gray)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // 展開
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // This replaces the listener set by observeBackgroundView, so after
                            // the first expansion a background tap only collapses the sheet.
                            backgroundView.setOnClickListener {
                                try {
                                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                                } catch (e: Exception) {
                                    Timber.w(e)
                                }
                            }
                        }

                        // 縮小
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            backgroundView.setInvisible()

                            // MapPlaceFragment が前面にいないなら
                            if (childFragmentManager.fragments.last() !is MapPlaceFragment) hideViewListButton()
                        }

                        // 隠れた -> リストを見るボタン表示
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            backgroundView.setInvisible()

                            // Once the sheet is hidden, the "view list" button is the way to bring
                            // it back to collapsed.
                            showViewListButton()
                        }
                    }
                }
            }
        )
    }

    private fun setClickListener() {
        observeBackgroundView()

        viewListButton.setOnClickListener {
            // 前面のフラグメントが MapPlaceFragment ならマップリストを見せる
            if (childFragmentManager.fragments.last() is MapPlaceFragment) {
                // Pops the MapPlaceFragment, then shows the list fragment that was hidden when the
                // place fragment was added.
                childFragmentManager.popBackStack()

                childFragmentManager.transact { show(mapBottomSheetFragment) }
            }

            // シートが隠れているなら縮小状態に戻す
            if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /** バックスタックの追加または削除でリスナーが検知される */
    private fun observeBackStack() {
        childFragmentManager.addOnBackStackChangedListener {
            // 前面のフラグメント
            val topFragment = childFragmentManager.fragments.last()

            when (topFragment) {
                // マップリストが front にいるなら
                is MapBottomSheetFragment -> {
                    // バックスタック数が 2（マップリスト、シート）でないなら "リストを見る" ボタンは見せない
                    if (childFragmentManager.backStackEntryCount != 2) hideViewListButton()
                }
            }
        }
    }

    /** 背景 */
    private fun observeBackgroundView() {
        backgroundView.setOnClickListener {
            // 前面のフラグメントが MapPlaceFragment ならマップリストを見せる
            if (childFragmentManager.fragments.last() is MapPlaceFragment) childFragmentManager.popBackStack()

            if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /** リストを見るを隠す */
    fun hideViewListButton() {
        // Only alpha is animated over 300 ms; the view's visibility is left as it is.
        viewListButton.animate().alpha(0f).setDuration(300).start()
    }

    /** リストを見るを見せる */
    fun showViewListButton() {
        // Resetting to 0 first makes the 300 ms fade-in run even when the button is already
        // showing.
        viewListButton.alpha = 0f
        viewListButton.setVisible()
        viewListButton.animate().alpha(1f).setDuration(300).start()
    }

    /** マップクリックリスナー */
    private val markerClickListener = object : GoogleMap.OnMarkerClickListener {
        // Any marker tap shows the button and replaces an open MapPlaceFragment with one for the
        // tapped store; markers without a StoreInfo tag, such as the current-location marker, only
        // log. Returning false keeps the map's default marker handling.
        override fun onMarkerClick(marker: Marker): Boolean {
            showViewListButton()

            val last = childFragmentManager.fragments.last()

            if (last is MapPlaceFragment) childFragmentManager.popBackStack()

            val tag = marker.tag

            // StoreInfo
            if (tag is StoreInfo) {
                // フラグメント生成
                mapPlaceFragment = MapPlaceFragment.newInstance(tag)

                // トランザクションhide、add
                childFragmentManager.transact { hide(mapBottomSheetFragment).add(R.id.container_fragment_map, mapPlaceFragment).addToBackStack(null) }
            } else {
                showLog("can't get tag")
            }

            return false
        }
    }

    /**
     * マーカーをセット
     *
     * @param item Item
     */
    override fun setMarker(item: Item?) {
        // Collects this item's markers, one per store, including null entries when the map is not
        // ready yet.
        val currentAddead = mutableListOf<Marker?>()

        // 店舗ごとのマーカー作成
        item?.storeInfoList?.forEach { storeInfo ->
            val markerLatLng = LatLng(storeInfo?.lat?.toDouble() ?: 0.0, storeInfo?.lng?.toDouble() ?: 0.0)
            val markerOption = MarkerOptions().position(markerLatLng).title(storeInfo?.name)

            var marker: Marker?

            when {
                // Want markers are shown at once, while ranking markers are added hidden and
                // appear only when their item is checked.
                item is WishListItem -> {
                    val resourceId = Utils.Map.getCategoryImage(item.categoryId ?: "")

                    markerOption.icon(BitmapDescriptorFactory.fromResource(resourceId))
                    marker = googleMap?.addMarker(markerOption)
                    marker?.tag = storeInfo

                    currentAddead.add(marker)
                }

                else -> {
                    // Every non-WishListItem is cast to RankingItem, so any other Item type throws
                    // ClassCastException here.
                    val resourceId = Utils.Map.getCategoryImage((item as RankingItem).itemCategory ?: "")

                    markerOption.icon(BitmapDescriptorFactory.fromResource(resourceId))
                    marker = googleMap?.addMarker(markerOption)
                    marker?.isVisible = false
                    marker?.tag = storeInfo

                    currentAddead.add(marker)
                }
            }

            // 各マーカーリストに追加
            if (currentAddead.size == item.storeInfoList?.size) {
                // The group is appended only on the last store's pass, when its size equals
                // storeInfoList's; an item with 3 stores is added once, on the third pass, and an
                // item with no stores adds no group.
                when {
                    item is WishListItem -> wantMarkerList.add(currentAddead)
                    else -> recommendMarkerList.add(currentAddead)
                }
            }
        }
    }

    /**
     * マーカーチェックボタンクリック
     *
     * @param allChecked Boolean
     */
    override fun onCheckButtonClick(allChecked: Boolean) {
        // Applies only to want markers; recommend markers are left unchanged.
        wantMarkerList.forEach { markerList ->
            markerList.forEach { marker -> marker?.isVisible = allChecked }
        }
    }

    /**
     * マーカーチェックアイテムボタンクリック
     *
     * @param position Int
     * @param isChecked Boolean
     * @param type MapListType
     */
    override fun onItemCheckButtonClick(position: Int, isChecked: Boolean, type: MapListType) {
        when (type) {
            // position indexes the marker groups directly, so a position without a group throws
            // IndexOutOfBoundsException.
            MapListType.WANT -> wantMarkerList[position].forEach { marker -> marker?.isVisible = isChecked }
            else -> recommendMarkerList[position].forEach { marker -> marker?.isVisible = isChecked }
        }
    }

    override fun onItemAdded(item: Item) {
        // Items are only appended here, never removed.
        allItemList.add(item)
    }
}
