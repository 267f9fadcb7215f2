/*
 * Fragment under the map that loads the user's wish list and a recommendation ranking into two
 * RecyclerViews. For each item it also looks up nearby stores and hands the filled item to the map
 * fragment as a marker. onViewCreated runs init, then setupView, then both fetches; init must come
 * first because it builds the adapters, scale and divider that setupRecyclerView uses. Coordinates
 * from onLocationChange feed every store lookup. Check clicks, both the mark-all image and single
 * rows, go to the want-list adapter and the map. Each network callback returns early once the
 * fragment is no longer added.
 */
package jp.co.aldelio.Aldelio1.oldmap

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.Item
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.model.StoreInfo
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.common.utils.Utils.Object.toClassObject
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import org.json.JSONObject

class MapBottomSheetFragment : BaseFragment(),
  OnLocationChangeListener,
  OnItemCheckClickListener {

  override val logTag = MapBottomSheetFragment::class.java.simpleName

  /**
   * Created in init, so they are only usable after onViewCreated has run init.
   */
  private lateinit var wantListAdapter: MapProductListRecyclerAdapter
  private lateinit var recommendListAdapter: MapRecommendListRecyclerAdapter

  private lateinit var dividerItemDecoration: DividerItemDecoration

  /**
   * These views resolve lazily through view!!, so the first access must happen after the view
   * exists; earlier access throws.
   */
  private val wantListRecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_want_list_fragment_map_product_list) }
  private val recommendListRecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_recommend_fragment_map_product_list) }
  internal val wantListProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_want_list_fragment_map_product_list) }
  internal val recommendListProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_recommend_list_fragment_map_product_list) }
  internal val markAllText by lazy { view!!.findViewById<TextView>(R.id.text_mark_count_fragment_map_product_list) }
  private val checkImage by lazy { view!!.findViewById<ImageView>(R.id.image_check_fragment_map_product_list) }

  /**
   * This is the same object as wantListAdapter, so a mark-all toggle reaches the want-list rows.
   */
  private lateinit var onWantListCheckImageClickListener: OnCheckImageClickListener

  // MapFragment
  private var mapFragment: MapContract.View? = null

  // wish list items fetched for the want list
  private val itemList = mutableListOf<WishListItem?>()

  /**
   * Both stay 0.0 until onLocationChange is called, so any store lookup started before then sends
   * 0.0, 0.0.
   */
  private var currentLat: Double = 0.0
  private var currentLng: Double = 0.0
  /**
   * Holds every ranking object read from the ranking response; recommendations are filtered from
   * it.
   */
  private val rankingArrayList = ArrayList<JSONObject>()

  override fun getLayout() = R.layout.fragment_map_product_list

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.mContext = context
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    init()
    setupView()

    // fetch want list
    fetchWantList()
    // fetch recommend list
    fetchRecommendList()
  }

  private fun init() {
    // Requires the host activity to be MainActivity; any other host makes this cast throw.
    val mainFragment = (context as MainActivity).supportFragmentManager
      .findFragmentByTag(MainFragment::class.java.simpleName)
    // Safe casts leave mapFragment null when either fragment is not found; every later map call
    // uses ?. and is then skipped.
    mapFragment = (mainFragment as? MainFragment)
      ?.childFragmentManager
      ?.findFragmentByTag(OldMapFragment::class.java.simpleName) as? MapContract.View
    // scale is used by LinearItemDecoration in setupRecyclerView, which is why init runs before
    // setupView.
    scale = Utils.Size.getScale(mContext as AppCompatActivity)

    dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
    val drawable = ContextCompat.getDrawable(mContext, R.drawable.recycler_divider)
    // Throws if the divider drawable cannot be loaded.
    dividerItemDecoration.setDrawable(drawable!!)

    // various RecyclerView Adapter initialize
    wantListAdapter = MapProductListRecyclerAdapter(mContext)
    recommendListAdapter = MapRecommendListRecyclerAdapter(mContext)

    // Listeners
    onWantListCheckImageClickListener = wantListAdapter
    // The fragment receives row check events from both adapters through onItemCheckClick.
    wantListAdapter.setListener(this)
    recommendListAdapter.setListener(this)

    // init selected
    checkImage.isSelected = true
  }

  private fun setupView() {
    setupRecyclerView()
    setClickListener()
  }

  private fun setupRecyclerView() {
    if (!isAdded) return

    wantListRecyclerView.adapter = wantListAdapter
    wantListRecyclerView.layoutManager = LinearLayoutManager(mContext)
    // One divider decoration instance is added to both lists.
    wantListRecyclerView.addItemDecoration(LinearItemDecoration(scale, 16))
    wantListRecyclerView.addItemDecoration(dividerItemDecoration)
    wantListRecyclerView.isNestedScrollingEnabled = false

    recommendListRecyclerView.adapter = recommendListAdapter
    recommendListRecyclerView.layoutManager = LinearLayoutManager(mContext)
    recommendListRecyclerView.addItemDecoration(LinearItemDecoration(scale, 16))
    recommendListRecyclerView.addItemDecoration(dividerItemDecoration)
    recommendListRecyclerView.isNestedScrollingEnabled = false
  }

  private fun setClickListener() {
    checkImage.setOnClickListener {
      // The selection is flipped first and the new state is passed on. For example, selected true
      // becomes false after a click, and both adapter and map receive false.
      checkImage.apply { isSelected = !isSelected }.let {
        onWantListCheckImageClickListener.onCheckImageClick(it.isSelected)
        mapFragment?.onCheckButtonClick(it.isSelected)
      }
    }
  }

  private fun fetchWantList() {
    wantListProgressBar.setVisible()

    Api.getLikeListUrl()
      .httpGet()
      .responseJson { _, _, result ->

        if (!isAdded) return@responseJson
        // A failure shows a toast and leaves the progress bar visible.
        when (result) {
          is Result.Failure -> {
            Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            showLog("can't get like list")
          }
          is Result.Success -> {
            val items = result.value.obj().getJSONArray("items")
            markAllText.text = "Mark all (${items.length()})"
            // With zero items the loop's last-index check never runs, so the bar is hidden here
            // instead.
            if (items.length() == 0) wantListProgressBar.setInvisible()
            for (i in 0 until items.length()) {
              val item = items.getJSONObject(i)
              val wishListItem = item.toClassObject(WishListItem::class)
              // Every fetched item starts checked, matching the mark-all image selected in init.
              wishListItem?.isChecked = true
              // The store lookup is asynchronous. The item is added to the list right away, and
              // its marker is set only when store info arrives.
              fetchStoreInfo(wishListItem) { mapFragment?.setMarker(it) }
              itemList.add(wishListItem)
              wantListAdapter.add(wishListItem)
              // The bar is hidden after the last item is added.
              if (i == items.length() - 1) {
                wantListProgressBar.setInvisible()
              }
            }
          }
        }
      }
  }

  private fun fetchRecommendList() {
    recommendListProgressBar.setVisible()

    Api.getRankingUrl()
      .httpGet()
      .responseJson { _, _, result ->
        if (!isAdded) return@responseJson
        when (result) {
          is Result.Failure -> {
            Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            showLog("[ fetchRecommendList ] failed")
            return@responseJson
          }
          is Result.Success -> {
            val all = result.value.obj().getJSONArray("all_ranking")
            (0 until all.length()).forEach { rankingArrayList.add(all.getJSONObject(it)) }
            // only the ranking with id 1 is shown as recommendations
            val filteredList = rankingArrayList.filter { it.getString("ranking_id") == "1" }
            // Expects at least one ranking whose ranking_id is "1"; on an empty filter result, [0]
            // throws.
            val filteredItems = filteredList[0].getJSONArray("items")
            // At most ten items (indexes 0 through 9) are read; a ranking with fewer than ten
            // items shows all of its items.
            for (i in 0 until minOf(10, filteredItems.length())) {
              val recommendedItem = filteredItems.getJSONObject(i).toClassObject(RankingItem::class)
              fetchStoreInfo(recommendedItem) { mapFragment?.setMarker(it) }
              recommendListAdapter.add(recommendedItem)
              // The bar is hidden after the first item is added; with zero items it stays visible.
              if (i == 0) {
                recommendListProgressBar.setInvisible()
              }
            }
          }
        }
      }
  }

  internal fun fetchStoreInfo(item: Item?, callback: (Item?) -> Unit) {

    // WishListItem supplies id; anything else is cast to RankingItem, so another Item type or null
    // throws here.
    val itemId = when (item) {
      is WishListItem -> item.id
      else -> (item as RankingItem).itemId
    }
    // A null id is sent as an empty string, with the coordinates held at call time.
    Api.getStoreInfoUrl(itemId ?: "", currentLat, currentLng)
      .httpGet()
      .responseJson { _, _, result ->

        if (!isAdded) return@responseJson
        when (result) {
          is Result.Failure -> {
            Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            showLog(" [ fetchStoreInfo ] failed to fetch store info ")
            return@responseJson
          }
          is Result.Success -> {
            val storeInfoList = result.value.obj().getJSONArray("store")

            // The callback fires once, after the last store is appended; an empty store array
            // never calls it, so that item gets no marker.
            for (j in 0 until storeInfoList.length()) {
              val storeInfo = storeInfoList.getJSONObject(j).toClassObject(StoreInfo::class)
              // Throws if a store entry cannot be converted to StoreInfo.
              item.storeInfoList.add(storeInfo!!)
              if (j == storeInfoList.length() - 1) {
                callback(item)
              }
            }
          }
        }
      }
  }

  /**
   * Clears the want-list adapter and fetches the list again.
   */
  fun reset() {
    wantListProgressBar.setVisible()
    wantListAdapter.clear()
    fetchWantList()
  }

  override fun onLocationChange(lat: Double, lng: Double) {
    currentLat = lat
    currentLng = lng
  }

  override fun onItemCheckClick(position: Int, item: WishListItem?, allChecked: Boolean) {
    // The adapter reports whether all rows are checked, and the mark-all image mirrors it.
    checkImage.isSelected = allChecked
    // The map receives the row position and the item's new checked state; a null item counts as
    // unchecked.
    mapFragment?.onItemCheckButtonClick(position, item?.isChecked ?: false, MapListType.WANT)
  }

  override fun onItemCheckClick(position: Int, item: RankingItem?) {
    // Recommendation rows do not affect the mark-all image; only the map is told.
    mapFragment?.onItemCheckButtonClick(position, item?.isChecked ?: false, MapListType.RECOMMEND)
  }

}
