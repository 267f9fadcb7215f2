/*
 * Runs the scan screen: it drives a ZXingScannerView camera through resume, pause and hide/show,
 * and turns an accepted decode into a product lookup. onResume and an unhide start the camera,
 * while onPause and a hide stop it. handleResult re-arms the view after one second. Before it
 * opens the product detail through mainFragment, it bumps a stored scan counter. When the screen
 * is shown without camera permission, it reports CAMERA_OFF to MainActivity and offers a dialog
 * that opens the app's system settings page.
 */
package jp.co.aldelio.Aldelio1.scan

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.main.MainActivity

import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Hosts the barcode camera; it receives each decoded result through ResultHandler and, while it is
 * resumed and shown, restarts the camera after every scan.
 */
class ScanFragment : BaseFragment(), ZXingScannerView.ResultHandler {
    override val logTag: String = ScanFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_scan

    /**
     * Resolved on first use from the fragment's view, so it must not be read before the view
     * exists; the !! throws otherwise.
     */
    private val scanView : ZXingScannerView by lazy {
        view!!.findViewById<ZXingScannerView>(R.id.scanner_view_fragment_scan)
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen event on every resume, not only the first one.
        EventLogger(mContext).log("スキャン画面", hashMapOf("type" to "タップ"));
        scanView.setAspectTolerance( 0.5f);
        scanView.setAutoFocus(true)
        // A hidden fragment can still be resumed, so the camera starts here only while the
        // fragment is shown; onHiddenChanged covers a later show.
        if (!isHidden) scanView.startCamera()
        scanView.setResultHandler(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden) {
            scanView.stopCamera()
        } else {
            // When the fragment is shown again, the camera starts only if permission is granted;
            // otherwise the activity is told CAMERA_OFF and the settings dialog is shown.
            if(!MainActivity.cameraPermissionGranted) {
                (this@ScanFragment.mActivity as MainActivity).sendCameraPermission(MainActivity.CAMERA_OFF)
                showRequestPermissionDialog()
            } else {
                (this@ScanFragment.mActivity as MainActivity).sendCameraPermission(MainActivity.CAMERA_ON)
                scanView.setAspectTolerance( 0.5f);
                scanView.setAutoFocus(true)
                scanView.startCamera()
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showRequestPermissionDialog() {
        val builder = AlertDialog.Builder(mContext)
        // Inflated with no parent, which is why the InflateParams warning is suppressed; setView
        // then hands the view to the dialog.
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.popup_request_permission_on_scan, null)
        builder.setView(dialogView)
        val customDialog = builder.create()
        customDialog.show()

        dialogView.findViewById<TextView>(R.id.text_open_popup_scan).text = cTranslates.print("open_settings")
        dialogView.findViewById<TextView>(R.id.text_open_popup_scan_text).text = cTranslates.print("alert_camera_req_android_message")

        // Only this text view dismisses the dialog and opens settings; no other control is wired
        // here.
        dialogView.findViewById<TextView>(R.id.text_open_popup_scan).setOnClickListener {
            customDialog.dismiss()
            toSettings()
        }
    }

    private fun toSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package: URI points the app-details settings screen at this app; mActivity must be
        // attached or the !! throws.
        val uri = Uri.fromParts("package", mActivity!!.getPackageName(), null)
        intent.data = uri
        mActivity!!.startActivity(intent)
    }

    override fun handleResult(rawResult: Result?) {
        if (rawResult != null) {
            val text = rawResult.text
            if(text != null) {
                val acceptedFormats = listOf(BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128)
                // A null text or a format outside acceptedFormats skips the count and the
                // navigation, but still reaches the delayed restart below.
                if(acceptedFormats.contains(rawResult.barcodeFormat)) {
                    // EAN_13 text is cut to its first 13 characters, and other formats pass
                    // unchanged; a 13-digit code, for example, stays as it is.
                    val item = if (rawResult.barcodeFormat.toString() != "EAN_13") {
                        text
                    } else {
                        text.substring(0, 13)
                    }
                    // Counts scans in storage: a stored 4 becomes 5, while 0 or any lower value is
                    // reset to 1.
                    var scanCount = aldelioStorage.getValueInt("scan_count")
                    if(scanCount >= 1) {
                        scanCount += 1
                    } else {
                        scanCount = 1
                    }
                    aldelioStorage.set("scan_count", scanCount)
                    mainFragment?.showProductDetailFragment(item, ActionType.SCAN.toString())
                }
            }
        }

        // Scanning resumes after 1000 ms, whatever the result was, which keeps the same code from
        // firing again at once. The camera is restarted then only if this fragment is resumed and
        // shown; otherwise onResume or onHiddenChanged starts it.
        Handler().postDelayed({
            // The handler is attached again even when the camera is not restarted, so that later
            // results still reach this fragment.
            scanView.setResultHandler(this)
            if (isResumed && !isHidden) {
                scanView.setAspectTolerance( 0.5f);
                // Stopping before starting makes this a full restart rather than a second start on
                // a running camera.
                scanView.stopCamera()
                scanView.startCamera()
                scanView.setAutoFocus(true)
            }
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the fragment pauses, matching the start in onResume.
        scanView.stopCamera()
    }
}
