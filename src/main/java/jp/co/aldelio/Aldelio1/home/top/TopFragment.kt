/*
 * Builds a home screen with three parts: a swipeable campaign banner with a page indicator, up to
 * three column articles in a two-span grid, and up to four coupons in a two-span grid. On view
 * creation it builds the grid managers and adapters, starts three independent network requests and
 * wires the two "more" links to MainFragment. Each response callback checks that the fragment
 * still has a view and fills its list or adapter. Only then does it attach the adapter to its
 * view. A failed request shows a translated error toast. Campaign pages come from a nested state
 * pager adapter that makes one image fragment per campaign and passes its fields through the
 * arguments bundle.
 */
package jp.co.aldelio.Aldelio1.home.top

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.rd.PageIndicatorView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Campaign
import jp.co.aldelio.Aldelio1.common.model.Column
import jp.co.aldelio.Aldelio1.common.model.Coupon
import jp.co.aldelio.Aldelio1.common.request.Campaigns
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.coupon.CouponListAdapter
import jp.co.aldelio.Aldelio1.home.column.ColumnChildItemDecoration
import jp.co.aldelio.Aldelio1.home.column.ColumnChildRecyclerAdapter
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.wishlist.WishListFragment

import org.json.JSONObject

class TopFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_top
    override val logTag: String = WishListFragment::class.java.simpleName
    /**
     * Each of these view getters calls findViewById on the current view every time it is read, and
     * view!! throws when there is no view, which is why every response callback returns early once
     * view is null.
     */
    private val viewPager: ViewPager get() = view!!.findViewById<ViewPager>(R.id.view_pager_fragment_campaign_image)
    private val pageIndicator: PageIndicatorView get() = view!!.findViewById<PageIndicatorView>(R.id.page_indicator_campaign)

    /**
     * Both grid managers and both adapters are lateinit, so they are created in onViewCreated
     * before any fetch or click setup can touch them.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    private val recyclerColumnView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_fragment_top_column)
    private lateinit var mAdapterColumn: ColumnChildRecyclerAdapter

    private lateinit var gridLayoutManager2: GridLayoutManager
    private val recyclerCouponView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_fragment_top_coupon)
    private lateinit var mAdapterCoupon: CouponListAdapter

    // other
    private val moreTopColumn: TextView get() = view!!.findViewById<TextView>(R.id.text_more_fragment_top_column)
    private val moreTopCoupon: TextView get() = view!!.findViewById<TextView>(R.id.text_more_fragment_top_coupon)

    /**
     * The managers and adapters must exist before setupView runs, because the response callbacks
     * add items to the adapters and attach these managers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gridLayoutManager = GridLayoutManager(context, 2)
        mAdapterColumn = ColumnChildRecyclerAdapter(context!!)
        gridLayoutManager2 = GridLayoutManager(context, 2)
        mAdapterCoupon = CouponListAdapter(mContext, mainFragment)
        setupView()
        setClickListener()
    }

    /**
     * The three requests run independently, and their callbacks can finish in any order, because
     * each section sets up only its own views.
     */
    private fun setupView()  {
        fetchCampaign()
        fetchDataColumn()
        fetchAllCoupon()
    }

    private fun setClickListener() {
        // The cast throws unless the host context is a MainActivity; the safe cast below gives
        // null when no MainFragment is registered under that tag, and then the "more" taps do
        // nothing.
        val mainActivity = context as MainActivity
        val fragment = mainActivity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName)
        val mainFragment = fragment as? MainFragment
        moreTopColumn.setOnClickListener(){
            mainFragment?.showTopColumn()
        }
        moreTopCoupon.setOnClickListener {
            mainFragment?.showTopCouponList()
        }
    }

    /**
     * The count passed in equals the campaign list size, so the indicator shows one dot per page
     * the adapter serves; with zero campaigns both views are hidden.
     */
    private fun setupPagerViewColumn(campaignList: ArrayList<Campaign>, count: Int) {
        if (count >= 1) {
            viewPager.setVisible()
            pageIndicator.setVisible()
            viewPager.adapter = CampaignPagerAdapter(campaignList, childFragmentManager)
            pageIndicator.radius = 4
            pageIndicator.count = count
        } else {
            viewPager.setInvisible()
            pageIndicator.setInvisible()
        }
    }

    /**
     * Called only after the column adapter holds its items, so the adapter is attached with its
     * content already in place.
     */
    private fun setupRecyclerViewColumn() {
        recyclerColumnView.also { recycler ->
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With two spans, a header row fills the full width and every other item takes
                // half, so regular articles sit two per row.
                override fun getSpanSize(position: Int): Int {
                    // 列分割数(UIとしては 2 カラム)
                    return when (mAdapterColumn.isHeader(position)) {
                        true -> 2
                        false -> 1
                    }
                }
            }
            recycler.layoutManager = gridLayoutManager
            recycler.adapter = mAdapterColumn
            recycler.setHasFixedSize(true)
            // This decoration is added on each call, and the class calls this method once per
            // successful non-empty column response.
            recycler.addItemDecoration(ColumnChildItemDecoration(this@TopFragment.scale, 16))
        }
    }

    /**
     * The coupon grid uses two spans with no span lookup, so the four coupons fetched at most form
     * two rows of two.
     */
    private fun setupRecyclerViewCoupon() {
        recyclerCouponView.also { recyclerCoupon ->
            recyclerCoupon.adapter = this@TopFragment.mAdapterCoupon
            recyclerCoupon.layoutManager = this@TopFragment.gridLayoutManager2
        }
    }

    private fun fetchCampaign() {
        val campaignList = arrayListOf<Campaign>()
        // The stored country answer is sent as the filter, with an empty string when nothing is
        // stored; only campaigns flagged for the home screen are requested.
        val rsrc = Campaigns(
                country = aldelioStorage.getValueString("question_country") ?: "",
                enabledShowHome = true
        )
        // A failed request (Api.request sets "error") shows the error toast. A reply whose
        // "result" is false changes nothing, so the pager keeps its layout state.
        Api.request(rsrc) { result ->
            if (!isAdded || view == null) return@request
            when {
                !result.getBoolean("error") -> {
                    if (result.getBoolean("result")) {
                        val campaigns = result.getJSONArray("campaigns")
                        // Each campaign converted successfully is added and counted as true, and
                        // each conversion that gives null counts as false. For example, with 3
                        // entries where one fails to convert, count is 2 and the list holds 2
                        // campaigns. A missing array gives 0.
                        val count = campaigns?.let { 0.rangeTo(it.length() - 1).count { i ->
                            val campaignObject = campaigns.getJSONObject(i)
                            val campaign = Utils.Object.toClassObject(campaignObject, Campaign::class)
                            campaign?.let {
                                campaignList.add(it)
                            } ?: false }
                        } ?: 0
                        // This runs only when the reply's "result" is true, so a false result
                        // leaves the pager in whatever state the layout gives it.
                        setupPagerViewColumn(campaignList, count)
                    }
                }
                else -> {
                    Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun fetchDataColumn() {
        // Fetches column articles over HTTP; the success branch takes the first three entries in
        // response order.
        Api.getColumnFitYouUrl().httpGet()
                .responseJson { _, _, result ->
                    if (!isAdded || view == null) return@responseJson
                    when (result) {
                        is Result.Success -> {
                            val articles = result.value.obj().getJSONArray("articles")
                            // An empty array returns before setupRecyclerViewColumn, so the column
                            // recycler keeps no adapter or layout manager.
                            if (articles.length() == 0) return@responseJson

                            articles?.let { articles ->
                                0.rangeTo(articles.length() - 1)
                                        .take(3)
                                        .forEach { j ->
                                            val appendArticle = articles.getJSONObject(j)
                                            val column = Utils.Object.toClassObject(appendArticle, Column::class)
                                            column?.let {
                                                // The article's image field holds a JSON string that
                                                // is parsed here into the column's image data before
                                                // the column is shown.
                                                it.setImageData(JSONObject(it.image))
                                            }
                                            // The conversion result is added as is, so a failed
                                            // conversion still reaches the adapter.
                                            mAdapterColumn.add(column)
                                        }
                            }
                            setupRecyclerViewColumn()
                        }
                        is Result.Failure -> {
                            Toast.makeText(
                                    mContext,
                                    cTranslates.print("confirm_share_error"),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
    }

    private fun fetchAllCoupon() {
        // Coupons are read from the "coupons" key, which may be missing or set to the literal
        // false instead of an array; both cases skip the list and leave the recycler unset.
        Api.getAllCouponUrl().httpGet().responseJson { _, _, result ->
            if (!isAdded || view == null) return@responseJson
            when (result) {
                is Result.Success -> {
                    val couponList = result.value.obj()
                    if (couponList.has("coupons") && couponList["coupons"] != false) {
                        // take(4) caps the top screen at four coupons, however many the server
                        // returns.
                        val allCoupons = couponList.getJSONArray("coupons")

                        allCoupons?.let { allCoupons ->
                            0.rangeTo(allCoupons.length() - 1)
                                    .take(4)
                                    .forEach { i ->
                                        allCoupons.getJSONObject(i).let {
                                            val coupon = Utils.Object.toClassObject(it, Coupon::class)
                                            mAdapterCoupon.add(coupon)
                                        }
                                    }
                        }
                        setupRecyclerViewCoupon()
                    }
                }
                is Result.Failure -> {
                    Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                    ).show()
                    // Besides the toast, the failure is written to the log and passed to showError
                    // with the error text.
                    showLog("failed to fetch coupons. ${result.error}")
                    showError(result.error.toString())
                }
            }
        }
    }


    /**
     * A state pager adapter builds a fresh CampaignImageFragment for each position from the
     * campaign list captured at construction.
     */
    class CampaignPagerAdapter(private val campaignList: List<Campaign>, fragmentManager: FragmentManager)
        : FragmentStatePagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return campaignList.size
        }

        override fun getItem(position: Int): Fragment {
            return CampaignImageFragment.newInstance(campaignList[position])
        }
    }

    class CampaignImageFragment : BaseFragment() {
        companion object {
            /**
             * The campaign's id, image and uri go into the arguments bundle rather than fields, so
             * the fragment can read them again when the system recreates it.
             */
            fun newInstance(campaign: Campaign) = CampaignImageFragment().apply {
                arguments = Bundle().apply {
                    putString("id", campaign.id)
                    putString("imageUrl", campaign.image)
                    putString("eventUrl", campaign.uri)
                }
            }
        }
        override val logTag: String = CampaignImageFragment::class.java.simpleName
        override fun getLayout(): Int = R.layout.fragment_image
        /**
         * Each value falls back to an empty string when its key is missing, and is null only when
         * there are no arguments at all.
         */
        private val id: String? by lazy { arguments?.getString("id", "") }
        private val imageUrl: String? by lazy { arguments?.getString("imageUrl", "") }
        private val eventUrl: String? by lazy { arguments?.getString("eventUrl", "") }
        private val image: ImageView by lazy { view!!.findViewById<ImageView>(R.id.image_fragment_image) }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            showLog(imageUrl)
            // The banner image is loaded at full screen width and one third of the screen height.
            image.load(
                    context = mContext,
                    imageUrl = imageUrl,
                    imageWidth = screenWidth,
                    imageHeight = screenHeight / 3
            )
            // A tap anywhere on the page sends the campaign's event link to MainFragment; nothing
            // happens when mainFragment is null.
            view.setOnClickListener {
                mainFragment?.gotoPageFromLink(eventUrl)
            }
        }
    }
}
