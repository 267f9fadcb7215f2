/*
 * Reads the reason from the intent and fills the message and the retry button with text in the
 * stored language. On retry it replaces itself with a new MainActivity. The lazy view fields
 * depend on BaseActivity.onCreate having set the layout first.
 */
package jp.co.aldelio.Aldelio1.maintenance

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.Aldelio1.main.MainActivity

/**
 * Shown instead of the main screen when there is no connection (ERROR) or the server is under
 * maintenance (MAINTENANCE). Retry starts MainActivity again, which checks both once more.
 */
class MaintenanceActivity : BaseActivity() {

    companion object {
        // The MaintenanceType is passed as a Serializable extra under this key.
        const val EXTRA_TYPE = "maintenance_type"
    }

    private val logTag = MaintenanceActivity::class.java.simpleName
    /**
     * Looked up lazily; this works only after BaseActivity.onCreate has set the layout.
     */
    private val messageText: TextView by lazy { findViewById<TextView>(R.id.text_message_activity_maintenance) }
    private val retryButton: Button by lazy { findViewById<Button>(R.id.button_retry_activity_maintenance) }
    /**
     * Stays empty until load is called in onCreate.
     */
    private val cTranslates: Translates by lazy { Translates(this) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_maintenance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the print calls below; the language defaults to "1" when none is stored.
        cTranslates.load(AldelioStorage(this).getValueString("lang") ?: "1")

        // A missing extra is treated as a connection error.
        val type = intent.getSerializableExtra(EXTRA_TYPE) as? MaintenanceType ?: MaintenanceType.ERROR
        messageText.text = when (type) {
            MaintenanceType.ERROR -> cTranslates.print("connecting_failed_detail")
            // This message comes from string resources instead of the loaded translations, so it
            // follows the device language.
            MaintenanceType.MAINTENANCE -> getString(R.string.maintenance_message)
        }

        retryButton.text = cTranslates.print("retry")
        retryButton.setOnClickListener {
            // A new MainActivity starts and this screen finishes, so back does not return here.
            startActivity(Intent(this, MainActivity::class.java))
            // Must come right after startActivity so it applies to that transition.
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
            finish()
        }
    }
}
