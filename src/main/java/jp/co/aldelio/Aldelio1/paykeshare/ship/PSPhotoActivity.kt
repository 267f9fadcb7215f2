/*
 * Runs in one of two modes set by the launching intent. Scan mode runs the ZXing camera view while
 * the screen is resumed and returns the first decoded text. Photo mode hands off to the camera app
 * once, saves the bitmap it returns as a JPEG in app storage and returns that file. In either mode
 * the activity finishes after one result, and RESULT_OK is set only when something was produced.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore

import com.google.zxing.Result

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity

import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Camera screen of the sell flow. With the extra "isScan" true it scans a barcode and returns its
 * text as "productId"; otherwise it takes a photo and returns it as a File under "imageRes".
 */
class PSPhotoActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    companion object {
        /**
         * Request code of the camera app call; onActivityResult ignores every other code.
         */
        private const val CAPTURE_CODE = 1000
    }

    private val logTag = PSPhotoActivity::class.java.simpleName
    /**
     * Lazy, so the intent is read only after the activity exists.
     */
    private val isScan: Boolean by lazy { intent.getBooleanExtra("isScan", false) }
    private val scanView: ZXingScannerView by lazy { findViewById<ZXingScannerView>(R.id.scanner_view_activity_ps_photo) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_ps_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the camera app's result still arrives, so the camera app is launched
        // only on first creation.
        if (!isScan && savedInstanceState == null) {
            // The photo is taken by the device's camera app; without one there is nothing to return.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, CAPTURE_CODE)
            } else {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isScan) {
            scanView.setResultHandler(this)
            // The camera runs only between onResume and onPause, so it is released whenever the
            // screen leaves the foreground.
            scanView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isScan) scanView.stopCamera()
    }

    override fun handleResult(rawResult: Result?) {
        // A result with no text returns without finishing.
        val text = rawResult?.text ?: return
        val data = Intent()
        data.putExtra("productId", text)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAPTURE_CODE) return
        // Anything other than a Bitmap under "data" gives null. A cancel or a missing bitmap
        // leaves the default canceled result.
        val bitmap = data?.extras?.get("data") as? Bitmap
        if (resultCode == Activity.RESULT_OK && bitmap != null) {
            // The camera app hands back the picture as a bitmap; it is saved to a file of its own.
            val file = File(filesDir, UUID.randomUUID().toString() + ".jpg")
            // Quality 100. use closes the stream even if compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            val result = Intent()
            // File is Serializable, so the caller reads it back as a Serializable extra.
            result.putExtra("imageRes", file)
            setResult(Activity.RESULT_OK, result)
        }
        // Finishes in every case, so a cancelled capture also closes this screen.
        finish()
    }
}
