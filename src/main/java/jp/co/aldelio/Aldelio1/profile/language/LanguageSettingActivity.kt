/*
 * Shows a single-choice list of language names whose positions line up with their keys, and checks
 * the stored key, or "1" when none is stored. A tap posts the app's auth, the user id and the
 * chosen key to the server. Only a successful reply stores the key and updates Api. MainActivity
 * then starts in a cleared task, so no screen built in the old language survives. A failure leaves
 * the stored key unchanged and shows the error toast in the current language.
 */
package jp.co.aldelio.Aldelio1.profile.language

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Toast

import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.main.MainActivity

import org.json.JSONObject

/**
 * Lists the app languages (the keys of Const.lang, "1" to "7") with the stored one checked. A
 * tap sends the choice to the server, stores it under "lang" and starts the main screen again so
 * every screen is built in the new language.
 */
class LanguageSettingActivity : BaseActivity() {

    private val logTag = LanguageSettingActivity::class.java.simpleName

    /**
     * Language keys in the order of Const.lang, each with its name in that language.
     */
    private val languages = listOf(
        "1" to "English",
        "2" to "日本語",
        "3" to "简体中文",
        "4" to "繁體中文",
        "5" to "한국어",
        "6" to "ภาษาไทย",
        "7" to "Tiếng Việt"
    )

    private val localStorage: AldelioStorage by lazy { AldelioStorage(this) }
    private val cTranslates: Translates by lazy {
        // Loads the strings for the stored key, or "1" when none is stored; here they are only
        // used for the failure toast.
        Translates(this).apply { load(localStorage.getValueString("lang") ?: "1") }
    }
    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_language_setting) }
    private val listView: ListView by lazy { findViewById<ListView>(R.id.listview_activity_language_setting) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_language_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, languages.map { it.second })
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        // indexOfFirst gives -1 for a stored key that is not in the list, such as "9", and then no
        // row is checked.
        val current = languages.indexOfFirst { it.first == (localStorage.getValueString("lang") ?: "1") }
        if (current >= 0) listView.setItemChecked(current, true)
        // The adapter was built from languages in the same order, so position indexes it directly:
        // position 1 sends "2".
        listView.setOnItemClickListener { _, _, position, _ -> changeLanguage(languages[position].first) }
        backButton.setOnClickListener { onBackPressed() }
    }

    private fun changeLanguage(lang: String) {
        val params = hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to lang
        )
        // The body is the params map as a JSON object string; the reply body itself is not read,
        // only success or failure.
        Api.changeLanguage().httpPost().body(JSONObject(params).toString())
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        localStorage.set("lang", lang)
                        Api.replaceLang(lang)
                        val intent = Intent(this, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK finishes every activity of the task before
                        // MainActivity starts, including the screen that opened this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        finish()
                    }
                    is Result.Failure -> {
                        Toast.makeText(this, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }
}
