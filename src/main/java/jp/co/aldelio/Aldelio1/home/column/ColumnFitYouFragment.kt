/*
 * Loads one list of column articles from the server and shows them in a recycler list that
 * supports pull-to-refresh. onViewCreated attaches the adapter, starts the first fetch, and wires
 * the refresh gesture to empty the adapter and fetch again. The fetch callback reads the
 * "articles" array, turns each JSON object into a ColumnRankingFitForYou model, appends it to the
 * adapter and stops the refresh spinner. On failure it shows a translated toast instead.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ColumnRankingFitForYou
import jp.co.aldelio.Aldelio1.common.utils.Utils

class ColumnFitYouFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_column_fit_you
    override val logTag: String
        get() = ColumnFitYouFragment::class.java.simpleName

    /**
     * The view lookups are lazy and go through requireView, so they must not be read before
     * onViewCreated has a view.
     */
    private val refresh: SwipeRefreshLayout by lazy {
        requireView().findViewById<View>(R.id.refresh_fragment_fit_for_yuo) as SwipeRefreshLayout
    }
    private  val recyclerView: RecyclerView  by lazy {
        requireView().findViewById<View>(R.id.recyclerview_fragment_column_fit_you) as RecyclerView
    }
    private  val recyclerAdapter: ColumnRankingFitForYouAdapter by lazy {
        ColumnRankingFitForYouAdapter(
            mContext, mainFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        fetchData()
        refresh.setOnRefreshListener {
            // fetchData only appends, so the list is cleared first to keep the old and new results
            // from stacking.
            recyclerAdapter.clear()
            fetchData()
        }
    }

    private fun setupView(){
        recyclerView.adapter = recyclerAdapter
    }

    private fun fetchData() {
        val url = Api.getColumnFitYouUrl()
        url.httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) {
                    return@responseJson
                }
                if (result is Result.Success) {
                    val articles = result.value.obj().getJSONArray("articles")

                    // With an empty array the loop below never runs, so the spinner has to be
                    // stopped here.
                    if (articles.length() == 0) {
                        refresh.isRefreshing = false
                        return@responseJson
                    }

                    for (index in 0 until articles.length()) {
                        val value = articles.getJSONObject(index)
                        val model =
                            Utils.Object.toClassObject<ColumnRankingFitForYou>(value, ColumnRankingFitForYou::class)
                        recyclerAdapter.add(model)

                        // The spinner stops once the last item has been appended; for example,
                        // with 3 articles that happens at index 2.
                        if (index == articles.length() - 1) {
                            refresh.isRefreshing = false
                        }
                    }

                } else if (result is Result.Failure) {
                    // Items already in the list stay in place when a request fails.
                    Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    refresh.isRefreshing = false
                }
            }


    }
}
