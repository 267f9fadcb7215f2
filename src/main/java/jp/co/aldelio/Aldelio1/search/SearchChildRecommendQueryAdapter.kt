/*
 * Shows each query string as a row and, when a row is tapped, passes that string to the search
 * fragment through SearchContract.AdapterOutput. add and clear both refresh the whole list.
 */
package jp.co.aldelio.Aldelio1.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import kotlinx.android.synthetic.main.recyclerview_search_child_top.view.*

class SearchChildRecommendQueryAdapter(
        private val context: Context
) : RecyclerView.Adapter<ItemViewHolder>() {
    companion object {
        private val TAG = SearchChildRecommendQueryAdapter::class.java.simpleName
    }

    // Looked up again on each tap, not set at construction.
    private var output: SearchContract.AdapterOutput? = null
    private val itemList: MutableList<String> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_search_child_top, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.itemView.text_query_recyclerview_search_child_top.text = itemList[position]

        // The context must be a MainActivity holding MainFragment under its class-name tag, or the
        // casts throw. If SearchFragment is missing or is not an AdapterOutput, output is null and
        // the tap does nothing.
        holder.itemView.setOnClickListener {
            // output親の親から取得
            val mainFragment = (context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainFragment
            output = mainFragment.childFragmentManager
                    .findFragmentByTag(SearchFragment::class.java.simpleName) as? SearchContract.AdapterOutput
            output?.onQueryClicked(itemList[position])
        }
    }

    fun add(item: String) {
        // Keeps entries unique, so adding the default queries again changes nothing.
        if (itemList.contains(item)) return //同じキーワードは追加しない
        itemList.add(item)
        notifyDataSetChanged()
    }

    fun clear() {
        itemList.clear()
        notifyDataSetChanged()
    }

}
