/*
 * Shows one tab of the want list in a RecyclerView, loading either the like list or the have list
 * from a JSON endpoint depending on the serialized "type" argument. onViewCreated runs init, then
 * setupView, then fetchList, in that order. init must fill apiUrl, the adapter, scale and the
 * divider before the views use them. The hidden empty-state child fragment must be added before a
 * response can show it. Pull-to-refresh clears the adapter and fetches again, while the interface
 * callbacks add or remove adapter items and show or hide the empty fragment.
 */
package jp.co.aldelio.Aldelio1.wantlist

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
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.WantListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils

class WantListChildFragment : BaseFragment(), WantListContract.ChildView, WantListChildRecyclerAdapter.OnItemCountChangeListener {

    private lateinit var mAdapter: WantListChildRecyclerAdapter
    private lateinit var dividerItemDecoration: DividerItemDecoration
    private lateinit var apiUrl: String
    private lateinit var emptyFragment: WantListEmptyFragment

    /**
     * Reads the argument stored by newInstance. If the fragment was built another way the argument
     * is null and the cast throws on first access.
     */
    private val type: WantListChildTab by lazy {
        arguments?.getSerializable("type") as WantListChildTab
    }

    override val logTag: String = WantListChildFragment::class.java.simpleName

    /**
     * These lazy lookups call requireView, so they are only valid once the view exists; their
     * first use is in onViewCreated.
     */
    private val recyclerView : RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.recycler_fragment_want_list_child)
    }

    private val progressBar : ProgressBar by lazy {
        requireView().findViewById<ProgressBar>(R.id.progress_fragment_want_list_child)
    }

    private val refresh: SwipeRefreshLayout by lazy {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_want_list_child)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.setInvisible()
        init()
        setupView()
        fetchList()
    }

    private fun init() {
        // Any tab other than WANT falls through to the have-list URL.
        apiUrl = when(type) {
            WantListChildTab.WANT -> Api.getLikeListUrl()
            else -> Api.getHaveListUrl()
        }

        mAdapter = WantListChildRecyclerAdapter(requireContext(), type)
        mAdapter.listener = this

        val scale = Utils.Size.getScale(requireContext() as AppCompatActivity)
        // Stored on the base class so setupRecyclerView can pass it to LinearItemDecoration;
        // setupRecyclerView runs after init.
        this.scale = scale

        dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The non-null assertion throws if the divider drawable cannot be loaded.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.recycler_divider)!!
        dividerItemDecoration.setDrawable(drawable)
    }

    private fun setupView() {
        setupRecyclerView()
        observeRefresh()
        prepareEmptyFragment()
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(LinearItemDecoration(scale, 16))
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    private fun observeRefresh() {
        refresh.setOnRefreshListener {
            // Clearing first keeps refreshed results from being appended after the old ones.
            mAdapter.clear()
            fetchList()
        }
    }

    private fun prepareEmptyFragment() {
        emptyFragment = WantListEmptyFragment.newInstance(type)
        childFragmentManager.transact {
            // Added once and immediately hidden, so setEmptyView only toggles visibility and never
            // adds a second copy.
            add(R.id.container_fragment_want_list_child, emptyFragment, WantListEmptyFragment::class.java.simpleName)
            hide(emptyFragment)
        }
    }

    private fun fetchList() {
        apiUrl.httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Success -> {
                    val response = result.get().obj()
                    val items = response.getJSONArray("items")

                    // With no items the loop below does nothing, so the spinner is stopped and the
                    // empty fragment shown here.
                    if (items.length() == 0) {
                        refresh.isRefreshing = false
                        setEmptyView(true)
                    }

                    for (i in 0 until items.length()) {
                        val item = Utils.Object.toClassObject(items.getJSONObject(i), WantListItem::class) as WantListItem
                        mAdapter.add(item)
                        // Stops the spinner only after the last item is added. For example, with 3
                        // items it stops at i == 2.
                        if (i == items.length() - 1) {
                            refresh.isRefreshing = false
                        }
                    }
                }
                is Result.Failure -> {
                    showLog("can't get like list")
                    // A failure stops the spinner but leaves both the list and the empty view
                    // unchanged.
                    refresh.isRefreshing = false
                }
            }
        }
    }

    private fun setEmptyView(willShow: Boolean) {
        // The transaction is skipped when there is no view, such as after the view is destroyed.
        if (view != null) {
            childFragmentManager.transact {
                if (willShow) show(emptyFragment) else hide(emptyFragment)
            }
        }
    }

    override fun onItemMoved(item: WantListItem?) {
        mAdapter.add(item)
    }

    override fun onItemRemoved(position: Int) {
        mAdapter.remove(position)
    }

    override fun showEmptyView() {
        setEmptyView(true)
    }

    override fun hideEmptyView() {
        setEmptyView(false)
    }

    companion object {
        /**
         * Stores the tab under "type", the key the lazy type property reads back.
         */
        fun newInstance(type: WantListChildTab): WantListChildFragment {
            val fragment = WantListChildFragment()
            val args = Bundle()
            args.putSerializable("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_want_list_child
    }
}
