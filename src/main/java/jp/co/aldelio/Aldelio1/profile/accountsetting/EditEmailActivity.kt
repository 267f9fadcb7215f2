/*
 * Edits the user's email address in two asynchronous steps. onCreate fetches the current address
 * and puts it into the text field. The save button trims the text, posts it with the Api
 * credentials, and on success stores it in CurrentUser and leaves. Both callbacks stop if the
 * activity is finishing. Any failure only shows the shared error toast.
 */
package jp.co.aldelio.Aldelio1.profile.accountsetting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates

import org.json.JSONObject

/**
 * Shows the user's email address ("email" of Api.getUserEmail) for editing; saving sends it to
 * Api.updateEmail and closes the screen.
 */
class EditEmailActivity : BaseActivity() {

    private val logTag = EditEmailActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_edit_email) }
    private val emailEditText: EditText by lazy { findViewById<EditText>(R.id.edit_email_activity_edit_email) }
    private val saveButton: Button by lazy { findViewById<Button>(R.id.button_save_activity_edit_email) }

    /**
     * Falls back to "1" when no "lang" value has been saved.
     */
    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@EditEmailActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_edit_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { onBackPressed() }
        saveButton.setOnClickListener { updateEmail(emailEditText.text.toString().trim()) }

        Api.getUserEmail().httpGet().responseJson { _, _, result ->
            if (isFinishing) return@responseJson
            when (result) {
                is Result.Success -> emailEditText.setText(result.value.obj().getString("email"))
                is Result.Failure -> showFailure()
            }
        }
    }

    private fun updateEmail(email: String) {
        // An empty field sends nothing and shows no message.
        if (email.isEmpty()) return
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "email" to email
        )
        // Nothing is validated beyond emptiness. The server's reply alone decides whether the
        // change is kept.
        Api.updateEmail().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> {
                        // CurrentUser is updated only after the server accepts the change, so
                        // other screens that read CurrentUser.email pick up the new address.
                        CurrentUser.email = email
                        onBackPressed()
                    }
                    is Result.Failure -> showFailure()
                }
            }
    }

    private fun showFailure() {
        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
    }

    /**
     * Every exit, including a successful save, goes through here and plays the slide-down
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
