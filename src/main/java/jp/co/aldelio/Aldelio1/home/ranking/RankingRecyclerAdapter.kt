/*
 * Binds ranking rows: each row shows a medal or rank number, a thumbnail, name, caption, star
 * rating, review and like counts, and opens the product detail screen on tap. A row whose order is
 * set is a PR slot. It is labelled "PR", its medal is hidden, and its order is kept in prCount so
 * that rows at or after that position are ranked one place higher up the list than their index
 * suggests. Tapping a PR row that has an advertising id also posts a click log before the detail
 * screen opens. prCount and isPrItem are shared across all bindings, and clear() resets prCount
 * for a new list.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.content.Context
import android.text.Html

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

import kotlinx.android.synthetic.main.recyclerview_ranking.view.*

import org.json.JSONObject

/**
 * The context is cast to MainActivity on tap, so it must be a MainActivity or the tap throws.
 */
class RankingRecyclerAdapter(private val context: Context) : BaseRecyclerAdapter<RankingItem>() {
    override val logTag: String
        get() = RankingRecyclerAdapter::class.java.simpleName
    override val getLayout: Int
        get() = R.layout.recyclerview_ranking

    /**
     * Lazy, so storage is only created on the first ad tap that reads the survey answers.
     */
    private val localStorage by lazy {
        AldelioStorage(context)
    }

    private var isPrItem = false
    /**
     * Zero means no PR row has been bound yet. Rows bound before the PR row use unshifted
     * numbering.
     */
    private var prCount: Int = 0

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // Made visible first because recycled views may have been hidden by an earlier binding. PR
        // rows hide it again further down.
        holder.itemView.image_rank_recyclerview_ranking.setVisible()

        if (item?.order != null) {
            holder.itemView.text_rank_recyclerview_ranking.text = "PR"
            prCount = item.order!!.toInt()
            isPrItem = true
        } else {
            // Example: with prCount 2, position 3 uses index 2 and gets the third medal, while
            // position 1 keeps index 1 and gets the second.
            if (prCount != 0 && prCount <= position) { // PR枠の後ろは順位を1つずらす
                when (position - 1) {
                    0 ->
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_1) {}
                    1 ->
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_2) {}
                    2 ->
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_3) {}
                    else -> holder.itemView.image_rank_recyclerview_ranking.setInvisible()
                }
            } else {
                when (position) {
                    0 -> // 1
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_1) {}
                    1 -> // 2
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_2) {}
                    2 -> // 3
                        holder.itemView.image_rank_recyclerview_ranking.load(context, R.drawable.ic_icon_ranking_3) {}
                    else -> holder.itemView.image_rank_recyclerview_ranking.setInvisible()
                }
            }
        }

        with(holder.itemView) {

            // Same split as the medal logic. With prCount 2, position 1 shows "2" (position + 1)
            // and position 3 shows "3" (the position itself), skipping the number taken by the PR
            // slot.
            if (item?.order == null) {
                if (prCount != 0 && prCount > position) {
                    text_rank_recyclerview_ranking.text = "" + (position + 1)
                } else if (prCount != 0) {
                    text_rank_recyclerview_ranking.text = position.toString() + ""
                } else {
                    text_rank_recyclerview_ranking.text = "" + (position + 1)
                }
            } else {
                image_rank_recyclerview_ranking.setInvisible()
            }
            image_item_recyclerview_ranking.load(context, item?.thumbnailUrl)
            // Html.fromHtml turns entities and tags in the name into plain text. A null name
            // becomes an empty label.
            text_item_recyclerview_ranking.text = Html.fromHtml(item?.name ?: "").toString()
            text_item_caption_recyclerview_ranking.text = Html.fromHtml(item?.title ?: "").toString()
            // A missing average shows an empty rating bar.
            rating_bar_recyclerview_ranking.rating = item?.starAvg?.toFloat() ?: 0f
            text_rating_recyclerview_ranking.text = "${item?.starAvg} / (${item?.reviewCount})"
            text_like_count_recyclerview_ranking.text = item?.likeCount ?: "0"
            setOnClickListener {
                if (isPrItem) {
                    // The ad click is logged only when isPrItem is set at tap time and the row has
                    // a non-empty advertising id.
                    if (item?.rankingAdvertisingId != null && item?.rankingAdvertisingId != "") {
                        EventLogger(context).log("ランキング_広告商品", hashMapOf("type" to "タップ"))
                        // The user's stored country, gender and age answers are sent with the ad
                        // id as one JSON body.
                        val body = hashMapOf("auth" to Api.auth,
                                "user_id" to Api.userId,
                                "ranking_advertising_id" to item?.rankingAdvertisingId,
                                "country" to localStorage.getValueString("question_country"),
                                "gender" to localStorage.getValueString("question_gender"),
                                "age" to localStorage.getValueString("question_age"))

                        // Fire and forget: success is ignored and failure is only logged, so the
                        // detail screen opens whatever the request's outcome.
                        Api.rankingAdvClickLog()
                                .httpPost()
                                .body(JSONObject(body).toString())
                                .responseJson { _, _, result ->
                                    when (result) {
                                        is Result.Success -> {
                                        }
                                        is Result.Failure -> {
                                            showLog("Click Ad item Fail")
                                            showLog(result.error)
                                        }
                                    }
                                }
                    }
                }

                // Every tap, PR or not, logs this event and then asks the MainFragment found by
                // its class-name tag to show the detail. If that fragment is absent or is not a
                // MainContract.View, nothing opens.
                EventLogger(context).log("ランキング_商品詳細ボタン", hashMapOf("type" to "タップ"))

                ((context as MainActivity).supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainContract.View)?.showProductDetailFragment(item?.itemId
                        ?: "", ActionType.RANKING.toString())
            }
        }
    }

    override fun clear() {
        // prCount is reset so that a reloaded list does not keep shifting ranks by the previous PR
        // slot.
        super.clear()
        prCount = 0
    }
}
