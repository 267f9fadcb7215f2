/*
 * Shows one tab of a wish list as a pull-to-refresh list filled from a server request, with an
 * empty-state child fragment shown when the response has no items. newInstance stores the tab in
 * the arguments. onViewCreated then shows the spinner, builds the adapter and divider, wires the
 * list, refresh gesture and hidden empty fragment, and starts the request. Each item in the
 * response is parsed and appended to the adapter. The spinner and refresh indicator are cleared
 * after the last item, on an empty list, or on an error reply. The adapter reports item moves,
 * removals and emptiness back through the listener methods at the end of the class.
 */
package jp.co.aldelio.Aldelio1.wishlist

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.extension.transactAllowLoss
import jp.co.aldelio.Aldelio1.common.model.WishListItem
import jp.co.aldelio.Aldelio1.common.request.ItemHaveList
import jp.co.aldelio.Aldelio1.common.request.ItemLikeList
import jp.co.aldelio.Aldelio1.common.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

class WishListChildFragment : BaseFragment(), WishListContract.ChildView,
    WishListChildRecyclerAdapter.OnItemCountChangeListener {

    override val logTag: String = WishListChildFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_want_list_child

    /**
     * Read from the arguments and cast without a null check, so the fragment must be built with
     * newInstance or the first access throws.
     */
    private val type: WishListChildTab by lazy { arguments?.getSerializable("type") as WishListChildTab }
    /**
     * These views are looked up on first access and need the fragment's view to exist, which is
     * why they are first touched in onViewCreated.
     */
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_want_list_child) }
    private val progressBar: ProgressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_want_list_child) }
    private val refresh: SwipeRefreshLayout by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_want_list_child) }
    private var apiUrl : String ?= null

    private lateinit var mAdapter: WishListChildRecyclerAdapter
    private lateinit var dividerItemDecoration: DividerItemDecoration
    private lateinit var emptyFragment: WishListEmptyFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner is made visible before fetchList. It stays visible until the response adds
        // the last item, turns out empty, or fails.
        progressBar.setVisible()
        // init must run before setupView because setupRecyclerView reads the lateinit mAdapter and
        // dividerItemDecoration. setupView must run before fetchList so that emptyFragment is set
        // before a response can call setEmptyView.
        init()
        setupView()
        fetchList()
    }

    private fun init() {
        // Only the WANT tab gets the like-list URL; every other tab value falls through to the
        // have-list URL.
        apiUrl = when (type) {
            WishListChildTab.WANT -> Api.getLikeListUrl()
            else -> Api.getHaveListUrl()
        }
        mAdapter = WishListChildRecyclerAdapter(mContext, type)
        // Registering this fragment lets the adapter call back into the interface methods at the
        // end of the class when its item count changes.
        mAdapter.listener = this
        scale = Utils.Size.getScale(context as AppCompatActivity)
        dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.recycler_divider
            )!!
        )
    }

    private fun setupView() {
        setupRecyclerView()
        observeRefresh()
        prepareEmptyFragment()
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            addItemDecoration(dividerItemDecoration)
        }
    }

    private fun observeRefresh() {
        refresh.setOnRefreshListener {
            // The adapter is cleared first because fetchList only appends, so without this a
            // refresh would list every item twice.
            mAdapter.clear()
            fetchList()
        }
    }

    private fun prepareEmptyFragment() {
        emptyFragment = WishListEmptyFragment.newInstance(
            type,
            cTranslates.print("wish_list_bank_message")
        )
        // The empty fragment is added and hidden in the same transaction, so it sits in the
        // container unseen until setEmptyView(true) shows it.
        childFragmentManager.transactAllowLoss {
            add(
                R.id.container_fragment_want_list_child,
                emptyFragment,
                WishListEmptyFragment::class.java.simpleName
            )
            hide(emptyFragment)
        }
    }


    private fun fetchList() {
        // Both branches handle the response the same way. They differ only in the request object
        // and in showError versus showLog on failure.
        if (type == WishListChildTab.WANT) {
            val params: ItemLikeList = ItemLikeList()
            params.lang = Api.getLocalLang()
            Api.request(params) { data ->
                if (data is JSONObject) {
                    if (!data.getBoolean("error")) {
                        val items: JSONArray = data.getJSONArray("items")
                        // For an empty array the indicators are stopped and the empty view shown
                        // here, since the loop below runs zero times and never clears them.
                        if (items.length() == 0) {
                            progressBar.setInvisible()
                            refresh.isRefreshing = false
                            setEmptyView(true)
                        }
                        for (i in 0 until items.length()) {
                            val item: WishListItem =
                                Utils.Object.toClassObject(
                                    items.getJSONObject(i),
                                    WishListItem::class
                                ) as WishListItem
                            mAdapter.add(item)
                            // Indicators are cleared only once the final item is added: with 3
                            // items, this fires at i = 2, after all three are in the adapter.
                            if (i == items.length() - 1) {
                                progressBar.setInvisible()
                                refresh.isRefreshing = false
                            }
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        progressBar.setInvisible()
                        refresh.isRefreshing = false
                        // The server's error_message is passed to showError, with an empty string
                        // as the fallback.
                        showError(data.getString("error_message") ?: "")
                    }
                }
            }
        } else {
            val params: ItemHaveList = ItemHaveList()
            params.lang = Api.getLocalLang()
            Api.request(params) { data ->
                if (data is JSONObject) {
                    if (!data.getBoolean("error")) {
                        val items: JSONArray = data.getJSONArray("items")
                        if (items.length() == 0) {
                            progressBar.setInvisible()
                            refresh.isRefreshing = false
                            setEmptyView(true)
                        }
                        for (i in 0 until items.length()) {
                            val item: WishListItem =
                                Utils.Object.toClassObject(
                                    items.getJSONObject(i),
                                    WishListItem::class
                                ) as WishListItem
                            mAdapter.add(item)
                            if (i == items.length() - 1) {
                                progressBar.setInvisible()
                                refresh.isRefreshing = false
                            }
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        progressBar.setInvisible()
                        refresh.isRefreshing = false
                        // Unlike the WANT branch, the error message is only logged here, not
                        // shown.
                        showLog(data.getString("error_message") ?: "")
                    }
                }
            }
        }
    }

    private fun setEmptyView(willShow: Boolean) {
        // A response can arrive after the view is destroyed. In that case this returns before
        // touching childFragmentManager.
        if (view == null) return
        childFragmentManager.transactAllowLoss {
            when {
                willShow -> show(emptyFragment)
                else -> hide(emptyFragment)
            }
        }
    }

    companion object {

        fun newInstance(tab: WishListChildTab): WishListChildFragment {
            val fragment = WishListChildFragment()
            val bundle = Bundle()
            // Stored under "type", the same key the lazy type property reads back.
            bundle.putSerializable("type", tab)
            fragment.arguments = bundle
            return fragment
        }

    }

    // MARK: - Interface implementations
    override fun onItemMoved(item: WishListItem?) {
        // Appends the item the adapter reports as moved.
        mAdapter.add(item)
    }

    override fun onItemRemoved(position: Int) {
        // Removes the row at the position the adapter reports.
        mAdapter.remove(position)
    }

    override fun showEmptyView() {
        setEmptyView(true)
    }

    override fun hideEmptyView() {
        setEmptyView(false)
    }


}
