/*
 * Shows a timeline list in a RecyclerView and loads it the first time the fragment becomes visible
 * to the user. The first visible hint runs one-time setup and then calls fetchData. fetchData
 * requests the timeline URL built from lastTime, turns each JSON object into a TimelineItem and
 * adds it to the adapter. A swipe-to-refresh calls fetchData again with loadMore set, and on
 * success it re-runs setupView.
 */
package jp.co.aldelio.Aldelio1.home.timeline

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.TimelineItem
import jp.co.aldelio.Aldelio1.common.utils.Utils

class TimelineFragment : BaseFragment() {
    override val logTag: String = TimelineFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_timeline

    private val mAdapter: TimelineRecyclerAdapter by lazy { TimelineRecyclerAdapter(context!!) }
    /**
     * Makes sure setup and the first fetch run only once; it is cleared after the refresh listener
     * is registered.
     */
    private var isFirst = true
    private val progressBar: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_timeline) }
    private val refresh: SwipeRefreshLayout by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_timeline) }
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_timeline) }

    private lateinit var itemDecoration: TimelineItemDecoration
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Starts at 0 for the first request and is replaced by latest_created_at from each successful
     * response.
     */
    private var lastTime = 0L

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If the view does not exist yet, isFirst stays true, so setup waits for a later visible
        // hint.
        val view = view ?: return
        if (isVisibleToUser && isFirst) {
            progressBar.setVisible()
            // Must run before setupView, which reads the lateinit decoration and layout manager.
            init()
            setupView()
            fetchData()
            observeRefresh(view)
            this.isFirst = false
        }
    }

    private fun init() {
        itemDecoration = TimelineItemDecoration(scale, 16)
        mLayoutManager = LinearLayoutManager(context)
    }

    fun setupView() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)
        // Each call adds the decoration again, so the refresh callback removes it before calling
        // setupView.
        recyclerView.addItemDecoration(itemDecoration)
    }

    fun fetchData(loadMore: Boolean = false, callback: (() -> Unit)? = null) {
        Api.getTimelineUrl(lastTime).httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    // A response without the items or latest_created_at key makes the JSON
                    // accessor throw.
                    val response = result.value.obj()
                    val items = response.getJSONArray("items")
                    lastTime = response.get("latest_created_at").toString().toLong()

                    val size = items.length()
                    val divideBy = 1
                    // With divideBy at 1, last equals size, so 20 items are read as indices 0 to
                    // 19.
                    val last = size / divideBy
                    for (i in 0 until last) {
                        val itemJson = items.getJSONObject(i)
                        val item = Utils.Object.toClassObject(itemJson, TimelineItem::class)
                        when (loadMore) {
                            // A refresh inserts each item at its own index, so the response order
                            // is kept at the top of the list.
                            true -> mAdapter.add(item, i)
                            // The first load appends items in response order.
                            false -> mAdapter.add(item)
                        }
                    }
                    // One notify after the loop redraws the whole list.
                    mAdapter.notifyDataSetChanged()
                    progressBar.setInvisible()
                    // The callback runs only on success, so a failed refresh keeps the current
                    // decoration and setup.
                    callback?.invoke()
                    refresh.isRefreshing = false
                }
                is Result.Failure -> {
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    showError(result.error.toString())
                    progressBar.setInvisible()
                    refresh.isRefreshing = false
                }
            }
        }
    }

    private fun observeRefresh(view: View) {
        refresh.setOnRefreshListener {
            fetchData(loadMore = true) {
                // Removing the decoration first keeps setupView from leaving two copies attached.
                view.findViewById<RecyclerView>(R.id.recycler_fragment_timeline).removeItemDecoration(itemDecoration)
                setupView()
            }
        }
    }
}
