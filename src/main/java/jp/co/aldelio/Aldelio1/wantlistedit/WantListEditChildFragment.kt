/*
 * Shows one tab's want or have list as a scrollable, swipe-refreshable list that can be edited.
 * newInstance stores the tab in the arguments, and onViewCreated reads it back in init(). It then
 * builds the adapter and decorations and picks the endpoint before wiring the views and starting
 * the first fetch. Each fetch parses the JSON "items" array into WantListItem objects and appends
 * them to the adapter. The refresh spinner stays on until the response arrives.
 */
package jp.co.aldelio.Aldelio1.wantlistedit

import android.graphics.drawable.Drawable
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
import jp.co.aldelio.Aldelio1.common.model.WantListItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.wantlist.WantListChildTab

class WantListEditChildFragment : BaseFragment() {

    // ログ用
    override val logTag: String = WantListEditChildFragment::class.java.simpleName

    companion object {
        // 新しくインスタンスを作る
        fun newInstance(type: WantListChildTab): WantListEditChildFragment {
            val fragment = WantListEditChildFragment()
            val args = Bundle()
            // The key "type" must match the one init() reads, or the cast there fails.
            args.putSerializable("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    // ----- view -----
    // recyclerview
    private val recyclerView: RecyclerView by lazy {
        // Lazy and using view!!, so this throws if it is first touched before onViewCreated or
        // after the view is destroyed.
        view!!.findViewById(R.id.recycler_fragment_want_list_child) as RecyclerView
    }

    private val progressBar: ProgressBar by lazy {
        view!!.findViewById(R.id.progress_fragment_want_list_child) as ProgressBar
    }

    private val refresh: SwipeRefreshLayout by lazy {
        view!!.findViewById(R.id.refresh_fragment_want_list_child) as SwipeRefreshLayout
    }

    private lateinit var mAdapter: WantListEditChildRecyclerAdapter
    private lateinit var dividerItemDecoration: DividerItemDecoration
    private lateinit var type: WantListChildTab
    private lateinit var apiUrl: String

    // onViewCreatedはFragmentがviewのLayoutを作った後
    // そのため、ここで構成を作る
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // progressBarを非表示にする
        progressBar.setInvisible()

        // The order matters: init() creates mAdapter, dividerItemDecoration, scale and apiUrl,
        // which setupView() and fetchList() both read.
        init()
        setupView()
        fetchList()

    }

    // ... only setup fun
    private fun init() {
        // fragmentに構成を作る
        type = arguments?.getSerializable("type") as WantListChildTab

        mAdapter = WantListEditChildRecyclerAdapter(context!!, type)

        // scale is set before setupRecyclerView passes it to LinearItemDecoration.
        scale = Utils.Size.getScale(this.context as AppCompatActivity)

        dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)


        val divider: Drawable = ContextCompat.getDrawable(mContext, R.drawable.recycler_divider)!!
        dividerItemDecoration.setDrawable(divider)

        // Only the WANT tab uses the like-list URL, and every other tab falls through to the
        // have-list URL.
        apiUrl = when (this.type) {

            WantListChildTab.WANT -> Api.getLikeListUrl()
            else -> Api.getHaveListUrl()

        }

    }

    // --- ここから描画系の処理の順 1
    private fun setupView() {
        // after make class let's make recyclerview
        setupRecyclerView()
        // The spinner starts on here and is switched off only inside the fetch callback.
        refresh.isRefreshing = true
        refresh.setOnRefreshListener {
            // A fresh, empty adapter is swapped in before refetching, because fetchList only
            // appends and would otherwise duplicate every item.
            mAdapter = WantListEditChildRecyclerAdapter(context!!, type)
            recyclerView.adapter = mAdapter
            fetchList()
        }

    }

    // --- 2
    // ここではfragmentに紐づくrecyclerviewの処理を書きまとめる
    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)

        // lineを追加
        val spaceDecoration = LinearItemDecoration(scale, 16)


        recyclerView.addItemDecoration(spaceDecoration)
        // The spacing decoration is added first, so it comes before the divider in the decoration
        // order.
        recyclerView.addItemDecoration(dividerItemDecoration)

    }


    // --- 3
    private fun fetchList() {

        apiUrl.httpGet().responseJson { _, _, result ->

            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {

                    val jsonItems = result.value.obj().getJSONArray("items")
                    // With an empty array the loop never runs, so the spinner has to be stopped
                    // here instead.
                    if (jsonItems.length() == 0) {
                        this.view?.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_want_list_child)?.isRefreshing = false
                    }

                    for (i in 0 until jsonItems.length()) {

                        val jsonItem = jsonItems.getJSONObject(i)
                        val item: WantListItem = Utils.Object.toClassObject(jsonItem, WantListItem::class) as WantListItem

                        mAdapter.add(item)

                        // The spinner stops once the last item is added. With 3 items that happens
                        // at i == 2.
                        if (i == jsonItems.length() - 1) {
                        refresh.isRefreshing = false
                        }


                    }
                }

                is Result.Failure -> {

                    showLog("can't get like list")
                    // On failure nothing is added, so any adapter cleared by a refresh stays
                    // empty.
                    refresh.isRefreshing = false

                }
            }
        }


    }


    // layout
    override fun getLayout(): Int {
        // This layout holds the recycler, progress bar and refresh ids that the lazy lookups above
        // search for.
        return R.layout.fragment_want_list_child
    }



}
