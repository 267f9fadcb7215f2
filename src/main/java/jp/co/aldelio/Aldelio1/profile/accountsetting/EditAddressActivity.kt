package jp.co.aldelio.Aldelio1.profile.accountsetting

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.User
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.common.utils.Utils

import org.json.JSONObject

/**
 * Edits the user's address. The form rows are filled from the profile (Api.getUserProfile); the
 * country row picks from the area list inside EditAddressAdapter. Saving sends the address to
 * Api.updateUserAddress once every field is filled, then closes the screen.
 */
class EditAddressActivity : BaseActivity() {

    /**
     * One form row. name picks the address field the row edits (see EditAddressAdapter), detail
     * is the current value (an ISO code for the country row), keyboardType "number" gives the
     * phone keyboard.
     */
    class FormItem(
        val name: String,
        val title: String,
        val detail: String?,
        val keyboardType: String? = null,
        val isCountry: Boolean = false
    )

    private val logTag = EditAddressActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_edit_address) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_activity_edit_address) }
    private val saveButton: Button by lazy { findViewById<Button>(R.id.button_save_activity_edit_address) }

    /**
     * Lazy, so the adapter is built with the activity as context. It holds both the rows and the
     * user's edits, which getUserAddressInfo reads back.
     */
    private val addressAdapter by lazy { EditAddressAdapter(this) }
    private val cTranslates: Translates by lazy {
        // Falls back to "1" when no "lang" value has been saved.
        Translates(this).apply { load(AldelioStorage(this@EditAddressActivity).getValueString("lang") ?: "1") }
    }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_edit_address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is attached before the profile request, so addAll lands in a list that is
        // already shown.
        recyclerView.adapter = addressAdapter
        backButton.setOnClickListener { onBackPressed() }
        saveButton.setOnClickListener { updateAddress() }

        // The rows appear only after the profile loads. On failure the list stays empty and only
        // the error toast shows.
        Api.getUserProfile().httpGet().responseJson { _, _, result ->
            if (isFinishing) return@responseJson
            when (result) {
                is Result.Success -> {
                    // If toClassObject gives null, all eight rows are still added, each with a
                    // null detail.
                    val user = Utils.Object.toClassObject(result.value.obj(), User::class)
                    addressAdapter.addAll(formItems(user))
                }
                is Result.Failure -> showFailure()
            }
        }
    }

    /**
     * The list order is the display order. Each name string is the key that EditAddressAdapter
     * reads, so it must match that class exactly as written. The titles are fixed Japanese text,
     * not looked up through cTranslates.
     */
    private fun formItems(user: User?): List<FormItem> = listOf(
        FormItem("lastName", "姓", user?.lastName),
        FormItem("fisrtName", "名", user?.firstName),
        FormItem("tel", "電話番号", user?.tel, keyboardType = "number"),
        FormItem("countryIsoCode", "国", user?.countryIsoCode, isCountry = true),
        FormItem("postalCode", "郵便番号", user?.postalCode),
        FormItem("state", "都道府県", user?.state),
        FormItem("city", "市区町村", user?.city),
        FormItem("addressLine1", "住所", user?.addressLine1)
    )

    private fun updateAddress() {
        val address = addressAdapter.getUserAddressInfo()
        // A null result or the error flag means at least one field is unfilled. The user gets a
        // fixed toast and no request is sent.
        if (address == null || address.error) {
            Toast.makeText(this, "未入力の項目があります", Toast.LENGTH_SHORT).show()
            return
        }
        // Besides the eight address fields, the body carries the auth, user id and access token
        // held by Api.
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "first_name" to address.firstName,
            "last_name" to address.lastName,
            "tel" to address.tel,
            "country_iso_code" to address.countryIsoCode,
            "postal_code" to address.postalCode,
            "state" to address.state,
            "city" to address.city,
            "address_line_1" to address.addressLine1
        )
        // The screen stays open until the reply. Success leaves through onBackPressed, while
        // failure keeps the form as edited.
        Api.updateUserAddress().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                if (isFinishing) return@responseJson
                when (result) {
                    is Result.Success -> onBackPressed()
                    is Result.Failure -> showFailure()
                }
            }
    }

    private fun showFailure() {
        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
    }

    /**
     * Every exit, including a successful save, passes through here so the slide-down animation
     * plays.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
