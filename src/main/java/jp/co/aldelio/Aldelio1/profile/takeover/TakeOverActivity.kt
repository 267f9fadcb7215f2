/*
 * Shows this device's stored user id and, when the button is pressed, switches the device to a
 * typed id. The switch writes the id to storage and to Api, removes both stored tokens, and clears
 * Api's token. MainActivity then restarts in a new, cleared task, so no open screen keeps the
 * previous user's state. Nothing is sent to the server here.
 */
package jp.co.aldelio.Aldelio1.profile.takeover

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.main.MainActivity

/**
 * Takes the account over to another device. The user id shown here is the code to type on the
 * new device; a code typed here becomes this device's user (stored under "user_id" and set in
 * Api), the login tokens of the previous user are dropped, and the main screen starts again as
 * that user.
 */
class TakeOverActivity : BaseActivity() {

    private val logTag = TakeOverActivity::class.java.simpleName
    private val localStorage: AldelioStorage by lazy { AldelioStorage(this) }

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_take_over) }
    private val userIdTextView: TextView by lazy { findViewById<TextView>(R.id.text_user_id_activity_take_over) }
    private val userIdEditText: EditText by lazy { findViewById<EditText>(R.id.edit_user_id_activity_take_over) }
    private val takeOverButton: Button by lazy { findViewById<Button>(R.id.button_take_over_activity_take_over) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_take_over

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no id is stored, which leaves the text empty.
        userIdTextView.text = localStorage.getValueString("user_id")
        backButton.setOnClickListener { onBackPressed() }
        takeOverButton.setOnClickListener {
            // Trimmed, so "  abc " becomes "abc"; input that is empty after trimming does nothing.
            val userId = userIdEditText.text.toString().trim()
            if (userId.isEmpty()) return@setOnClickListener
            localStorage.set("user_id", userId)
            Api.replaceUserIdAuth(userId)
            // Tokens are cleared both in storage and in Api. When MainActivity starts, neither the
            // stored token nor the one in memory belongs to the previous user.
            localStorage.removeValue("access_token")
            localStorage.removeValue("refresh_token")
            Api.replaceAccessToken("")
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK finishes every screen of the task, the profile included,
            // before MainActivity starts as the new user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }
}
