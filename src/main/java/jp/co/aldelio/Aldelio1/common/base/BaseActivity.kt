/*
 * Base activity that subclasses give a log tag and a layout. onCreate sets that layout before any
 * subclass code runs, so subclasses can look up views lazily once super.onCreate returns.
 * checkMaintenance asks the server for its state. gotoMaintenanceActivity passes a MaintenanceType
 * to the screen that explains it.
 */
package jp.co.aldelio.Aldelio1.common.base

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.maintenance.MaintenanceActivity
import jp.co.aldelio.Aldelio1.maintenance.MaintenanceType

import timber.log.Timber

/**
 * Base of the app's activities: sets the content view from getLayout() and offers the maintenance
 * check, the move to the maintenance screen and error logging.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLogTag(): String

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the body of any subclass onCreate, so the lazy findViewById fields in
        // subclasses such as MaintenanceActivity find their views.
        setContentView(getLayout())
    }

    // MARK: メンテナンス画面へ遷移
    fun gotoMaintenanceActivity(type: MaintenanceType) {
        val intent = Intent(this, MaintenanceActivity::class.java)
        // The enum goes as a Serializable extra. MaintenanceActivity reads it back under the same
        // key and uses ERROR when it is missing.
        intent.putExtra(MaintenanceActivity.EXTRA_TYPE, type)
        startActivity(intent)
    }

    /**
     * Asks the server whether it is under maintenance. The callback gets true only when the reply
     * holds "maintenance": true; a failed request counts as not under maintenance.
     */
    fun checkMaintenance(completion: (isMaintenance: Boolean) -> Unit) {
        Api.getMaintenanceUrl().httpGet().responseJson { _, _, result ->
            when (result) {
                is Result.Success -> {
                    // A reply without the key also gives false, the same as a failed request.
                    completion(result.value.obj().optBoolean("maintenance", false))
                }
                is Result.Failure -> {
                    completion(false)
                }
            }
        }
    }

    fun showError(message: String) {
        // Only writes to the log under the subclass tag; nothing is shown to the user.
        Timber.tag(getLogTag()).e(message)
    }
}
