/*
 * Fills the name field and the image from CurrentUser and then keeps two separate updates. Picking
 * an image posts it at once and sets CurrentUser.imageProfileUrl from the server's
 * "image_profile". The save button posts only the name and writes it to CurrentUser before
 * closing. A picked image therefore stays on the server even when the user leaves without saving.
 * Both replies are ignored once the screen is finishing, and both failures show the same toast.
 */
package jp.co.aldelio.Aldelio1.profile.updateprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.CurrentUser
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates

import org.json.JSONObject

/**
 * Edits the logged-in user's name and profile image, starting from what the profile screen last
 * loaded into CurrentUser. A picked image is sent at once (Base64 of its bytes under "image"); the
 * name is sent with the save button, which then closes the screen.
 */
class UpdateProfileActivity : BaseActivity() {

    companion object {
        /**
         * Tags the picker request so that onActivityResult acts only on its own result.
         */
        private const val IMAGE_REQUEST_CODE = 1000
    }

    private val logTag = UpdateProfileActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_update_profile) }
    private val profileImageView: CircleImageView by lazy { findViewById<CircleImageView>(R.id.image_profile_activity_update_profile) }
    private val usernameEditText: EditText by lazy { findViewById<EditText>(R.id.edit_username_activity_update_profile) }
    private val saveButton: Button by lazy { findViewById<Button>(R.id.button_save_activity_update_profile) }

    private val cTranslates: Translates by lazy {
        Translates(this).apply { load(AldelioStorage(this@UpdateProfileActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_update_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        usernameEditText.setText(CurrentUser.userName)
        // An empty URL skips loading and leaves the layout's image in place.
        if (CurrentUser.imageProfileUrl != "") {
            Picasso.get().load(CurrentUser.imageProfileUrl).into(profileImageView)
        }
        backButton.setOnClickListener { onBackPressed() }
        profileImageView.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(intent, IMAGE_REQUEST_CODE)
        }
        saveButton.setOnClickListener { updateUsername(usernameEditText.text.toString()) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests and cancelled picks are ignored.
        if (requestCode != IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // The whole file is read into memory and encoded as is. A null stream ends the pick with
        // nothing sent.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // NO_WRAP keeps the Base64 text on one line, without the line breaks the default flags
        // insert.
        updateImage(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    private fun updateImage(image: String) {
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "image" to image
        )
        Api.setProfileImage().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> {
                        // CurrentUser takes the address from the server's reply, not the local
                        // file, and the view is reloaded from that address.
                        CurrentUser.imageProfileUrl = result.value.obj().getString("image_profile")
                        Picasso.get().load(CurrentUser.imageProfileUrl).into(profileImageView)
                    }
                    is Result.Failure -> showFailure()
                }
            }
    }

    /**
     * The name is sent as typed, empty included; CurrentUser changes only after the server accepts
     * it.
     */
    private fun updateUsername(username: String) {
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "username" to username
        )
        Api.updateUserData().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> {
                        CurrentUser.userName = username
                        onBackPressed()
                    }
                    is Result.Failure -> showFailure()
                }
            }
    }

    /**
     * The text is in the stored language, or "1" when none is stored.
     */
    private fun showFailure() {
        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
