package jp.co.aldelio.Aldelio1

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.provider.Settings
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.coupon.CouponDetailFragment
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.map.MapFragment
import jp.co.aldelio.Aldelio1.map.WantListMapFragment
import jp.co.aldelio.Aldelio1.productdetail.ProductDetailFragment
import jp.co.aldelio.Aldelio1.scan.ScanFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** J15 the scan tab and J16 the maps, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class ScanMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host by lazy { AppHost() }

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
        MainActivity.cameraPermissionGranted = false
        FusedLocationProviderClient.currentLocation = null
    }

    private val scan get() = host.mainFragment.childFragmentManager.findFragmentByTag("ScanFragment") as ScanFragment

    /** The scanner hands in a decoded barcode, as the camera does. */
    private fun scanned(text: String, format: BarcodeFormat = BarcodeFormat.EAN_13) {
        scan.handleResult(Result(text, null, null, format))
        host.settle()
    }

    private fun opened() = host.visibleFragments().filterIsInstance<ProductDetailFragment>().map { it.requireArguments().getString("productId") }

    @Test
    fun scanTabAsksForTheCameraThenABarcodeOpensItsProduct() {
        host.mainWith()
        host.click(R.id.bottom_scan)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val settings = dialog.findViewById<TextView>(R.id.text_open_popup_scan)
        assertEquals("Open settings", settings.text)
        settings.performClick()
        host.settle()
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.last().action)
        assertEquals("package:" + app.packageName, host.external.last().dataString)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        MainActivity.cameraPermissionGranted = true
        host.click(R.id.bottom_home)
        host.click(R.id.bottom_scan)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
        scanned("4901001000021")
        assertEquals(listOf("4901001000021"), opened())
        assertEquals("1", host.visibleFragments().filterIsInstance<ProductDetailFragment>().single().requireArguments().getString("actionType"))
        host.current.onBackPressed()
        host.settle()
        host.mainFragment.enableScan = false
        scanned("4901001000038")
        assertEquals(emptyList<String>(), opened())
    }

    @Test
    fun onlyProductBarcodesOpenAndEachIsCounted() {
        val storage = AldelioStorage(app)
        storage.set("scan_count", -3)
        host.mainWith()
        host.click(R.id.bottom_scan)
        scanned("https://example.com/qr", BarcodeFormat.QR_CODE)
        assertEquals(emptyList<String>(), opened())
        assertEquals(-3, storage.getValueInt("scan_count"))
        scanned("490100100001499")
        assertEquals(listOf("4901001000014"), opened())
        assertEquals(1, storage.getValueInt("scan_count"))
        host.current.onBackPressed()
        scanned("012345678905", BarcodeFormat.UPC_A)
        assertEquals(listOf("012345678905"), opened())
        assertEquals(2, storage.getValueInt("scan_count"))
    }

    private fun want(vararg itemIds: String) {
        StubServer.members.getValue("100001").put("want", JSONArray(itemIds.toList()))
    }

    private fun at(lat: Double, lng: Double) = Location("test").apply { latitude = lat; longitude = lng }

    private fun map(): GoogleMap {
        var map: GoogleMap? = null
        host.visibleFragments().filterIsInstance<SupportMapFragment>().single().getMapAsync { map = it }
        host.settle()
        return map!!
    }

    /** Taps each marker at [storeId]'s place until the card under the map shows [name] as its item. */
    private fun tapMarker(storeId: String, name: String): TextView {
        val store = StubServer.rows("stores").first { it.getString("store_id") == storeId }
        val map = map()
        val card = host.current.findViewById<TextView>(R.id.text_item_name_map)
        map.markers.filter { it.position.latitude == store.getDouble("lat") && it.position.longitude == store.getDouble("lng") }
            .first { marker: Marker -> map.clickMarker(marker); host.settle(); card.text.toString() == name }
        return card
    }

    private fun card(id: Int) = host.current.findViewById<TextView>(id).text.toString()

    @Test
    fun mapShowsTheWantedItemsStoresAroundTheLocationAndTheCouponStores() {
        want("4901001000038", "4901001000014")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        FusedLocationProviderClient.currentLocation = at(35.6909, 139.7003)
        host.mainWith(uri = "aldelio://aldelio.mobile/map")
        assertTrue(host.visible(MapFragment::class.java) && host.visible(WantListMapFragment::class.java))
        assertTrue(map().isMyLocationEnabled)
        assertEquals(35.6909, map().cameraPosition.target.latitude, 0.0)

        tapMarker("2", "Cool Eye Drops")
        assertEquals("Kusuri Plus Shibuya", card(R.id.text_shop_name_map))
        assertEquals("2-24-1 Dogenzaka, Shibuya, Tokyo", card(R.id.text_address_shop_map))
        assertEquals(" 5% off purchases over 5,000 yen", card(R.id.text_coupon_map))
        assertTrue(host.current.findViewById<android.view.View>(R.id.card_shop_info).isShown)
        host.click(R.id.card_shop_info)
        assertEquals(listOf("4901001000038"), opened())
        host.current.onBackPressed()
        host.settle()

        tapMarker("3", "")
        assertEquals("Hoshi Department Store Ginza", card(R.id.text_shop_name_map))
        assertEquals(" Free gift wrapping and a welcome drink", card(R.id.text_coupon_map))
        host.click(R.id.card_shop_info)
        assertEquals("302", host.visibleFragments().filterIsInstance<CouponDetailFragment>().single().requireArguments().getString("couponID"))
    }

    private fun storesMarked(): Set<String> = map().markers.map { marker ->
        StubServer.rows("stores").first { it.getDouble("lat") == marker.position.latitude && it.getDouble("lng") == marker.position.longitude }
            .getString("store_id")
    }.toSet()

    @Test
    fun withoutLocationTheMapStartsAtItsDefaultPlaceAndFollowsTheCamera() {
        want("4901001000014")
        for (coupon in StubServer.rows("coupons")) coupon.put("end_day", "1640908800")
        FusedLocationProviderClient.currentLocation = at(35.6909, 139.7003)
        host.mainWith(uri = "aldelio://aldelio.mobile/map")
        assertFalse(map().isMyLocationEnabled)
        assertEquals(34.673656, map().cameraPosition.target.latitude, 0.0)
        assertEquals(setOf("4"), storesMarked())
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(35.6717, 139.7650), 12.5f))
        host.settle()
        assertEquals(setOf("3", "4"), storesMarked())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.current.onRequestPermissionsResult(2, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        host.settle()
        assertTrue(MainActivity.fineLocationPermissionGranted && host.visible(WantListMapFragment::class.java))
    }

    @Test
    fun aFailedStoreLookupShowsTheError() {
        want("4901001000038")
        StubServer.route("/v2/customer/map/jan_and_latlng_nearer") { throw StubServer.Refused(500, "down") }
        try {
            host.mainWith(uri = "aldelio://aldelio.mobile/map")
            assertEquals(Translates(app).apply { load("1") }.print("confirm_share_error"), ShadowToast.getTextOfLatestToast())
            assertEquals(setOf("1", "2", "3", "4"), storesMarked())
        } finally {
            StubServer.installRoutes()
        }
    }
}
