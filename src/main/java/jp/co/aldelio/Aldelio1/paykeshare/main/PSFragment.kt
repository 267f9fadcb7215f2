/*
 * Shows share items as tabs, one page per category, with search, filter and ordering, and lets the
 * user start a new listing. onViewCreated binds the views and shows a two-page intro dialog until
 * a storage flag is set. It then builds the pager after a 750 ms delay, using categories fetched
 * once and cached. A search submit or the filter popup's Save calls reloadSaleShareList, which
 * rebuilds the pager with the current query and selected filter and order ids. The sell text runs
 * getStatus, then createShareItem, and then opens PSShipActivity.
 */
package jp.co.aldelio.Aldelio1.paykeshare.main

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import java.util.concurrent.atomic.AtomicInteger

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.FilterItem
import jp.co.aldelio.Aldelio1.common.model.FilterType
import jp.co.aldelio.Aldelio1.common.model.AldelioShareTab
import jp.co.aldelio.Aldelio1.common.request.ShareitemFeedGettab
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.paykeshare.ship.PSShipActivity

import org.json.JSONArray
import org.json.JSONObject

class PSFragment : BaseFragment() {

	override val logTag: String = PSFragment::class.java.simpleName
	private lateinit var backButton: ImageButton
	private lateinit var filterOrderSetting: TextView
	private lateinit var searchView: SearchView
	private lateinit var tab: TabLayout
	private lateinit var viewPager: ViewPager
	private lateinit var progressBar: ProgressBar
	private lateinit var filterView: LinearLayout
	private lateinit var sellText: TextView
	private lateinit var progressToolbar: ProgressBar
	/**
	 * Page index for the intro dialog. It starts at 0 and is only advanced inside
	 * showAldelioShareFirstDialog.
	 */
	private val atomicInteger = AtomicInteger()

	/**
	 * Parallel per-page content for the two intro pages. Index 0 is the first page and index 1 the
	 * second, so all five lists must keep the same length.
	 */
	private val aldelioShareFirstImages = listOf(
			R.drawable.ic_image_first_1,
			R.drawable.ic_image_first_2
	)
	private val topTexts = listOf(
			"Sell Japanese products with no transaction fees",
			"You can buy Japanese products in Taiwan"
	)
	private val centerTexts = listOf(
			"Transaction fees are waived for all transfer requests for sales revenue of 3,000 yuan or more",
			"Payment by credit card or Aldelio Pt is possible"
	)
	private val bottomTexts = listOf(
			"※ if you do no request for a transfer of sales revenue, it will be stored as Aldelio Pt at 1.5 times the revenue amount. The points will be valid for 6 months from the date of purchase.",
			""
	)
	private val buttonTexts = listOf(
			"Next",
			"Start"
	)

	/**
	 * Returns new items on each call, so changing isCheck never alters the defaults. An item's
	 * position is the id kept in selectFilterId.
	 */
	private fun filterList() = listOf(
			FilterItem("全ての商品", true, FilterType.FILTER),
			FilterItem("在庫がある商品", false, FilterType.FILTER)
	)

	/**
	 * Positions 0 to 3 are the ids kept in selectOrderId.
	 */
	private fun orderList() = listOf(
			FilterItem("新着順", true, FilterType.ORDER),
			FilterItem("人気順", false, FilterType.ORDER),
			FilterItem("安い順", false, FilterType.ORDER),
			FilterItem("高い順", false, FilterType.ORDER)
	)

	/**
	 * Category tabs from the first successful fetch. Later rebuilds reuse them instead of
	 * requesting them again.
	 */
	private var jsonCategories : JSONArray? = null
	/**
	 * The query and the two ids are passed into every new PSPagerAdapter, so a change only takes
	 * effect on the next rebuild.
	 */
	private var searchText = ""
	private var selectFilterId = 0
	private var selectOrderId = 0

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		backButton = view.findViewById(R.id.image_button_back_aldelio_share)
		filterOrderSetting = view.findViewById(R.id.text_filter_order_setting)
		searchView = view.findViewById(R.id.search_view_fragment_search)
		tab = view.findViewById(R.id.tab_aldelio_share)
		viewPager = view.findViewById(R.id.pager_aldelio_share)
		progressBar = view.findViewById(R.id.progress_fragment_aldelio_share)
		filterView = view.findViewById(R.id.layout_filter_aldelio_share)
		sellText = view.findViewById(R.id.text_sell_aldelio_share)
		progressToolbar = view.findViewById(R.id.progress_toolbar_fragment_aldelio_share)
		// The intro shows until the flag is written, either by finishing both pages or by tapping
		// close.
		if (!aldelioStorage.getValueBoolean("open_paykeshare", false)) {
			showAldelioShareFirstDialog()
		}
		setListener()
		setupSearchView()
		prepareTabs()
	}

	private fun setListener() {
		backButton.setOnClickListener {
			mainFragment?.onBackButtonClicked()
		}
		// Hiding the text while the spinner shows stops a second tap until a request callback
		// restores it.
		sellText.setOnClickListener {
			progressToolbar.setVisible()
			sellText.setInvisible()
			getStatus()
		}
	}

	private fun setupSearchView() {
		searchView.isIconifiedByDefault = false
		searchView.clearFocus()
		searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			// Returning true here ignores live typing, so only a submit changes searchText.
			override fun onQueryTextChange(newText: String?): Boolean = true
			override fun onQueryTextSubmit(query: String?): Boolean {
				searchText = query ?: ""
				// An empty submit sets searchText to "" but does not reload, so the shown pages
				// keep the previous query's results.
				if (searchText != "") reloadSaleShareList()
				hideKeyboard(searchView)
				return true
			}
		})
	}

	private fun prepareTabs() {
		progressBar.setVisible()
		// The pager is built only after 750 ms with the spinner shown. setupChildFragment rechecks
		// isAdded because the fragment may be gone by then.
		Handler().postDelayed({
			setupChildFragment()
			progressBar.setInvisible()
		}, 750)
	}

	@SuppressLint("InflateParams")
	private fun showAldelioShareFirstDialog() {
		val builder = AlertDialog.Builder(mContext)
		// Not cancelable, so only the button or the close image dismisses it.
		builder.setCancelable(false)
		val mView = LayoutInflater.from(mContext).inflate(R.layout.popup_aldelio_share_first, null)
		builder.setView(mView)
		val closeImage = mView.findViewById<ImageView>(R.id.image_close_aldelio_share_first)
		val firstImage = mView.findViewById<ImageView>(R.id.image_aldelio_share_first)
		val button = mView.findViewById<Button>(R.id.button_aldelio_share_first)
		val topText = mView.findViewById<TextView>(R.id.text_top_aldelio_share_first)
		val centerText = mView.findViewById<TextView>(R.id.text_center_aldelio_share_first)
		val bottomText = mView.findViewById<TextView>(R.id.text_bottom_aldelio_share_first)

		// atomicInteger holds the index of the next intro page to show
		firstImage.setImageResource(aldelioShareFirstImages[atomicInteger.get()])
		button.text = buttonTexts[atomicInteger.get()]
		topText.text = topTexts[atomicInteger.get()]
		centerText.text = centerTexts[atomicInteger.get()]
		// The first page reads index 0 for every field, then getAndIncrement leaves the counter at
		// 1.
		bottomText.text = bottomTexts[atomicInteger.getAndIncrement()]

		val dialog = builder.create()
		dialog.show()

		button.setOnClickListener {
			// Trace: the counter is 1 after the first page, so "Next" fills page 1 ("Start") and
			// advances the counter to 2. The following tap sees 2, saves the flag and dismisses.
			if (atomicInteger.get() == 2) {
				aldelioStorage.set("open_paykeshare", true)
				dialog.dismiss()
			} else {
				firstImage.setImageResource(aldelioShareFirstImages[atomicInteger.get()])
				button.text = buttonTexts[atomicInteger.get()]
				topText.text = topTexts[atomicInteger.get()]
				centerText.text = centerTexts[atomicInteger.getAndIncrement()]
				// Page 1's bottom text is empty, so the view is hidden instead.
				bottomText.setInvisible()
			}
		}
		closeImage.setOnClickListener {
			aldelioStorage.set("open_paykeshare", true)
			dialog.dismiss()
		}
	}

	private fun getStatus() {
		// Fetches the status only to read "unit", then chains to createShareItem. The isAdded
		// check skips view work once the fragment is detached.
		Api.getInformationStatus().httpGet().responseJson { _, _, result ->
			if (!isAdded) return@responseJson
			when (result) {
				is Result.Success -> {
					val jsonObject = result.value.obj()
					val unit = jsonObject.getString("unit")
					createShareItem(unit)
				}
				is Result.Failure -> {
					progressToolbar.setInvisible()
					sellText.setVisible()
					Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
					showLog("getStatus error: ${result.error}")
				}
			}
		}
	}

	private fun createShareItem(unit: String) {
		val query = Api.CreateShareItemQuery(unit = unit)
		val json = Gson().toJson(query)
		// Posts the unit as a JSON body. The response's shareitemlist.id and the same unit go to
		// the ship activity, and the spinner is swapped back after launch.
		Api.createShareItem().httpPost().jsonBody(json).responseJson { _, _, result ->
			if (!isAdded) return@responseJson
			when (result) {
				is Result.Success -> {
					val jsonValue = result.value.obj().getJSONObject("shareitemlist")
					val shareItemListId = jsonValue.getString("id")
					gotoPSShipActivity(shareItemListId, unit)
					progressToolbar.setInvisible()
					sellText.setVisible()
				}
				is Result.Failure -> {
					progressToolbar.setInvisible()
					sellText.setVisible()
					Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
					showLog("createShareItem error: ${result.error}")
				}
			}
		}
	}

	private fun clearChildFragment() {
		if (!isAdded) return
		// Dropping the adapter removes the old pages before the delayed rebuild replaces them.
		viewPager.adapter = null
	}

	private fun setupChildFragment() {
		if (!isAdded) return
		// Only the first call hits the network; otherwise the cached array builds an identical tab
		// set.
		if (jsonCategories == null) {
			Api.request(ShareitemFeedGettab()) { value ->
				if (value is JSONObject) {
					val categories = value.getJSONArray("categories")
					// The categories are cached before the isAdded check, so a detached fragment
					// still keeps them for its next setup.
					jsonCategories = categories
					if (!isAdded) return@request
					val adapter = PSPagerAdapter(childFragmentManager, searchText, selectFilterId, selectOrderId)
					// With zero categories the adapter gets no tabs and the pager is shown empty.
					if (categories.length() >= 1) {
						for (i in 0 until categories.length()) {
							(Utils.Object.toClassObject(categories.getJSONObject(i), AldelioShareTab::class) as? AldelioShareTab)?.let { adapter.addTab(it) }
						}
					}
					viewPager.adapter = adapter
					tab.setupWithViewPager(viewPager)
					// Sets the off-screen limit to the adapter's dataSize, so that many
					// neighboring pages stay alive.
					viewPager.offscreenPageLimit = adapter.dataSize
				}
			}
		} else {
			val adapter = PSPagerAdapter(childFragmentManager, searchText, selectFilterId, selectOrderId)
			val categories = jsonCategories!!
			if (categories.length() >= 1) {
				for (i in 0 until categories.length()) {
					(Utils.Object.toClassObject(categories.getJSONObject(i), AldelioShareTab::class) as? AldelioShareTab)?.let { adapter.addTab(it) }
				}
			}
			viewPager.adapter = adapter
			tab.setupWithViewPager(viewPager)
			viewPager.offscreenPageLimit = adapter.dataSize
		}
		// Assigning the listener again on each rebuild replaces the previous one, so a tap opens
		// only one popup.
		filterView.setOnClickListener {
			showLog("filterView.setOnClickListener()")
			showFilterPopup()
		}
	}

	@SuppressLint("InflateParams")
	private fun showFilterPopup() {
		val builder = AlertDialog.Builder(mContext)
		val mView = LayoutInflater.from(mContext).inflate(R.layout.popup_aldelio_share_filter, null)
		builder.setView(mView)
		val dialog = builder.create()
		val displayRecyclerView = mView.findViewById<RecyclerView>(R.id.recycler_display_aldelio_share)
		val filterRecyclerView = mView.findViewById<RecyclerView>(R.id.recycler_filter_aldelio_share)
		val button = mView.findViewById<Button>(R.id.save_button_popup_filter)

		// Both adapters start from new lists with the current selection checked.
		OrderRecyclerAdapter(mContext, this).run {
			// Each item's position is compared with the stored id, so exactly the saved choice
			// starts checked.
			addAll(filterList().mapIndexed { i, item -> item.apply { isCheck = i == selectFilterId } })
			displayRecyclerView.adapter = this
		}
		OrderRecyclerAdapter(mContext, this).run {
			addAll(orderList().mapIndexed { i, item -> item.apply { isCheck = i == selectOrderId } })
			filterRecyclerView.adapter = this
		}

		// setFilter and setOrder already stored the choice on each row tap. Save only rebuilds, so
		// dismissing the popup by tapping outside keeps the new ids without reloading.
		button.setOnClickListener {
			dialog.dismiss()
			reloadSaleShareList()
		}

		dialog.show()
	}

	fun setFilter(selectId: Int) {
		selectFilterId = selectId
		// Example: filter 1 and order 2 give "在庫がある商品、安い順".
		filterOrderSetting.text = filterList()[selectFilterId].text + "、" + orderList()[selectOrderId].text
	}

	fun setOrder(selectId: Int) {
		selectOrderId = selectId
		filterOrderSetting.text = filterList()[selectFilterId].text + "、" + orderList()[selectOrderId].text
	}

	/**
	 * Called for both a search submit and the filter popup's Save.
	 */
	fun reloadSaleShareList() {
		progressBar.setVisible()
		clearChildFragment()
		Handler().postDelayed({
			setupChildFragment()
			progressBar.setInvisible()
		}, 750)
	}

	private fun gotoPSShipActivity(shareItemListId: String, unit: String) {
		val intent = Intent(mContext, PSShipActivity::class.java)
		intent.putExtra("shareItemListId", shareItemListId)
		intent.putExtra("unit", unit)
		mActivity.startActivity(intent)
		// Overrides the default transition, entering from the bottom while this screen fades out.
		mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
	}

	override fun getLayout(): Int = R.layout.fragment_aldelio_share

	/**
	 * Single-choice list for one popup. A row tap moves the check mark and reports the row
	 * position to the fragment as a filter or order id, depending on the item's FilterType.
	 */
	private class OrderRecyclerAdapter(private val context: Context, private val fragment: PSFragment): BaseRecyclerAdapter<FilterItem>() {
		override val getLayout = R.layout.recyclerview_aldelio_share_filter
		override val logTag: String = OrderRecyclerAdapter::class.java.simpleName

		override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
			val data = itemList[position]
			val inActiveColor = ContextCompat.getColor(context, R.color.colorGray)
			var activeColor = ContextCompat.getColor(context, R.color.colorPrimary)
			if(data?.isCheck != true) activeColor = inActiveColor

			// Found at bind time, this is the checked row's index, or -1 if none is checked.
			// notifyDataSetChanged rebinds every row, which keeps this captured value current.
			val beforeItem = itemList.firstOrNull { it?.isCheck == true }
			val beforePosition = itemList.indexOf(beforeItem)

			holder.itemView.apply {
				this.findViewById<TextView>(R.id.text_filter_attr).text = data?.text
				this.findViewById<TextView>(R.id.text_filter_attr).setTextColor(activeColor)
				this.findViewById<ImageView>(R.id.image_check_filter).visibility = if(data?.isCheck == true)View.VISIBLE else View.GONE
				setOnClickListener {
					// Tapping the row that is already checked does nothing.
					if(beforePosition != position) {
						itemList[position]?.isCheck = true
						itemList[beforePosition]?.isCheck = false

						if(data?.type == FilterType.FILTER) fragment.setFilter(position)
						if(data?.type == FilterType.ORDER) fragment.setOrder(position)
						// Rebinds all rows so colors, check icons and each row's captured
						// beforePosition match the new selection.
						notifyDataSetChanged()
					}
				}
			}
		}
	}
}
