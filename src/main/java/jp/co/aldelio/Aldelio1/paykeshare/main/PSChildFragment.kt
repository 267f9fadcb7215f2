/*
 * Shows one category's share items as a two-column staggered grid and loads them page by page from
 * a feed search request. newInstance puts the category, search text, filter and order into the
 * arguments. onViewCreated clears the adapter and calls setupView, which attaches the adapter and
 * layout, replaces the scroll listener and requests the page starting at localOffset. Scrolling
 * near the end calls infiniteScrollLoad for the next page, and each successful response advances
 * localOffset by the number of items received. Swipe-to-refresh resets the offset and runs
 * setupView again; tapping an item opens the detail screen with its id.
 */
package jp.co.aldelio.Aldelio1.paykeshare.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.AldelioShareItem
import jp.co.aldelio.Aldelio1.common.request.ShareitemFeedSearch
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.paykeshare.buy.PSDetailActivity
import jp.co.aldelio.Aldelio1.R

import org.json.JSONArray
import org.json.JSONObject

class PSChildFragment : BaseFragment(), PSChildAdapter.OnItemClickListener {

    /**
     * Each value is read from the arguments on first use; it is null only when the fragment has no
     * arguments, and the requests then use 0 or "".
     */
    private val categoryId: Int? by lazy { arguments?.getInt("categoryId") }
    private val searchText: String?  by lazy { arguments?.getString("searchText") }
    private val selectFilterId: Int? by lazy { arguments?.getInt("selectFilterId") }
    private val selectOrderId: Int? by lazy { arguments?.getInt("selectOrderId") }
    private val offset: Int? by lazy { arguments?.getInt("offset") }

    /**
     * Found in the current view on every access rather than cached, so it always refers to the
     * view present at call time.
     */
    private val recyclerView: RecyclerView get() = view?.findViewById(R.id.recycler_aldelio_share_child) as RecyclerView
    /**
     * Created once for each fragment instance, so it outlives a recreated view; that is why
     * onViewCreated clears it first.
     */
    private val mAdapter by lazy { PSChildAdapter(mContext, this) }
    private val refresh: SwipeRefreshLayout get() = view?.findViewById(R.id.refresh_aldelio_share_child) as SwipeRefreshLayout

    /**
     * Offset for the next request: the number of items received since the last reset. For example,
     * a first page of 10 items sets it to 10, and the next request asks from 10.
     */
    var localOffset = 0

    private var infiniteLoadFlag = false

    override val logTag: String = PSChildFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_child

    companion object {
        /**
         * Offset is always stored as 0, so a new fragment starts at the first item.
         */
        fun newInstance(categoryId: Int, searchText: String, selectFilterId: Int, selectOrderId: Int): PSChildFragment {
            val fragment = PSChildFragment()
            val args = Bundle()
            args.putInt("categoryId", categoryId)
            args.putString("searchText", searchText)
            args.putInt("selectFilterId", selectFilterId)
            args.putInt("selectOrderId", selectOrderId)
            args.putInt("offset", 0)

            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        localOffset = offset ?: 0

        // A new view of the same fragment loads its list again from the start.
        mAdapter.clear()
        setupView()

        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                mAdapter.clear()
                // The offset goes back to 0 before setupView, so the request fetches the list from
                // its start into the cleared adapter.
                localOffset = 0

                setupView()

                // 1秒後にリフレッシュ表示を止める
                Handler().postDelayed({
                    // The view may be gone one second later; in that case refresh is not looked
                    // up.
                    if (view != null) refresh.isRefreshing = false
                }, 1000)
            }
        })
    }

    fun setupView() {
        recyclerView.adapter = mAdapter
        // Two vertical columns; the scroll listener depends on this layout manager type to find
        // the last visible item.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // A refresh runs this again; the scroll listener of the earlier list goes first
        recyclerView.clearOnScrollListeners()
        bindData(recyclerView)
        // Arguments that are null become 0 or "", and the request starts at localOffset.
        val request = ShareitemFeedSearch(categoryId ?: 0, searchText ?: "", selectFilterId ?: 0, selectOrderId ?: 0, localOffset)
        Api.request(request) { response: JSONObject? ->

            if (response is JSONObject) {
                val error: Boolean = response.getBoolean("error")
                if (error == false) {
                    val shareitemList: JSONArray = response.getJSONArray("shareitemlist")
                    // An empty list leaves localOffset unchanged, so the next request uses the
                    // same offset.
                    if (shareitemList.length() >= 1) {
                        localOffset += shareitemList.length()
                        for (i in 0..shareitemList.length() - 1) {
                            val shareItemObject = shareitemList.getJSONObject(i)
                            val shareItem = Utils.Object.toClassObject(shareItemObject, AldelioShareItem::class) as AldelioShareItem
                            mAdapter.add(shareItem)
                        }
                    }
                } else {
                    val errorMessage = response.getString("error_message") ?: ""
                    showError(errorMessage)
                }
            }
        }
    }

    /**
     * Returns the largest value in the array, and 0 when it is empty. For example, [7, 9] gives 9.
     * The first element seeds the maximum even when it is smaller than 0.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    /**
     * スクロールの状態を確認する
     */
    private fun bindData(view: RecyclerView) {
        // Each call adds a listener with fresh state. Because setupView clears the listeners
        // first, a refresh also resets this counting. loading starts as true, so no load is
        // triggered until the item count first grows past 0.
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // 最後に何番目まで読み込んだか
            var previousTotalItemCount = 0
            // ロード中か否か
            var loading = true
            // Example: with 20 items, a last visible index of 16 gives 16 + 5 = 21 > 20, which
            // starts a load.
            var visibleThreshold = 5
            var startingPageIndex = 0
            var currentPage = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                val totalItemCount = layoutManager?.itemCount ?: 0

                var lastVisibleItem = 0

                if (layoutManager is StaggeredGridLayoutManager) {
                    // StaggeredGridLayoutManagerを使うと最後に見えているIndexが複数取れるのでここでは最大値を使う
                    val lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null)
                    lastVisibleItem = getLastVisibleItem(lastVisiblePositions)
                }

                // 現在のアイテム数が前回より増えていればロード完了とみなす
                if (loading && totalItemCount > previousTotalItemCount) {
                    loading = false
                    previousTotalItemCount = totalItemCount
                }

                // ロード中でなく、最後に見えているIndexとVisibleThresholdの合計値が現在取得できるIndex数よりも大きい時
                if (!loading && lastVisibleItem + visibleThreshold > totalItemCount) {
                    // Set before the request so that further scroll events don't send duplicate
                    // requests while this one is pending.
                    loading = true
                    // インフィニティスクロールスタート処理
                    infiniteScrollLoad()
                }
            }
        })
    }

    private fun infiniteScrollLoad() {
        // Continues from localOffset, which the earlier responses have already advanced past the
        // items shown.
        val request = ShareitemFeedSearch(categoryId ?: 0, searchText ?: "", selectFilterId ?: 0, selectOrderId ?: 0, localOffset)
        Api.request(request) { response: JSONObject? ->

            if (response is JSONObject) {
                val error: Boolean = response.getBoolean("error")
                if (error == false) {
                    val shareitemList: JSONArray = response.getJSONArray("shareitemlist")
                    if (shareitemList.length() >= 1) {
                        localOffset += shareitemList.length()
                        for (i in 0..shareitemList.length() - 1) {
                            val shareItemObject = shareitemList.getJSONObject(i)
                            val shareItem = Utils.Object.toClassObject(shareItemObject, AldelioShareItem::class) as AldelioShareItem
                            mAdapter.add(shareItem)
                        }
                    }
                    // Runs after any response without an error, even an empty one. An error
                    // response changes nothing here.
                    mAdapter.notifyDataSetChanged()
                    infiniteLoadFlag = false
                }
            }
        }
    }

    override fun onItemClick(what: Any) {
        val intent = Intent(mContext, PSDetailActivity::class.java)
        // The clicked value is passed as a string under "shareitemListID" for the detail screen.
        intent.putExtra("shareitemListID", what.toString())
        mActivity.startActivity(intent)
    }
}
