/*
 * Runs the notification list screen. On view creation it logs a view event, attaches
 * NotifRecyclerAdapter and sends back-button taps to the parent fragment. Each onResume clears the
 * adapter and requests the list again, so coming back to the screen reloads it rather than
 * appending to old rows. The HTTP callback turns the notifications array into NoticeItem objects
 * and adds them one at a time. A failure shows a toast and a log line.
 */
package jp.co.aldelio.Aldelio1.profile.notif

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.profile.OnItemClickListener
import jp.co.aldelio.Aldelio1.profile.contact.ContactActivity

class NotifFragment : BaseFragment(), OnItemClickListener {

    override val logTag: String = NotifFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_notif

    /**
     * These lazy lookups use view!!, so they may only be touched once the view exists; the first
     * access is in onViewCreated.
     */
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_button_back_fragment_notif) }

    private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_notif) }

    /**
     * Passes this fragment as the adapter's OnItemClickListener.
     */
    private val mAdapter by lazy { NotifRecyclerAdapter(mContext, this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventLogger(mContext).log("お知らせ画面", hashMapOf("type" to "VIEW"))
        recyclerView.adapter = mAdapter

        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }

    private fun getNotifications() {
        Api.getNotification().httpGet().responseJson { _, _, result ->

            if (!this.isAdded)
                return@responseJson

            when (result) {
                is Result.Success -> {
                    result.value.obj().let {
                        // A response with no notifications key adds nothing, so the list stays
                        // empty after the clear in onResume.
                        if (it.has("notifications")) {
                            val array = it.getJSONArray("notifications")
                            val length = array.length()

                            // Items are added in array order, one adapter add per element.
                            for (i in 0 until length) {
                                array.getJSONObject(i).let { item ->
                                    val noticeItem = Utils.Object.toClassObject(item, NoticeItem::class)
                                    mAdapter.add(noticeItem)
                                }
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    Toast.makeText(mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                    ).show()

                    showLog("failed to fetch notice")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Clearing first stops each resume from appending a second copy of the list.
        mAdapter.clear()
        getNotifications()
    }

    override fun onItemClick(position: Int, value: Int) {
        // Do nothing when user click item
    }

    override fun onItemClick(position: Int) {
        EventLogger(mContext).log("お知らせ画面_開くボタン", hashMapOf("type" to "タップ"))
        // The position is ignored, so every item opens the same ContactActivity. The cast needs
        // the host activity to be an AppCompatActivity, or it throws.
        val contactActivity = Intent(context, ContactActivity::class.java)
        (context as AppCompatActivity).startActivity(contactActivity)
    }
}
