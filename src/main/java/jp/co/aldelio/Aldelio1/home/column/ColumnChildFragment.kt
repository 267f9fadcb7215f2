/*
 * Shows a two-column grid of columns for one category, fetched page by page as JSON over HTTP.
 * onViewCreated computes sizes, wires the grid, scroll and pull-to-refresh listeners, then
 * requests the first page, and each response appends its items to the adapter and its ids to
 * loadMoreUrl. Scrolling near the end calls loadMore, which reuses that accumulated URL. A refresh
 * clears the adapter, rebuilds the base URL and resets every paging counter before fetching again.
 * isLoading and loadingMore together keep requests from overlapping.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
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
import jp.co.aldelio.Aldelio1.common.model.Category
import jp.co.aldelio.Aldelio1.common.model.Column
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.utils.Utils.Object.toClassObject
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import org.json.JSONArray
import org.json.JSONObject

class ColumnChildFragment : BaseFragment() {

    override val logTag = ColumnChildFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_column_child

    /**
     * Read once from the arguments that newInstance stores, and null if they are absent or not a
     * Category.
     */
    private val category by lazy {
        arguments?.getSerializable("category") as? Category
    }

    private val mAdapter by lazy {
        ColumnChildRecyclerAdapter(context!!)
    }

    private val columnIdList = mutableListOf<Long?>()
    /**
     * Starts at the base list URL and gains one gatColumns[] parameter per received item, so each
     * next-page request names every id already loaded.
     */
    private var loadMoreUrl = Api.columnList()
    /**
     * These view lookups are cached on first use and throw if touched before the view exists, so
     * they are used only from onViewCreated onward.
     */
    private val progressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_column_child) }
    private val refresh by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_column_child) }
    private val recyclerView by lazy {view!!.findViewById<RecyclerView>(R.id.recycler_fragment_column_child)}

    /**
     * isLoading waits for the item count to grow after a trigger, while loadingMore blocks a
     * second request as long as one is in flight.
     */
    private var isLoading = false
    private var loadingMore = false
    private var childCount = 0
    private var totalCount = 0
    private var previousTotalItemCount = 0
    var firstVisibleItem = 0

    private var imageWidth = 0
    private var imageHeight = 0
    private var padding = 0

    private lateinit var url: String

    companion object {
        fun newInstance(category: Category?): ColumnChildFragment {
            val fragment = ColumnChildFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", category)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val gridLayoutManager by lazy { GridLayoutManager(context, 2) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.setVisible()

        init()

        setupView()
        fetchData(null)
    }

    private fun init() {
        // With scale 3, padding is 48, so a 1080-pixel-wide screen gives an imageWidth of 984.
        padding = scale * 16
        imageWidth = screenWidth - padding * 2
        imageHeight = screenHeight / 3
    }

    private fun observeRefresh() {
        refresh.setOnRefreshListener {
            mAdapter.clear()
            // Falls back to lang key "2" when nothing is stored, the same lookup that fetchData
            // uses.
            loadMoreUrl = Api.apiColumnUrl + "/wp-admin/admin-ajax.php?action=list&lang=" + Const.columnLang[aldelioStorage.getValueString("lang") ?: "2"]
            // The counters return to zero so that the scroll check treats the reloaded list as
            // new.
            previousTotalItemCount = 0

            childCount = 0
            totalCount = 0
            firstVisibleItem = 0

            isLoading = false
            loadingMore = false

            fetchData(null)
        }
    }

    private var isFirstFinished = true

    private fun setupView() {
        EventLogger(mContext).log("コラム_コラム一覧画面", hashMapOf("type" to "VIEW"))

        gridLayoutManager.apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Header rows take both spans of the two-column grid, and every other item
                    // takes one.
                    return if (mAdapter.isHeader(position)) 2 else 1
                }
            }
        }

        setupRecyclerView()
        observeRefresh()
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            layoutManager = gridLayoutManager
            adapter = mAdapter

            setHasFixedSize(true)
            addItemDecoration(ColumnChildItemDecoration(scale, 16))
        }
        observeRecyclerViewScroll()
    }

    private fun observeRecyclerViewScroll() {
        recyclerView.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(view, dx, dy)
                    // Qualified because inside recyclerView.apply a bare childCount would resolve
                    // to the RecyclerView's own child count.
                    this@ColumnChildFragment.childCount = (view.layoutManager as GridLayoutManager).childCount
                    totalCount = (view.layoutManager as GridLayoutManager).itemCount
                    firstVisibleItem = (view.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

                    if (dy > 0) {
                        if (isLoading) {
                            // A larger itemCount means the last page arrived, which re-arms the
                            // trigger. After an empty page the count never grows, so no further
                            // load starts until a refresh.
                            if (totalCount > previousTotalItemCount) {
                                isLoading = false
                                previousTotalItemCount = totalCount
                            }
                        }

                        // Fires within five items of the end. With 6 visible children starting at
                        // position 10 of 20 items, 16 > 15 starts a load.
                        if (!isLoading && childCount + firstVisibleItem > totalCount - 5) {
                            isLoading = true
                            loadMore()
                        }
                    }
                }
            })
        }
    }

    private fun loadMore() {
        if (!loadingMore) {
            loadingMore = true
            fetchData(loadMoreUrl)
        }
    }

    private fun fetchData(nextUrl: String?) {
        url = if (nextUrl != null) {
            // The accumulated paging URL gets only the category appended here.
            nextUrl + "&cat=" + category?.id
        } else {
            // The cat parameter is left off only when the category id is an empty string.
            if (category != null && category?.id != null && category?.id.isNullOrEmpty()) {
                Api.apiColumnUrl + "/wp-admin/admin-ajax.php?action=list&lang=" + Const.columnLang[aldelioStorage.getValueString("lang") ?: "2"]
            } else {
                Api.apiColumnUrl + "/wp-admin/admin-ajax.php?action=list&lang=" + Const.columnLang[aldelioStorage.getValueString("lang") ?: "2"] + "&cat=" + category?.id
            }
        }
        url.httpGet().responseJson { _, _, result ->
            if (isAdded) {
                when (result) {
                    is Result.Success -> {
                        result.value.obj().get("data").let {
                            if (it is JSONArray) {
                                for (i in 0 until it.length()) {
                                    val jsonObject = it.getJSONObject(i)
                                    val column: Column? = jsonObject.toClassObject(Column::class)
                                    column?.apply {
                                        // The raw image field is treated as a Map and wrapped in a
                                        // JSONObject before it is stored on the Column.
                                        setImageData(JSONObject(image as Map<*, *>))
                                    }
                                    columnIdList.add(column?.id)
                                    loadMoreUrl += "&gatColumns[]=${column?.id}"
                                    mAdapter.add(column)
                                }
                            }
                        }
                        // Loading state is cleared after the page, an empty one too.
                        refresh.isRefreshing = false
                        loadingMore = false

                        progressBar.setInvisible()
                    }
                    is Result.Failure -> {
                        // A failure resets the same flags as a success, so pull-to-refresh and
                        // paging can retry.
                        refresh.isRefreshing = false
                        loadingMore = false
                        progressBar.setInvisible()
                        showLog("failed: ${result.error}")
                    }
                }
            }
        }
    }
}
