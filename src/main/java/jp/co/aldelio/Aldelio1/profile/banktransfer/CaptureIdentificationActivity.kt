/*
 * A small activity around the system camera intent. The capture button starts
 * ACTION_IMAGE_CAPTURE. When the camera returns a bitmap, it is saved as a JPEG in the app's
 * internal storage and the file goes back to the caller as the result. The back button returns
 * RESULT_CANCELED with no data, and a cancelled camera leaves this screen open.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageButton

import java.io.File
import java.io.FileOutputStream

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseActivity

/**
 * Takes the identification photo for the bank transfer with the camera app and hands it back to
 * IdentificationFragment as a File under the extra "imageRes".
 */
class CaptureIdentificationActivity : BaseActivity() {

    companion object {
        /**
         * A local request code, checked in onActivityResult so that results from other launches
         * are ignored.
         */
        private const val CAMERA_REQUEST_CODE = 1001
    }

    private val logTag = CaptureIdentificationActivity::class.java.simpleName

    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.image_back_activity_capture_identification) }
    private val captureButton: Button by lazy { findViewById<Button>(R.id.button_capture_activity_capture_identification) }

    override fun getLogTag(): String = logTag

    override fun getLayout(): Int = R.layout.activity_capture_identification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { close(Activity.RESULT_CANCELED, null) }
        captureButton.setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled camera, returns here without closing the screen.
        if (requestCode != CAMERA_REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        // Without an output uri the camera app returns the picture as a bitmap under "data".
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return
        // The name is fixed inside filesDir, so every capture overwrites the previous file.
        val file = File(filesDir, "identification.jpg")
        // use closes the stream even if compress throws. 90 is the JPEG quality on a 0 to 100
        // scale.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // File is Serializable, so it goes into the Intent through the Serializable overload of
        // putExtra.
        close(Activity.RESULT_OK, Intent().putExtra("imageRes", file))
    }

    private fun close(resultCode: Int, data: Intent?) {
        // The result is set before finish so the caller receives it in its onActivityResult.
        setResult(resultCode, data)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
    }
}
