/*
 * Shows a Google map for one product. onCreate fills the title and back button, adds a
 * SupportMapFragment in code and asks for the map asynchronously. Once the map is ready,
 * showStores moves the camera and sends a Fuel GET for nearby stores. The JSON reply is turned
 * into one marker per store. Every callback checks isFinishing first, so a closed screen ignores
 * late replies.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.common.model.StoreInfo
import jp.co.aldelio.Aldelio1.common.utils.CurrentLocation
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import timber.log.Timber

/**
 * Map of the stores near the user that sell the product passed in the "product" extra. Opened
 * from the product detail's map link; back closes it.
 */
class ProductDetailMapActivity : AppCompatActivity() {

    private val logTag = ProductDetailMapActivity::class.java.simpleName

    /**
     * The cast fails if the extra is missing or is not a Product. The activity must therefore be
     * started with one, and it is first read in onCreate for the title.
     */
    private val product by lazy { intent.getSerializableExtra("product") as Product }

    /**
     * The language comes from Api.getLocalLang. It is loaded only when first needed, which is the
     * error toast.
     */
    private val cTranslates: Translates by lazy { Translates(this).apply { load(Api.getLocalLang()) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail_map)

        findViewById<TextView>(R.id.text_title_activity_product_detail_map).text = product.name
        findViewById<ImageButton>(R.id.image_back_activity_product_detail_map).setOnClickListener { finish() }

        // The map fragment is created in code and placed in the container, not declared in the
        // layout.
        val mapFragment = SupportMapFragment()
        supportFragmentManager.transact {
            replace(R.id.container_map_activity_product_detail_map, mapFragment)
        }
        // The callback runs once the map is ready. A null map means no camera move and no store
        // request.
        mapFragment.getMapAsync { map -> map?.let { showStores(it) } }
    }

    /**
     * Centres the map on the last stored location and puts one marker on each store the server
     * lists for this product around it.
     */
    private fun showStores(map: GoogleMap) {
        val current = CurrentLocation(this, this).getLatLong()
        // Zoom level 14 on the Maps scale, where larger values show a smaller area.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 14f))

        // A product without an id is sent as an empty string. The position is the same one the
        // camera was centred on.
        Api.getStoreInfoUrl(product.id ?: "", current.latitude, current.longitude)
            .httpGet()
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> {
                        // A reply without a "store" array shows no markers and no error.
                        val stores = result.value.obj().optJSONArray("store") ?: return@responseJson
                        for (i in 0 until stores.length()) {
                            val store = Utils.Object.toClassObject(stores.getJSONObject(i), StoreInfo::class)
                            // A store is skipped if it fails to map or if either coordinate is not
                            // numeric. For example lat "35.6" with lng "abc" gives null for lng,
                            // and that store gets no marker. After this line store is non-null, so
                            // store.lng needs no safe call.
                            val lat = store?.lat?.toDoubleOrNull() ?: continue
                            val lng = store.lng?.toDoubleOrNull() ?: continue
                            map.addMarker(MarkerOptions().position(LatLng(lat, lng)).title(store.name))
                        }
                    }
                    is Result.Failure -> {
                        // The failure toast reuses the shared error text and does not say what
                        // failed.
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        Timber.tag(logTag).d("failed to fetch stores ${result.error}")
                    }
                }
            }
    }
}
