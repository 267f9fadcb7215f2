/*
 * Runs a paged tutorial in one container: onCreate reads the stored country answer into a
 * companion flag and shows the scan page, and the public show methods swap in each later page. The
 * location step ends either through requestLocationPermission, whose result callback ends the
 * tutorial, or through gotoMainActivity, which opens MainActivity and finishes this screen.
 */
package jp.co.aldelio.Aldelio1.tutorial.latest

import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.transact
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Permissions
import jp.co.aldelio.Aldelio1.main.MainActivity

/**
 * Tutorial shown once after the questionnaire. Taiwanese users page through scan, list, receive,
 * delivery and location; everyone else sees scan and location only. It ends on the main screen.
 */
class TutorialActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance and outlives the activity; each
         * onCreate overwrites it.
         */
        private var taiwanese = false

        /**
         * True when the questionnaire's country answer is Taiwan (id "2"); set in onCreate, before
         * the first page is shown.
         */
        fun isTaiwanese(): Boolean = taiwanese
    }

    private val logTag = TutorialActivity::class.java.simpleName

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_tutorial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read on every create, recreation included, so the flag follows the current stored
        // answer; any value other than "2" gives false.
        taiwanese = AldelioStorage(this).getValueString("question_country") == "2"
        // savedInstanceState is not checked, so a recreated activity also starts again on the scan
        // page.
        showFragment(TutorialScanFragment())
    }

    fun showList() {
        showFragment(TutorialListFragment())
    }

    fun showReceive() {
        showFragment(TutorialReceiveFragment())
    }

    fun showDelivery() {
        showFragment(TutorialHandsFragment())
    }

    fun showLocation() {
        showFragment(TutorialLocationFragment())
    }

    /**
     * Asks for the location permissions only; whatever the answer, the tutorial then ends.
     */
    fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            Permissions.PERMISSIONS_NO_CAMERA.map { it.name }.toTypedArray(),
            Permissions.VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any answer, granted or denied, ends the tutorial; results for other request codes are
        // ignored here.
        if (requestCode == Permissions.VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST) {
            gotoMainActivity()
        }
    }

    fun gotoMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Must come right after startActivity so the animation applies to this switch.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
        // Finishing takes the tutorial off the back stack, so Back on the main screen does not
        // return here.
        finish()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.transact {
            // replace removes the page shown before, so the container holds one tutorial page at a
            // time; the tag is the page's class name.
            replace(R.id.container_activity_tutorial, fragment, fragment::class.java.simpleName)
        }
    }
}
