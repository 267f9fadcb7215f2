/*
 * Reads the deal type and request id from the intent, titles the screen from the "item" extra, and
 * loads the deal's messages into MessageRecyclerAdapter once, in onCreate. A loaded message counts
 * as the member's own when its user_id equals Api.userId, and its created_at seconds become a
 * "yyyy-MM-dd HH:mm" text. Sending posts TransactionMessageCreate with the same request id. Only a
 * reply without "error" appends the message and clears the input. The list is never reloaded after
 * a send, so the appended entry is local.
 */
package jp.co.aldelio.Aldelio1.profile.message

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.request.ShareitemlistRequest
import jp.co.aldelio.Aldelio1.common.request.TransactionMessageCreate
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.profile.paykeshare.ItemInfo
import jp.co.aldelio.Aldelio1.profile.paykeshare.sold.BuyerInfoItem

/**
 * Messages of one deal. Started with the extras "type" (SELLER when the buyer writes to the
 * seller about the ItemInfo in "item", BUYER when the seller writes to the BuyerInfoItem in
 * "item") and "requestId" (the deal). The deal's messages come from the server, the member's own
 * on the right, and a message the server took is added after them.
 */
class MessageActivity : BaseActivity() {

    private val logTag = MessageActivity::class.java.simpleName

    /**
     * as? gives null for a missing extra or one of another type; the when below then leaves the
     * title empty.
     */
    private val type: MessageType? by lazy { intent.getSerializableExtra("type") as? MessageType }
    /**
     * Empty string when the extra is missing; the value is still sent in both requests.
     */
    private val requestId: String by lazy { intent.getStringExtra("requestId") ?: "" }

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_message) }
    private val titleTextView: TextView by lazy { findViewById<TextView>(R.id.text_title_activity_message) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_activity_message) }
    private val messageEditText: EditText by lazy { findViewById<EditText>(R.id.edit_message_activity_message) }
    private val sendButton: Button by lazy { findViewById<Button>(R.id.button_send_activity_message) }

    private val messageAdapter = MessageRecyclerAdapter()
    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@MessageActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getSerializableExtra("item")
        // The extra's class must match the type: SELLER expects ItemInfo and BUYER expects
        // BuyerInfoItem. A mismatch casts to null and the title stays empty.
        titleTextView.text = when (type) {
            MessageType.SELLER -> (item as? ItemInfo)?.title
            MessageType.BUYER -> (item as? BuyerInfoItem)?.username
            else -> null
        }
        recyclerView.adapter = messageAdapter
        backButton.setOnClickListener { onBackPressed() }
        sendButton.setOnClickListener { sendMessage() }
        // The access token is copied onto the request from Api's current value just before it is
        // sent.
        Api.request(ShareitemlistRequest(requestId).apply { accessToken = Api.accessToken }) {
            // A reply with "error" true leaves the list empty and shows no message.
            if (it.getBoolean("error")) return@request
            val messages = it.getJSONObject("request").getJSONArray("messages")
            for (i in 0 until messages.length()) {
                val message = messages.getJSONObject(i)
                // created_at is in seconds and Date takes milliseconds, hence the factor 1000:
                // 1600000000 becomes 1600000000000 ms.
                messageAdapter.add(MessageInfo(message.getString("user_id") == Api.userId, message.getString("message"),
                    dateText(Date(message.getLong("created_at") * 1000))))
            }
        }
    }

    /**
     * A new formatter is built on each call. Locale.JAPAN fixes the pattern's locale, while the
     * time zone is the device default.
     */
    private fun dateText(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN).format(date)

    private fun sendMessage() {
        val message = messageEditText.text.toString()
        // Blank input, such as only spaces, sends nothing. Other text is sent as typed, including
        // surrounding spaces.
        if (message.isBlank()) return
        Api.requestPost(TransactionMessageCreate(requestId, message)) {
            if (!it.getBoolean("error")) {
                // The local copy is always marked as the member's own and stamped with the
                // device's current time, not the server's.
                messageAdapter.add(MessageInfo(true, message, dateText(Date())))
                messageEditText.setText("")
            } else {
                Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
