/*
 * Shows one tab of an editable wish list, loading items from a like-list or have-list endpoint
 * chosen by the tab type in its arguments. newInstance stores the tab, and onViewCreated reads it
 * back, builds the adapter and decorations, wires pull-to-refresh and fetches. Each fetch turns
 * the "items" array of the JSON response into WishListItem objects and appends them to the current
 * adapter. A refresh swaps in an empty adapter before fetching again.
 */
package jp.co.aldelio.Aldelio1.wishlistedit

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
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
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.wishlist.WishListChildTab

class WishListEditChildFragment : BaseFragment() {
    companion object {
        /**
         * init reads the tab back from the "type" key, so create the fragment through this
         * factory.
         */
        fun newInstance(type: WishListChildTab): WishListEditChildFragment =
            WishListEditChildFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable("type", type)
                }
            }
    }

    /* Override Properties */
    override val logTag: String
        get() = WishListEditChildFragment::class.java.simpleName

    /* Properties */
    private lateinit var mAdapter: WishListEditChildRecyclerAdapter

    /* Variables */
    private lateinit var type: WishListChildTab
    private lateinit var apiUrl: String

    /* Library */
    private lateinit var dividerItemDecoration: DividerItemDecoration

    /* Views */
    private val recyclerView: RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_want_list_child)
    }
    private val progressBar: ProgressBar by lazy {
        requireView().findViewById<ProgressBar>(R.id.progress_fragment_want_list_child)
    }
    private val refresh: SwipeRefreshLayout by lazy {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_want_list_child)
    }

    /* Override Functions */
    override fun getLayout(): Int =
        R.layout.fragment_want_list_child

    /* LifeCycle */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.setInvisible()
        // Order matters: init sets the lateinit adapter, decoration, scale and URL that setupView
        // and fetchList read.
        init()
        setupView()
        fetchList()
    }

    private fun init() {
        // The cast throws if the "type" argument is absent or is not a WishListChildTab.
        type = arguments?.getSerializable("type") as WishListChildTab
        mAdapter = WishListEditChildRecyclerAdapter(requireContext(), type)

        Utils.Size.getScale(requireContext() as AppCompatActivity).also { scale = it }
        dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider)!!)
        // Only WANT gets the like-list URL; every other tab uses the have-list URL.
        apiUrl = when (type) {
            WishListChildTab.WANT -> {
                Api.getLikeListUrl()
            }
            else -> {
                Api.getHaveListUrl()
            }
        }
    }

    private fun setupView() {
        setupRecyclerView()
        // The indicator stays on for the first load until fetchList finishes.
        refresh.isRefreshing = true
        refresh.setOnRefreshListener {
            // A new adapter drops the old rows, so the refetch fills an empty list instead of
            // duplicating items.
            mAdapter = WishListEditChildRecyclerAdapter(requireContext(), type)
            recyclerView.adapter = mAdapter
            fetchList()
        }
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(LinearItemDecoration(scale, 16))
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    /* Rest */
    private fun fetchList() {
        apiUrl.httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    val jsonArray = result.value.obj().getJSONArray("items")
                    // Nothing to add, so the loop below never stops the refresh indicator
                    if (jsonArray.length() == 0) this.view?.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_want_list_child)?.isRefreshing = false
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val item = Utils.Object.toClassObject(jsonObject, WishListItem::class)
                        mAdapter.add(item)
                        // The indicator stops once the last item is added; with three items, that
                        // happens at i == 2.
                        if (i == jsonArray.length() - 1) refresh.isRefreshing = false
                    }
                }
                is Result.Failure -> {
                    // On failure the list keeps the rows it already had, and after a refresh it
                    // has none.
                    showLog("can't get like list")
                    refresh.isRefreshing = false
                }
            }
        }
    }
}
