/*
 * Binds Campaign items to rows that show the campaign image and, when the image is tapped, ask the
 * main fragment to open the campaign's uri. The row layout and log tag are given to the base
 * adapter through the overridden properties.
 */
package jp.co.aldelio.Aldelio1.profile.campaign

import android.content.Context
import android.widget.ImageView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

class CampaignAdapter (private val context: Context) : BaseRecyclerAdapter<Campaign>() {

    override val logTag = CampaignAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_fragment_campaign



    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val item = itemList[position]

        // item!! throws a NullPointerException if the entry stored at this position is null.
        holder.itemView.findViewById<ImageView>(R.id.image_campaign).load(context,item!!.image)

        showLog(item.id)

        holder.itemView.findViewById<ImageView>(R.id.image_campaign).setOnClickListener {
        showLog(item.id)
            // The context must be the MainActivity, and the main fragment must be registered under
            // its simple class name, or these casts throw.
            val mainFragment = (context as MainActivity).supportFragmentManager.
                    findFragmentByTag(MainFragment::class.java.simpleName) as MainContract.View

            mainFragment.gotoPageFromLink(item.uri)

        }
    }
}
