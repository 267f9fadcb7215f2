/*
 * Binds notification items into list rows that show a title, a message and a date, with opened
 * items drawn on a secondary background. Tapping a row whose item has opened == false posts a read
 * request carrying the auth, user id and message id. On success the item's opened flag is set and
 * the row is rebound; on failure a translated toast is shown. Every tap, whether or not a request
 * went out, also asks the fragment tagged with MainFragment's class name to open the item's
 * customUrl, without waiting for the request. The click handler casts context to MainActivity, so
 * the adapter needs that activity as its context.
 */
package jp.co.aldelio.Aldelio1.profile.notif

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.Aldelio1.profile.OnItemClickListener
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotifRecyclerAdapter(
    val context: Context,
    private val listener: OnItemClickListener
) : BaseRecyclerAdapter<NoticeItem>() {
    override val logTag = NotifRecyclerAdapter::class.java.simpleName
    override val getLayout = R.layout.recyclerview_fragment_notif
    /**
     * Built lazily, so a Translates instance is created only when the first failed read needs its
     * message.
     */
    private val cTranslates: Translates by lazy {
        Translates(context)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // List entries may be null; a null entry is skipped and nothing is bound or attached for
        // that row.
        val item = itemList[position]
        item?.let {
            holder.itemView.findViewById<TextView>(R.id.text_title_notif).text = it.title
            holder.itemView.findViewById<TextView>(R.id.text_desc_notif).text = it.message
            holder.itemView.findViewById<TextView>(R.id.text_date_notif).text =
                convertDateTime(it.updatedAt)

            // Opened items get the secondary background; other items get none, as the row's layout
            // has, so a recycled view does not keep the opened look.
            if (it.opened == true) {
                holder.itemView.setBackgroundColor(context.getColor(R.color.colorSecondaryBackground))
            } else {
                holder.itemView.background = null
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only an explicit false sends the read request; a null opened flag skips it,
                    // as does true.
                    if (it.opened == false) {
                        val hashParams = hashMapOf(
                            "auth" to Api.auth,
                            "user_id" to Api.userId,
                            "message_id" to it.messageId
                        )
                        val jsonParams = JSONObject(hashParams)
                        // The callback runs later and uses the item and position captured at bind
                        // time.
                        Api.readNoticeDetail().httpPost().jsonBody(jsonParams.toString()).responseJson { _, _, result ->
                            when (result) {
                                is Result.Success -> {
                                    // Mutating the item in place is what makes the next bind pick
                                    // the opened background.
                                    it.opened = true
                                    // Reruns onBindViewHolder for this row so the background and
                                    // click state refresh.
                                    this@NotifRecyclerAdapter.notifyItemChanged(position)
                                }
                                is Result.Failure -> {
                                    Toast.makeText(context, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                                    showLog("open Fail")
                                }
                            }
                        }
                    }

                    ((context as MainActivity).supportFragmentManager.findFragmentByTag(
                        MainFragment::class.java.simpleName
                    ) as? MainContract.View)?.gotoPageFromLink(it.customUrl)
                }
            })
        }
    }


    private fun convertDateTime(timeStamp: Long?): String { // Unix seconds -> yyyy-MM-dd
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        // The seconds are scaled to milliseconds, and a null timestamp becomes epoch 0. For
        // example, 86400 becomes 86400000 ms, which formats as 1970-01-02 in a UTC zone. The
        // device's default time zone is used.
        return formatter.format(Date(timeStamp?.times(1000) ?: 0L))
    }
}
