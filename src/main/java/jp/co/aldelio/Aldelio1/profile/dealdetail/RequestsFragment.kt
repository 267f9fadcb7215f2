/*
 * Fills the requests tab page with a list whose rows all come from one row layout. The adapter
 * reports the size of items as its count, so the number of entries alone sets how many rows
 * appear, and the row views never read the entries.
 */
package jp.co.aldelio.Aldelio1.profile.dealdetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class RequestsFragment: BaseFragment() {
    override val logTag: String = RequestsFragment::class.java.simpleName

    internal val items = listOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )

    /**
     * Looked up in the root view on first use, which happens in onViewCreated, because view is
     * null before onCreateView returns.
     */
    private val listView by lazy {
        view!!.findViewById<ListView>(R.id.listview_fragment_deal_detail_child)
    }

    private val listAdapter by lazy {
        object : BaseAdapter() {
            private val layoutInflater = LayoutInflater.from(mContext)

            @SuppressLint("ViewHolder")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // A fresh row is inflated for every position and no item data is bound to it, so
                // all rows look the same.
                return layoutInflater
                    .inflate(R.layout.list_fragment_deal_detail_child, parent, false)
            }

            override fun getItem(position: Int): String {
                return items[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return items.size
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_deal_detail_child
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching the adapter here is what triggers the lazy lookups of both the list view and
        // the adapter.
        listView.adapter = listAdapter
    }

}
