/*
 * Shows one ranking tab's list, fetched from the ranking endpoint and narrowed to this tab's
 * ranking id, with at most one advertisement item inserted at the position it names. The tab with
 * ranking id "1" loads whenever its view is created. Other tabs load once, guarded by
 * isFirstFinished, from whichever of setUserVisibleHint or onViewCreated first sees both a view
 * and visibility. Once an ad has been placed, its id is kept, and every later visible hint posts a
 * display count for it. Pull-to-refresh clears the adapter and fetches again.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.model.RankingTabItem
import jp.co.aldelio.Aldelio1.common.utils.Utils
import org.json.JSONObject

class RankingChildFragment : BaseFragment() {

    companion object {
        /**
         * The item is stored under "tabItem", which the tabItem property reads back; a null item
         * leaves rankingId null, so the tab never matches ranking "1".
         */
        fun newInstance(item: RankingTabItem?): RankingChildFragment {
            val fragment = RankingChildFragment()
            val bundle = Bundle()
            bundle.putSerializable("tabItem", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val logTag = RankingChildFragment::class.java.simpleName
    override fun getLayout() = R.layout.fragment_ranking_child

    /**
     * These lazy views resolve through view!!, so the first access must come after the view
     * exists, and they keep that first instance from then on.
     */
    private val progress: ProgressBar by lazy {
        view!!.findViewById<ProgressBar>(R.id.progress_fragment_ranking_child)
    }
    private val tabItem: RankingTabItem? by lazy {
        arguments?.getSerializable("tabItem") as? RankingTabItem
    }

    private val recyclerView: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_ranking_child)
    }

    private val refresh: SwipeRefreshLayout by lazy {
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_ranking_child)
    }

    private val mAdapter: RankingRecyclerAdapter by lazy {
        RankingRecyclerAdapter(context!!)
    }
    /**
     * Set by fetchData when an ad is placed; while it is null, becoming visible sends no display
     * count.
     */
    private var rankingAdId: String? = null
    private val rankingArrayList: ArrayList<JSONObject> = ArrayList()
    /**
     * Stays true until the first load of a non-"1" tab starts, so the visibility path and
     * onViewCreated together trigger that load only once.
     */
    private var isFirstFinished = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser && rankingAdId != null) {
            // Counts an ad display each time the tab becomes visible after an ad id is known; a
            // failure is only logged.
            Api.rankingAdvDisplayTimes().httpPost().body(
            JSONObject(hashMapOf<String, Any?>(
                    "auth" to Api.auth,
                    "user_id" to Api.userId,
                    "ranking_advertising_id" to rankingAdId
                )).toString()


            ).responseJson { _, _, result ->
                when(result) {
                    is Result.Success ->{}
                    is Result.Failure -> {
                        showLog("Count Display PR Item Fail")
                        showLog(result.error)
                    }
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            // Elvis binds tighter than !=, so this is rankingId != "1"; tab "1" is loaded from
            // onViewCreated instead.
            if(tabItem?.rankingId ?: null != "1") {
                // setUserVisibleHint can arrive before the view exists, and the lazy views would
                // then fail on view!!. In that case the load is left to onViewCreated.
                if(view == null) {
                } else {
                    if(isFirstFinished) {
                        setupView()
                        fetchData()
                        isFirstFinished = false
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner is shown for every tab, including tabs that will only load once they become
        // visible.
        progress.setVisible()

        // Tab "1" reloads on every view creation without the isFirstFinished guard. Other tabs
        // load here only if they were already visible before their view existed.
        if(tabItem?.rankingId == "1") {
            setupView()
            fetchData()
        } else if(userVisibleHint && isFirstFinished) {
            setupView()
            fetchData()
            isFirstFinished = false
        }

    }

    private fun setupView() {
        setupRecyclerView()
        observeRefresh()
    }
    private fun observeRefresh() {
        // The adapter is emptied before refetching so rows are not duplicated; fetchData itself
        // only clears rankingArrayList.
        refresh.setOnRefreshListener {
            mAdapter.clear()
            fetchData()
        }
    }
    private fun setupRecyclerView() {
        recyclerView.apply{
            adapter = mAdapter
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }
    }
    /**
     * Expects an "all_ranking" array whose objects hold "ranking_id", "items" and
     * "advertisements". Responses arriving after the fragment is detached are dropped.
     */
    private fun fetchData() {
        Api.getRankingUrl().httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when(result) {
                is Result.Success -> {
                    //Json Object
                    val jsonObject = result.value.obj()

                    //All Ranking Array
                    val rankingArray = jsonObject.getJSONArray("all_ranking")

                    //All DataList
                    rankingArrayList.clear()
                    for(index in 0 until rankingArray.length())
                        rankingArrayList.add(rankingArray.getJSONObject(index))
                    //indvidual list
                    val indvidualList = rankingArrayList.filter {
                        it.getString("ranking_id") == tabItem?.rankingId
                    }

                    // Throws if no ranking in the response matches this tab's id.
                    val rankingItem = indvidualList[0]
                    val itemArray = rankingItem.getJSONArray("items")
                    val advertizementArray = rankingItem.getJSONArray("advertisements")

                    // With no items the loop below never runs, so both indicators must be stopped
                    // here.
                    if(itemArray.length() == 0) {
                        progress.setInvisible()
                        refresh.isRefreshing = false
                    }
                    for (i in 0 until itemArray.length()) {
                        val data = itemArray.getJSONObject(i)
                        val rItem = Utils.Object.toClassObject(data, RankingItem::class)

                        // Only the first advertisement is used. Its "order" is compared as a
                        // string with the row index, so order 2 places the ad just before the
                        // third item. An order at or beyond the item count is never inserted.
                        if(advertizementArray.length() != 0) {
                            if(advertizementArray.getJSONObject(0).get("order").toString() == i.toString()) {
                                val adData = advertizementArray.getJSONObject(0)
                                val adRItem = Utils.Object.toClassObject(adData, RankingItem::class)
                                // The id is kept for later visible hints, and one display is also
                                // counted right away for this placement.
                                this.rankingAdId = adRItem?.rankingAdvertisingId
                                Api.rankingAdvDisplayTimes().httpPost().body(
                                    JSONObject(hashMapOf<String, Any?>(
                                        "auth" to Api.auth,
                                        "user_id" to Api.userId,
                                        "ranking_advertising_id" to adRItem?.rankingAdvertisingId
                                    )).toString()

                                ).responseJson { _, _, result ->
                                    when(result) {
                                        is Result.Success ->{}
                                        is Result.Failure -> {
                                            showLog("Count Display PR Item Fail")
                                            showLog(result.error)
                                        }
                                    }
                                }
                                mAdapter.add(adRItem)
                            }
                        }
                        mAdapter.add(rItem)
                        progress.setVisible()
                        // The indicators stop only after the last row is added, for example at i
                        // == 2 when there are 3 items.
                        if(i == itemArray.length() - 1) {
                            progress.setInvisible()
                            refresh.isRefreshing = false
                        }
                    }

                }
                is Result.Failure -> {
                    // On failure the user gets a toast, both indicators are stopped and the error
                    // is passed to showError; the list keeps whatever it already held.
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()

                    progress.setInvisible()
                    refresh.isRefreshing = false
                    showError(result.error.toString())
                }
            }
        }
    }

}
