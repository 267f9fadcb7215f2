/*
 * Shows one store's name, category and address from a StoreInfo passed in through newInstance's
 * arguments. Tapping the navigation icon opens a geo: URI in an external map app. Each view getter
 * finds its view again on every access. onViewCreated fills in the text first and then attaches
 * the click listener. If the arguments are missing, storeInfo is null, and the name and address
 * are left empty.
 */
package jp.co.aldelio.Aldelio1.oldmap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.StoreInfo
import jp.co.aldelio.Aldelio1.common.utils.Utils

class MapPlaceFragment : BaseFragment() {
    override val logTag: String = MapPlaceFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_map_place

    private val storeInfo: StoreInfo? by lazy {
        // The safe cast gives null when the key is missing or holds another type.
        arguments?.getSerializable(STORE_INFO) as? StoreInfo
    }
    /**
     * Resolved on each use, so the view must exist; view!! throws otherwise.
     */
    private val recyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_fragment_map_place)
    private val storeNameText get() = view!!.findViewById<TextView>(R.id.text_store_fragment_map_place)
    private val storeCategoryText get() = view!!.findViewById<TextView>(R.id.text_store_category_fragment_map_place)
    private val addressText get() = view!!.findViewById<TextView>(R.id.text_store_address_fragment_map_place)
    private val navigationButton get() = view!!.findViewById<ImageView>(R.id.image_navigation_fragment_map_place)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setClickListener()
    }

    private fun setupView() {
        storeNameText.text = storeInfo?.name
        // A missing categoryId is looked up as "others".
        storeCategoryText.text = Utils.Map.getCategoryName(storeInfo?.categoryId ?: "others")
        addressText.text = storeInfo?.address
    }

    private fun setClickListener() {
        navigationButton.setOnClickListener {
            // For example, lat 35.6, lng 139.7 and the address "A 1" give geo:35.6,139.7?q=A%201.
            // Here the coordinates place the map and the encoded address is the search label.
            val uri =
                Uri.parse("geo:${storeInfo?.lat},${storeInfo?.lng}?q=${Uri.encode(storeInfo?.address)}") //緯度、経度で検索してからラベル（住所）で検索
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    companion object {
        private const val STORE_INFO = "storeInfo"
        fun newInstance(item: StoreInfo): MapPlaceFragment {
            val fragment = MapPlaceFragment()
            val bundle = Bundle()
            // The argument survives recreation because StoreInfo is stored as a Serializable in
            // the Bundle.
            bundle.putSerializable(STORE_INFO, item)
            fragment.arguments = bundle
            return fragment
        }
    }
}
