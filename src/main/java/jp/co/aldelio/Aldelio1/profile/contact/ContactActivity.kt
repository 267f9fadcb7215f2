/*
 * Shows the user's support conversation and lets them add to it. fetchContacts loads every message
 * and rebuilds the adapter from scratch. sendMessage posts the text, and on success clears the box
 * and calls fetchContacts again instead of adding the message locally. Both requests are
 * asynchronous and return early once the activity is finishing. Failures only show the shared
 * error toast.
 */
package jp.co.aldelio.Aldelio1.profile.contact

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import java.net.URLEncoder

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.Contact
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.profile.message.MessageInfo
import jp.co.aldelio.Aldelio1.profile.message.MessageRecyclerAdapter

/**
 * Contact with the support: the messages so far ("contacts" of Api.getAllContact) and a box to
 * send a new one. The user's own messages (sender is the user id) are drawn on the right, the
 * replies on the left. After a message is sent the list is fetched again.
 */
class ContactActivity : BaseActivity() {

    private val logTag = ContactActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_contact) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_activity_contact) }
    private val messageEditText: EditText by lazy { findViewById<EditText>(R.id.edit_message_activity_contact) }
    private val sendButton: Button by lazy { findViewById<Button>(R.id.button_send_activity_contact) }

    /**
     * Created eagerly, since MessageRecyclerAdapter is built with no context.
     */
    private val messageAdapter = MessageRecyclerAdapter()
    /**
     * Falls back to "1" when no "lang" value has been saved.
     */
    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@ContactActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_contact

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.adapter = messageAdapter
        backButton.setOnClickListener { onBackPressed() }
        sendButton.setOnClickListener { sendMessage() }
        fetchContacts()
    }

    private fun fetchContacts() {
        Api.getAllContact().httpGet().responseJson { _, _, result ->
            if (isFinishing) return@responseJson
            when (result) {
                is Result.Success -> {
                    // A reply without "contacts" leaves the list as it was.
                    val contacts = result.value.obj().optJSONArray("contacts") ?: return@responseJson
                    // The adapter is cleared before re-adding, so the fetch after each send does
                    // not duplicate messages.
                    messageAdapter.clear()
                    for (i in 0 until contacts.length()) {
                        val contact = Utils.Object.toClassObject(contacts.getJSONObject(i), Contact::class)
                        // A missing message or date becomes an empty string. The boolean puts the
                        // user's own messages on the right.
                        messageAdapter.add(
                            MessageInfo(contact?.sender == Api.userId, contact?.message ?: "", contact?.createdAt ?: "")
                        )
                    }
                    // Jumps to the last item, which is the newest message.
                    recyclerView.scrollToPosition(messageAdapter.itemCount - 1)
                }
                is Result.Failure -> {
                    Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun sendMessage() {
        val message = messageEditText.text.toString()
        // Text made only of spaces sends nothing. Other text is sent without trimming.
        if (message.isBlank()) return
        // The message travels in the query string of the address.
        Api.postContact(URLEncoder.encode(message, "UTF-8")).httpPost().responseJson { _, _, result ->
            if (isFinishing) return@responseJson
            when (result) {
                is Result.Success -> {
                    // The box is cleared only on success, so text that failed to send stays for a
                    // retry.
                    messageEditText.setText("")
                    fetchContacts()
                }
                is Result.Failure -> {
                    Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Back plays the slide-down animation on exit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
