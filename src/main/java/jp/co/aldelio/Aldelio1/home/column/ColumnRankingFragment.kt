/*
 * Shows a ranked list of column articles in a RecyclerView with pull-to-refresh. When the view is
 * created, the adapter is attached and a first fetch runs. A swipe empties the adapter and then
 * fetches again. Each fetch reads the "articles" array from the ranking endpoint's JSON and turns
 * every entry into a ColumnRankingFitForYou. Each of those is appended to the adapter. The refresh
 * spinner stops on a failed request, on an empty array, or after the last article is added.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ColumnRankingFitForYou
import jp.co.aldelio.Aldelio1.common.utils.Utils

import org.json.JSONArray
import org.json.JSONObject

class ColumnRankingFragment : BaseFragment() {

    override val logTag = ColumnRankingFragment::class.java.simpleName

    private val refresh by lazy { requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_fragment_column_ranking) }

    private val recyclerView by lazy { requireView().findViewById<RecyclerView>(R.id.recyclerview_fragment_column_ranking) }

    /**
     * Built lazily from BaseFragment's mContext and mainFragment, so it is first created when
     * setupView attaches it.
     */
    private val recyclerAdapter by lazy { ColumnRankingFitForYouAdapter(mContext, mainFragment) }

    override fun getLayout(): Int {
        return R.layout.fragment_column_ranking
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        fetchData()
        refresh.setOnRefreshListener {
            // Clearing before the refetch matters because fetchData only appends, so old rows
            // would otherwise stay and the new ones would be added after them.
            recyclerAdapter.clear()
            fetchData()
        }
    }

    private fun setupView() {
        recyclerView.adapter = recyclerAdapter
    }

    private fun fetchData() {
        Api.getColumnRankingUrl().httpGet().responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Failure -> {
                    refresh.isRefreshing = false
                }
                is Result.Success -> {
                    val articles: JSONArray = result.get().obj().getJSONArray("articles")
                    // On success the spinner is otherwise cleared only inside the loop, which does
                    // not run for an empty array, so it has to be stopped here.
                    if (articles.length() == 0) {
                        refresh.isRefreshing = false
                        return@responseJson
                    }
                    for (i in 0 until articles.length()) {
                        val obj: JSONObject = articles.getJSONObject(i)
                        val article = Utils.Object.toClassObject(obj, ColumnRankingFitForYou::class)
                        recyclerAdapter.add(article)
                        // The spinner stops only once the last article has been added; for 5
                        // articles that is at i == 4.
                        if (i == articles.length() - 1) {
                            refresh.isRefreshing = false
                        }
                    }
                }
            }
        }
    }

}
