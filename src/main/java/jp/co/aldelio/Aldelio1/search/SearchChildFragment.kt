/*
 * Shows search suggestions: the fixed recommendQueryList when the text is empty, otherwise tag
 * names from the search_tag endpoint that contain the typed text. onQueryTextChange clears
 * topAdapter and posts an HTTP request. Each call and each reset bumps queryGeneration, so a
 * response that arrives after a newer call or a reset is dropped.
 */
package jp.co.aldelio.Aldelio1.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.SearchTag
import kotlinx.android.synthetic.main.fragment_search_child.view.*
import org.json.JSONObject
import timber.log.Timber
import java.net.URLEncoder

class SearchChildFragment : Fragment() {

    private var nowQueryChanging = false
    /**
     * A response is applied only while its captured value still equals this. Typing 'a' then 'ab'
     * leaves the 'a' callback comparing 1 against 2, so it returns without adding anything.
     */
    private var queryGeneration = 0

    var topAdapter: SearchChildRecommendQueryAdapter? = null
    private var bottomAdapter: SearchChildRecommendQueryAdapter? = null
    private val recommendQueryList: List<String> = listOf(
            "お菓子", "ダイエット", "お土産",
            "Switch", "スキンケア", "のど飴",
            "チョコ", "Dior", "ゲーム",
            "風邪薬"
    )

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_child, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View) {
        // The adapter is kept across view recreation; context!! needs the fragment to be attached.
        if (topAdapter == null) {
            topAdapter = SearchChildRecommendQueryAdapter(context!!)
        }
        view.recycler_top_fragment_search_child.run {
            adapter = topAdapter
            layoutManager = LinearLayoutManager(this@SearchChildFragment.context)
            setHasFixedSize(true)
        }
        // Re-adding to a reused adapter adds nothing twice, because add skips items already
        // present.
        recommendQueryList.forEach { query ->
            topAdapter?.add(query)
        }
    }

    fun onQueryTextChange(newText: String?) {
        nowQueryChanging = true
        val generation = ++queryGeneration
        topAdapter?.clear()
        // Only an empty string shows the defaults without a request; null text is sent as an empty
        // search key.
        if (newText != null && newText.isEmpty()) {
            // もし何も検索していない際にはデフォルトのクエリを返す
            recommendQueryList.forEach { query ->
                topAdapter?.add(query)
            }
            return
        }

        if (topAdapter == null) {
            topAdapter = SearchChildRecommendQueryAdapter(context!!)
        }

        val scope = android.os.Handler()
        scope.postDelayed({
            // Results are dropped when the fragment is detached or superseded, so slow responses
            // never mix into a newer list.
            getUrl(newText ?: "").httpGet().responseJson { request, response, result ->
                if (!isAdded || generation != queryGeneration) return@responseJson

                when (result) {
                    is Result.Success -> {
                        // Expects a JSON object whose 'data' array holds tag objects.
                        val jsonArray = result.value.obj().getJSONArray("data")
                        (0 until jsonArray.length()).forEach { counter ->
                            val jsonObject = jsonArray.getJSONObject(counter)
                            val searchTag = jsonObject.toSearchTagObject()
                            // Escaping makes the text match literally, so 'c++' is not read as a
                            // pattern; matching is case-sensitive.
                            if (Regex.escape(newText ?: "").toRegex().containsMatchIn(searchTag?.name ?: "")) {
                                topAdapter?.add(searchTag?.name ?: "no data")
                            }
                        }
                    }
                    is Result.Failure -> {
                        Timber.tag(TAG).d("can't get tag")
                    }
                }
            }
        }, 0)
    }

    fun reset() {
        // Invalidates any pending request before the defaults are restored.
        queryGeneration++
        topAdapter?.clear()
        recommendQueryList.forEach { query ->
            topAdapter?.add(query)
        }
    }

    companion object {
        val TAG = SearchChildFragment::class.java.simpleName
        /**
         * The search key is URL encoded before it is appended.
         */
        fun getUrl(newText: String): String {
            // URLEncoder uses form encoding, so 'a b' is sent as search_key=a+b.
            return Api.apiUrl + ":" + Api.apiPort +
                    "/v2/customer/item/search_tag?user_id=" + Api.userId +
                    "&auth=" + Api.auth +
                    "&search_key=" + URLEncoder.encode(newText, "UTF-8")
        }
    }

    /**
     * Serialises and reparses the object so that Gson can map the org.json object onto SearchTag.
     */
    internal fun JSONObject.toSearchTagObject(): SearchTag? = Gson().fromJson(JsonParser().parse(toString()), SearchTag::class.java)
}
