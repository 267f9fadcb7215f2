/*
 * Runs the sell flow in a single fragment container, with this activity as the navigator that the
 * screens call through PSShipContract. The info screen is the base of the stack. The original
 * product and confirmation screens are stacked on top of it. The complete screen replaces
 * everything. Camera and barcode results come back through onActivityResult and are forwarded to
 * the info screen, which is looked up by its tag. The activity holds no state of its own except
 * the two intent extras, so every screen change goes through supportFragmentManager.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.io.File

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity
import jp.co.aldelio.Aldelio1.common.extension.transact

/**
 * Sell flow: ship info, original product, confirmation and complete screens. Started with the
 * extras "shareItemListId" (the share item list just created) and "unit" (its currency unit).
 */
class PSShipActivity : BaseActivity(), PSShipContract {

    companion object {
        /**
         * Request codes for the two ways of opening PSPhotoActivity. onActivityResult uses them to
         * decide whether the result is a scanned product id or a photo.
         */
        private const val CAMERA_CODE = 1000
        private const val SCAN_CODE = 1001
    }

    private val logTag = PSShipActivity::class.java.simpleName

    /**
     * Read lazily from the launching intent and passed through unchanged. Each is null when its
     * extra was not supplied.
     */
    private val shareItemListId: String? by lazy { intent.getStringExtra("shareItemListId") }
    private val unit: String? by lazy { intent.getStringExtra("unit") }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_ps_ship

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the FragmentManager restores the stack by itself. Replacing again would
        // put a fresh info screen over the restored one and lose what the user entered.
        if (savedInstanceState == null) showShipInfoFragment()
    }

    /**
     * The info screen is the bottom of the stack. The image adapter finds it by its class name
     * tag, so later screens are added over it and it keeps its view.
     */
    override fun showShipInfoFragment() {
        // There is no addToBackStack here, so this screen is the root. Back from it, with nothing
        // stacked, leaves the activity.
        supportFragmentManager.transact {
            replace(
                R.id.container_activity_ps_ship,
                PSShipInfoFragment.newInstance(shareItemListId, unit),
                PSShipInfoFragment::class.java.simpleName
            )
        }
    }

    override fun showShipOriginalFragment(data: PSShipOriginalFragment.OriginalData?) {
        val fragment = PSShipOriginalFragment.newInstance(data)
        // The saved original product goes back to the info screen.
        fragment.listener = shipInfoFragment()
        addFragment(fragment, PSShipOriginalFragment::class.java.simpleName)
    }

    override fun showShipConfirmationFragment(info: ShipInfo?) {
        addFragment(PSShipConfirmationFragment.newInstance(info), PSShipConfirmationFragment::class.java.simpleName)
    }

    /**
     * The listing is on sale once this screen shows, so the earlier screens are dropped and back
     * closes the flow.
     */
    override fun showShipCompleteFragment(info: ShipInfo?) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry that addFragment pushed, so
        // the original and confirmation screens are gone before the replace.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.transact {
            replace(
                R.id.container_activity_ps_ship,
                PSShipCompleteFragment.newInstance(info),
                PSShipCompleteFragment::class.java.simpleName
            )
        }
    }

    /**
     * Only original products carry data that can be edited; they open again in the original
     * product screen.
     */
    override fun showEditPopup(item: ImageItem?) {
        // A null item or a non-original item does nothing.
        if (item?.isOriginal == true) showShipOriginalFragment(item.originalData)
    }

    /**
     * Scanning returns the barcode as the product id; otherwise a photo is taken.
     */
    override fun showCameraActivity(isScan: Boolean) {
        val intent = Intent(this, PSPhotoActivity::class.java)
        intent.putExtra("isScan", isScan)
        // The request code chosen here is what onActivityResult switches on to pick onScanFinish
        // or onCameraFinish.
        startActivityForResult(intent, if (isScan) SCAN_CODE else CAMERA_CODE)
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture forwards nothing, so the info screen keeps its current
        // state.
        if (resultCode != Activity.RESULT_OK) return
        // If the info screen cannot be found, the result is dropped.
        val listener: OnCameraFinishListener = shipInfoFragment() ?: return
        when (requestCode) {
            SCAN_CODE -> listener.onScanFinish(data?.getStringExtra("productId"))
            CAMERA_CODE -> {
                // The photo arrives as a File extra. If the extra is missing or is not a File,
                // onCameraFinish receives null. BitmapFactory.decodeFile also gives null for a
                // file it cannot decode.
                val file = data?.extras?.get("imageRes") as? File
                listener.onCameraFinish(file?.let { BitmapFactory.decodeFile(it.path) })
            }
        }
    }

    private fun shipInfoFragment(): PSShipInfoFragment? =
        supportFragmentManager.findFragmentByTag(PSShipInfoFragment::class.java.simpleName) as? PSShipInfoFragment

    /**
     * add, not replace, keeps the screens below alive. Pushing with the tag as name means back
     * removes only this screen.
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.transact {
            add(R.id.container_activity_ps_ship, fragment, tag)
            addToBackStack(tag)
        }
    }
}
