/*
 * Shows a paged, swipe-refreshable list of log items fetched over HTTP, and loads the next page
 * when the scroll view reaches its bottom. onViewCreated wires up the list and the listeners, then
 * starts the first fetch. fetchData requests a page from the cursor held in userHistoryItemId and
 * appends the results to the adapter. That cursor also acts as the paging gate: it is cleared
 * while a request is in flight and set again only when a full page arrives. This way the scroll
 * listener neither fires twice for the same page nor keeps requesting after the last page.
 */
package jp.co.aldelio.Aldelio1.profile.log

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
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
import jp.co.aldelio.Aldelio1.common.model.LogItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import kotlin.math.abs

class LogFragment : BaseFragment() {

    private lateinit var dividerItemDecoration: DividerItemDecoration
    /**
     * Cursor for the next page. Null means either that no further page exists or that a request is
     * already running. When it is null, the request sends "0" in its place.
     */
    private var userHistoryItemId: String? = null

    override val logTag: String = LogFragment::class.java.simpleName
    /**
     * Each of these getters looks its view up again on every access through requireView, so they
     * may only be used while the fragment has a view.
     */
    private val scrollView: NestedScrollView get() = requireView().findViewById<NestedScrollView>(R.id.bottom_sheet_view_fragment_log)
    private val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recycler_log)
    private val mAdapter: LogRecyclerAdapter by lazy { LogRecyclerAdapter(mContext) }
    private val progressBar: ProgressBar get() = requireView().findViewById<ProgressBar>(R.id.progress_fragment_log)
    private val refresh: SwipeRefreshLayout get() = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_log)
    private val backButton: ImageButton get() = requireView().findViewById<ImageButton>(R.id.image_back_fragment_log)

    /**
     * Page size. A response with exactly this many items is taken to mean that more may follow.
     */
    private val fetchCount = 20

    override fun getLayout(): Int = R.layout.fragment_log

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The decoration must exist before configureRecyclerView reads this lateinit field, so
        // this order is required.
        configureDividerDecoration()
        configureRecyclerView()

        EventLogger(mContext).log("閲覧履歴画面", hashMapOf("type" to "VIEW"))

        // Clears the list and the cursor so that the first page starts from cursor "0" on an empty
        // list.
        progressBar.setVisible()
        mAdapter.clear()
        userHistoryItemId = null
        fetchData()

        // Pull-to-refresh drops all loaded rows and restarts paging from the first page.
        refresh.setOnRefreshListener {
            mAdapter.clear()
            userHistoryItemId = null
            fetchData()
        }

        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }

        // Load the next page when scrolled to the bottom
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == abs(v.measuredHeight - scrollView.getChildAt(0).measuredHeight) && userHistoryItemId != null) {
                // Reached only when scrollY equals the maximum scroll offset. For example, 3000px
                // of content in a 1200px viewport matches only at scrollY 1800. The cursor check
                // blocks loading when no further page exists or one is already in flight.
                refresh.isRefreshing = true
                fetchData()
            }
        })
    }

    private fun configureRecyclerView() {

        recyclerView.apply {
            adapter = mAdapter
            addItemDecoration(dividerItemDecoration)
            layoutManager = LinearLayoutManager(mContext)
        }
    }

    private fun configureDividerDecoration() {
        dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.apply {
            setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider)!!)
        }
    }

    private fun fetchData() {
        val start = System.currentTimeMillis()
        // Kept so that a failed request can restore the cursor it was sent with.
        val cursor = userHistoryItemId

        // The callback runs after this method has returned, so the cursor is already null by then.
        // It is set again only if the page comes back full, or restored if the request fails.
        Api.getLogItem(userHistoryItemId ?: "0", fetchCount)
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson

                // The response may arrive after the fragment has been removed, and the early
                // return above keeps the view getters from being reached then.
                when (result) {
                    is Result.Success -> {
                        // Items are appended in response order. With fetchCount 20, only index 19
                        // sets the next cursor, so a page of 7 items leaves it null and ends
                        // paging.
                        val jsonArray = result.value.obj().getJSONArray("items")
                        for (i in 0 until jsonArray.length()) {
                            // toClassObject may yield null, and a null item at the last index
                            // leaves the cursor null as well.
                            val item = Utils.Object.toClassObject(jsonArray.getJSONObject(i), LogItem::class)
                            mAdapter.add(item)
                            if (i == fetchCount - 1) {
                                userHistoryItemId = item?.userHistoryItemId
                            }
                        }

                        // Clears both the initial spinner and the refresh indicator, whichever of
                        // them started this fetch.
                        progressBar.setInvisible()
                        refresh.isRefreshing = false

                        val end = System.currentTimeMillis()
                        recyclerView.setVisible()
                    }
                    is Result.Failure -> {
                        Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        progressBar.setInvisible()
                        refresh.isRefreshing = false
                        // Putting the cursor back lets the next scroll to the bottom retry the
                        // same page.
                        userHistoryItemId = cursor
                        showLog("failed to fetch log item")
                    }
                }
            }

        // Runs right after the request is queued and before either callback branch, which is what
        // closes the scroll gate while loading.
        userHistoryItemId = null
    }
}
