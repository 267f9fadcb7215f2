/*
 * Binds ColumnRankingFitForYou items from BaseRecyclerAdapter's itemList into rows of the
 * fit-for-you list; ColumnFitYouFragment fills and empties that list through add and clear. Each
 * row shows an ad label, a rank badge for the top three positions, an image, the rank number, the
 * author, the like count and the title. Tapping a row asks mainFragment to open the column detail
 * for that item's id.
 */
package jp.co.aldelio.Aldelio1.home.column

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.ColumnRankingFitForYou
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainContract

class ColumnRankingFitForYouAdapter (
    private val context: Context,
    private val mainFragment: MainContract.View?
        ) : BaseRecyclerAdapter<ColumnRankingFitForYou>() {

    override val logTag: String
        get() = ColumnRankingFitForYouAdapter::class.java.simpleName

    override val getLayout: Int
        get() = R.layout.recyclerview_column_ranking_fit_for_you

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // A null entry in itemList skips binding entirely.
        if (item != null) {
            holder.itemView.apply {
                // Only ad == 0 hides the ad label; a null ad or any other value, such as 1, shows
                // it.
                if (item.ad == null || item.ad != 0){
                    findViewById<TextView>(R.id.text_ad_recyclerview_ranking_fit_for_you).setVisible()
                } else {
                    findViewById<TextView>(R.id.text_ad_recyclerview_ranking_fit_for_you).setInvisible()
                }
                // Positions 0, 1 and 2 get badges 1, 2 and 3. From position 3 onward the badge
                // view is hidden.
                if (position < 3) {
                    val resID: Int = when (position) {
                        0 -> R.drawable.ic_icon_ranking_1
                        1 -> R.drawable.ic_icon_ranking_2
                        else -> R.drawable.ic_icon_ranking_3
                    }
                    findViewById<ImageView>(R.id.image_rank_recyclerview_ranking_fit_for_you).setVisible()
                    findViewById<ImageView>(R.id.image_rank_recyclerview_ranking_fit_for_you).setImageResource(resID)
                } else {
                    findViewById<ImageView>(R.id.image_rank_recyclerview_ranking_fit_for_you).setInvisible()
                }
                findViewById<ImageView>(R.id.image_item_recyclerview_ranking_fit_for_you).load(
                    context,
                    item.image?.url
                )
                // The rank text is 1-based, so position 0 shows "1".
                findViewById<TextView>(R.id.text_rank_recyclerview_ranking_fit_for_you).text =
                    (position + 1).toString()
                findViewById<TextView>(R.id.text_author_recyclerview_ranking_fit_for_you).text =
                    item.author
                findViewById<TextView>(R.id.text_like_count_recyclerview_ranking_fit_for_you).text =
                    item.likeCount
                findViewById<TextView>(R.id.text_item_recyclerview_ranking_fit_for_you).text =
                    item.title

                setOnClickListener {
                    // If the item's id is null or mainFragment is null, the tap does nothing;
                    // otherwise the id is passed on as a string.
                    item.id?.toString()?.let { it1 ->
                        mainFragment?.showColumnDetailFragment(
                            it1
                        )
                    }
                }
            }
        }
    }
}
