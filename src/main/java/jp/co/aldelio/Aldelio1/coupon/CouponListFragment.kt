/*
 * Shows the coupon list as a two-column grid that can be pulled to refresh. When the view is
 * created, the grid is wired to the adapter, layout manager and spacing decoration, and then
 * coupons are fetched. Each fetch logs a view event and requests the coupon URL. The response is
 * turned into Coupon objects that are appended to the adapter. The refresh spinner is stopped
 * whether the request succeeds or fails. A refresh clears the adapter before fetching again, so
 * the list is rebuilt rather than extended.
 */
package jp.co.aldelio.Aldelio1.coupon

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.Coupon
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger

class CouponListFragment : BaseFragment() {
    override val logTag: String = CouponListFragment::class.java.simpleName

    /**
     * These lazy lookups dereference view with !!, so they must first be read after the view
     * exists; onViewCreated and later callbacks are the first to touch them.
     */
    private val refresh: SwipeRefreshLayout by lazy {
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_coupon_list)
    }
    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_coupon_list)
    }

    private val mAdapter: CouponListAdapter by lazy {
        CouponListAdapter(mContext, mainFragment)
    }

    private val gridLayoutManager: GridLayoutManager by lazy {
        // The 2 is the span count, which gives two coupons per row.
        GridLayoutManager(mContext, 2)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_coupon_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(false)
        fetchAllCoupon()
        refresh.setOnRefreshListener {
            // The adapter only appends in the fetch callback, so it is emptied first; without
            // this, each refresh would duplicate every coupon.
            mAdapter.clear()
            fetchAllCoupon()
        }
    }

    /**
     * Sets per-item spacing for a two-column grid, optionally with a full-width banner at position
     * 0.
     */
    class CouponGridDecoration internal constructor(scale: Int, padding: Int, banner: Boolean) : RecyclerView.ItemDecoration() {
        private val scale = scale
        private val padding = padding
        private val hasBanner = banner

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // This scaled value is used only for the banner; for example, padding 8 with scale 3
            // gives 24 on the banner's top, left and right.
            val padding = this.padding * this.scale
            val position = parent.getChildAdapterPosition(view)

            if (this.hasBanner) {
                if (position == 0) {
                    setBannerPadding(outRect, padding)
                } else {
                    // With a banner, positions 1 and 2 form the first row, so max is 3; odd
                    // positions are in the left column and even positions in the right.
                    setPadding(position, outRect, 3, 1, 0)
                }
            } else {
                // Without a banner, positions 0 and 1 form the first row; even positions are in
                // the left column and odd positions in the right.
                setPadding(position, outRect, 2, 0, 1)
            }
        }

        private fun setBannerPadding(outRect: Rect, padding: Int) {
            outRect.top = padding
            outRect.left = padding
            outRect.right = padding
        }

        /**
         * Every cell gets bottom spacing, and only cells in the first row get top spacing. The
         * outer edge gets the full padding and the inner edge gets half. For example, with 8, the
         * left cell gets left 8 and right 4, and the right cell gets left 4 and right 8, so the
         * gap between columns (4 + 4) matches the outer margins.
         */
        private fun setPadding(position: Int, outRect: Rect, max: Int, first: Int, second: Int) {
            if (position < max) {
                outRect.top = this.padding
            }
            outRect.bottom = this.padding
            if (position % 2 == first) {
                outRect.left = this.padding
                outRect.right = this.padding / 2
            }
            if (position % 2 == second) {
                outRect.right = this.padding
                outRect.left = this.padding / 2
            }
        }
    }

    private fun setupRecyclerView(hasBanner: Boolean) {
        recyclerView.apply {
            adapter = mAdapter
            layoutManager = gridLayoutManager
            addItemDecoration(CouponGridDecoration(scale, 8, hasBanner))
        }
    }

    private fun fetchAllCoupon() {
        // クーポン一覧表示ログ送信
        EventLogger(mContext!!).log(
            "クーポン一覧",
            hashMapOf(
                "type" to "VIEW"
            )
        )

        Api.getAllCouponUrl().httpGet().responseJson { _, _, result ->
            //this is where you handle the json result
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    val json = result.value.obj()
                    // The key may hold a boolean false instead of an array; in that case, and when
                    // the key is absent, nothing is added.
                    if (json.has("coupons") && json.get("coupons") != false) {
                        val coupons = json.getJSONArray("coupons")
                        if (coupons.length() > 0) {
                            val coupon_cnt = coupons.length()
                            for (index in 0 until coupon_cnt) {
                                val obj = coupons.getJSONObject(index)
                                val coupon =
                                    Utils.Object.toClassObject(obj, Coupon::class) as Coupon
                                mAdapter.add(coupon)
                                // クーポン取得完了
                                if (index == coupons.length() - 1) {
                                    refresh.isRefreshing = false
                                }
                            }
                        }
                    }
                    // This is reached even when no coupons were added, so a successful response
                    // with an empty or missing list still stops the spinner.
                    refresh.isRefreshing = false
                }
                is Result.Failure -> {
                    // On failure, a short toast is shown and the error is logged and passed to
                    // showError; the list keeps whatever it held before.
                    Toast.makeText(
                        mContext!!,
                        cTranslates.print("confirm_share_error"),
                        Toast.LENGTH_SHORT
                    ).show()
                    showLog("failed to fetch coupons. " + result.error)

                    // 失敗しつつもローディングを終了する必要があるのなら
                    showError(result.error.toString())

                    refresh.isRefreshing = false
                }
            }
        }
    }

    private fun changeLayoutManager() {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAdapter.isHeader(position)) 2 else 1
            }
        }
    }

}
