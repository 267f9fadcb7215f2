/*
 * Shows the tags that match a search query as a tappable list. newInstance stores the query in the
 * arguments, and onCreateView sets up the RecyclerView and its adapter before it sends one HTTP
 * GET. On success, each element of the response's "data" array becomes a SearchTag, which is
 * appended to the adapter together with a Runnable that opens it. On failure, a translated toast
 * is shown. Tapping a row runs openTag, which only logs a second request and asks the parent
 * BaseFragment's mainFragment to show that tag's products.
 */
package jp.co.aldelio.Aldelio1.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.SearchTag
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import org.json.JSONObject
import timber.log.Timber
import kotlin.TypeCastException

/**
 * タグ（検索）表示画面
 *
 * @property query 検索クエリ
 */
class SearchTagFragment : Fragment() {

    /** 検索クエリ */
    private val query by lazy {
        // This is null when the fragment has no arguments, for example when it was not built
        // through newInstance.
        arguments?.getString("query")
    }

    companion object {

        /** Log-printing tag name */
        private val TAG = SearchTagFragment::class.java.simpleName

        /**
         * The query goes into the arguments bundle, which Android restores when it recreates the
         * fragment; a constructor parameter would not survive that.
         */
        fun newInstance(query: String): SearchTagFragment {
            val fragment = SearchTagFragment()
            val args = Bundle()
            args.putString("query", query)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * It is assigned in onCreateView; reading it earlier, for example through cTranslates, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * It is built on first use, which is only the failure toast, so mContext is already set; the
     * language is loaded once and reused.
     */
    private val cTranslates: Translates by lazy {
        Translates(mContext).apply { load(Api.getLocalLang()) }
    }

    private var scale = 0
    private lateinit var mAdapter: SearchTagRecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_result, container, false)
        // This must happen before the request, because the failure callback reads mContext for the
        // toast and translations.
        mContext = inflater.context
        scale = Utils.Size.getScale((context ?: throw TypeCastException("null cannot be cast to non-null type androidx.appcompat.app.AppCompatActivity")) as AppCompatActivity)
        // setupView must run before searchItems, because the response callback adds rows to
        // mAdapter.
        setupView(view)

        // A missing query is sent as an empty string.
        searchItems(query ?: "")
        return view
    }

    /**
     * 画面構成
     */
    private fun setupView(view: View) {
        // Adapter
        mAdapter = SearchTagRecyclerAdapter()
        // Recycler
        view.findViewById<RecyclerView>(R.id.recycler_fragment_search_result).also {
            it.adapter = mAdapter
            it.layoutManager = LinearLayoutManager(it.context)
            // This tells the RecyclerView that adapter changes never resize the view itself.
            it.setHasFixedSize(true)
        }
    }

    /**
     * 検索対象アイテムの取得
     */
    private fun searchItems(query: String) {
        Api.getSearchTagUrl(query)
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) {
                    // The response can arrive after the fragment has been removed; the callback
                    // then stops so it does not touch the adapter or context.
                    return@responseJson
                }

                when (result) {
                    is Result.Success -> {
                        // The response must be an object with a "data" array; otherwise
                        // getJSONArray throws JSONException inside the callback.
                        result.value.obj().getJSONArray("data").let {
                            // タグリスト
                            for (i in 0 until it.length()) {
                                // Each element is turned back into JSON text, then mapped by Gson.
                                val tag = it.getJSONObject(i).toSearchTagObject()
                                // A null name shows as an empty row. The Runnable captures this
                                // tag, so the row opens exactly this tag when tapped.
                                mAdapter.add(SearchTagItem(tag.name ?: "", Runnable { openTag(tag) }))
                            }
                        }
                    }

                    is Result.Failure -> {
                        // タグ取得に失敗
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        )
                            .show()

                        Timber.tag(TAG).d("can't access")
                    }
                }
            }

    }

    /**
     * タグを開く: タグ検索APIを呼び出し、結果をログに出力して、タグの商品一覧へ
     */
    private fun openTag(tag: SearchTag) {
        // Navigation at the end of this method happens only when tagId is non-null and the parent
        // is a BaseFragment with a mainFragment.
        Timber.tag(TAG).d(tag.tagId)
        // The response is only logged, not shown.
        Api.searchTag(tag.tagId)
            .httpGet()
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        Timber.tag(TAG).d(result.value.obj().toString())
                    }

                    is Result.Failure -> {
                        Timber.tag(TAG).d(result.toString())
                    }
                }
            }
        (parentFragment as? BaseFragment)?.mainFragment?.showSmallCategoryProductsFragmentTag(tag.tagId ?: return)
    }

    /**
     * JSONObject→SearchTagオブジェクトに変換
     *
     * @return SearchTagオブジェクト
     */
    private fun JSONObject.toSearchTagObject(): SearchTag {
        // Gson fills SearchTag from the parsed tree; fields missing from the JSON stay at their
        // defaults.
        return Gson().fromJson(JsonParser().parse(this.toString()), SearchTag::class.java)
    }


    /**
     * タグ表示用Adapter
     *
     */
    class SearchTagRecyclerAdapter: RecyclerView.Adapter<ItemViewHolder>() {

        companion object {
            /** Tag name */
            internal val TAG = SearchTagRecyclerAdapter::class.java.simpleName
        }

        /**
         * Entries may be null; such a row shows null text, and tapping it does nothing.
         */
        private val itemList = ArrayList<SearchTagItem?>()

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // RecyclerViewのレイアウトを取得
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_search_child_top, parent, false)
            return ItemViewHolder(layout)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val tag = itemList[position]
            // タグ名
            holder.itemView.findViewById<TextView>(R.id.text_query_recyclerview_search_child_top).text = tag?.searchTag

            // The listener is reassigned on every bind, because holders are reused for other
            // positions.
            holder.itemView.setOnClickListener {
                tag?.acton?.run()
            }
        }

        fun add(item: SearchTagItem?) {
            itemList.add(item)
            // Only the appended slot is announced; for example, the fourth item is inserted at
            // position 3.
            notifyItemInserted(itemList.size - 1)
        }

    }

}
