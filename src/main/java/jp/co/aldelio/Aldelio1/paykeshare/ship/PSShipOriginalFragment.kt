/*
 * Lets the user edit one "original" item (image, title, description and category) and save it to a
 * share list. Edits are written into the OriginalData passed in the fragment arguments, and the
 * save button is re-checked after each edit. A newly picked or captured image is uploaded as soon
 * as it is chosen, and saving stays disabled until that upload reports back. Saving runs two
 * chained POSTs, update then add. After the add succeeds, the fragment builds a new OriginalData
 * carrying the returned share item id, hands it to the listener and navigates back.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.content.CursorLoader

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.utils.Utils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import timber.log.Timber

/**
 * The item being edited lives only in the arguments bundle. Nothing is restored from
 * savedInstanceState, so the argument object is the single source of the edited values.
 */
class PSShipOriginalFragment : BaseFragment() {
    companion object {
        /**
         * The request codes let onActivityResult tell a gallery pick apart from a result of the
         * custom camera screen.
         */
        private const val CAMERA_CODE = 1000
        private const val GALLERY_CODE = 1001

        /**
         * An entry's array index is the category code that is stored and sent as a string, e.g.
         * "Food" is "1" and "Baby" is "9". Reordering this list changes the meaning of saved
         * codes.
         */
        private val categories: Array<String> = arrayOf(
            "All", "Food", "Diet/health", "Cosmetics/perfume", "PC/peripheral device", "AV equipment/camera",
            "home electronics", "Living/daily", "Game/toy", "Baby", "Gift", "Medical", "Pet supplies/creatures"
        )

        /**
         * Passing null is allowed, but then data is null and setSaveButtonState can never enable
         * saving.
         */
        fun newInstance(data: OriginalData? = null): PSShipOriginalFragment {
            return PSShipOriginalFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("data", data)
                }
            }
        }
    }

    /**
     * Only a true value updates the UI. It runs through runOnUiThread so the upload callback can
     * set it from any thread, and it fades the image from the 0.25 alpha set in onActivityResult
     * back to 1 over 500 ms. Setting false only stores the flag.
     */
    private var didUploadImage = false
        set(value) {
            field = value
            if (value) {
                mActivity.runOnUiThread {
                    uploadProgress.setInvisible()
                    imageView.animate().alpha(1f).setDuration(500).start()
                    setSaveButtonState()
                }
            }
        }

    var listener: OnDataChangListener? = null

    /**
     * Read once and cached. The text watchers, the category dialog and image results then change
     * this same object's fields in place.
     */
    internal val data: OriginalData? by lazy {
        arguments?.getSerializable("data") as? OriginalData
    }

    override val logTag: String = PSShipOriginalFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_ps_ship_original

    /**
     * The views are resolved lazily with view!!, so they must not be touched before onCreateView
     * has returned a view. Their first use is in onViewCreated.
     */
    private val registerText by lazy {
        view!!.findViewById<TextView>(R.id.text_register_product_fragment_ps_ship_original)
    }

    private val imageView by lazy {
        view!!.findViewById<ImageView>(R.id.image_ps_ship_original)
    }

    internal val saveButton by lazy {
        view!!.findViewById<Button>(R.id.button_save_fragment_ps_ship_original)
    }

    internal val titleEditText by lazy {
        view!!.findViewById<EditText>(R.id.edit_title_fragment_ps_ship_original)
    }

    internal val descriptionEditText by lazy {
        view!!.findViewById<EditText>(R.id.edit_description_fragment_ps_ship_original)
    }

    private val categoryLayout by lazy {
        view!!.findViewById<ConstraintLayout>(R.id.layout_category_fragment_ps_ship_original)
    }

    internal val categoryTextView by lazy {
        view!!.findViewById<TextView>(R.id.text_category_fragment_ps_ship_original)
    }

    private val backButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_back_fragment_ps_ship_original)
    }

    internal val confirmProgressLayout by lazy {
        view!!.findViewById<ConstraintLayout>(R.id.layout_progress_ps_ship_original)
    }

    private val uploadProgress by lazy {
        view!!.findViewById<ProgressBar>(R.id.progress_image_ps_ship_original)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        // Prefills the form from existing data. The category string is parsed as an index into
        // categories, so "3" shows "Cosmetics/perfume", and a null or non-numeric value falls back
        // to index 0, "All".
        data?.apply {
            imageView.load(mContext, imageRes)
            titleEditText.setText(title)
            descriptionEditText.setText(description)
            categoryTextView.text = categories[category?.toIntOrNull() ?: 0]
        }
        showLog("Original data is " + data)
        // didUploadImage is still false here, so even complete existing data starts with saving
        // disabled until a new image is uploaded.
        setSaveButtonState()
    }

    /**
     * Empty strings count as present. The watchers store "" rather than null, so clearing a text
     * field does not disable saving once the other fields and the upload are done.
     */
    private fun setSaveButtonState() {
        saveButton.isEnabled = data?.imageRes != null &&
                data?.title != null &&
                data?.description != null &&
                data?.category != null &&
                didUploadImage
    }

    private fun setListener() {
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Does nothing when data is null, but the button state is still re-evaluated.
                data?.title = s?.toString()
                setSaveButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                data?.description = s?.toString()
                setSaveButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }

        registerText.setOnClickListener {
            showImageSelectDialog()
        }

        categoryLayout.setOnClickListener {
            showCategorySelectDialog()
        }

        // Hides the button and shows the progress overlay for the whole update-then-add chain.
        // Each failure path restores both.
        saveButton.setOnClickListener {
            saveButton.setInvisible()
            confirmProgressLayout.setVisible()
            // The category is derived from the displayed text, e.g. "Gift" sends "10". Text that
            // matches no entry gives indexOf -1, which is sent as "-1". Both sub-categories are
            // always sent as "0".
            val params = JSONObject(hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "access_token" to Api.accessToken,
                "original_item_id" to data?.originalItemId,
                "name" to titleEditText.text.toString(),
                "detail" to descriptionEditText.text.toString(),
                "category" to categories.indexOf(categoryTextView.text).toString(),
                "sub_category_1" to "0",
                "sub_category_2" to "0"
            )).toString()
            // The callback can arrive after the fragment is detached. isAdded stops it from
            // touching views or mContext in that case.
            Api.updateOriginalItem().httpPost().jsonBody(params).responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Failure -> {
                        confirmProgressLayout.setInvisible()
                        saveButton.setVisible()
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show()
                        showLog(result.error)
                    }
                    is Result.Success -> {
                        showLog("updateOriginalItem: ${result.value.obj()}")
                        // The overlay stays visible here; addOriginalItem is responsible for
                        // hiding it.
                        addOriginalItem()
                    }
                }
            }
        }
    }

    private fun showImageSelectDialog() {
        // Index 0 of the dialog maps to the gallery and any other index to the camera.
        val options = arrayOf("Select from Gallery", "Take a picture")
        AlertDialog.Builder(mContext)
            .setItems(options) { dialog, which ->
                if (which == 0) {
                    showGallery()
                } else {
                    showCameraActivity()
                }
            }
            .setNegativeButton("Cancel") { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }.show()
    }

    private fun showGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(intent, GALLERY_CODE)
    }

    private fun showCameraActivity() {
        // onActivityResult expects this activity to return a File under the extra "imageRes".
        val intent = Intent(mContext, PSPhotoActivity::class.java)
        startActivityForResult(intent, CAMERA_CODE)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    /**
     * Links the original item to the share list given by shareItemListId. The response must
     * contain a shareitemlist object with a shareitems array, or getJSONObject/getJSONArray throw
     * inside the callback.
     */
    internal fun addOriginalItem() {
        val params = JSONObject(hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "original_item_id" to data?.originalItemId,
            "shareitemlist_id" to data?.shareItemListId
        )).toString()

        Api.addOriginalItem().httpPost().jsonBody(params).responseJson { _, _, result ->
            if (!isAdded) return@responseJson
            when (result) {
                is Result.Failure -> {
                    confirmProgressLayout.setInvisible()
                    saveButton.setVisible()
                    Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show()
                    showLog(result.error)
                }
                is Result.Success -> {
                    showLog("addOriginalItem: ${result.value.obj()}")
                    val originalObject = result.value.obj().getJSONObject("shareitemlist")
                    val shareItems = originalObject.getJSONArray("shareitems")
                    var currentObject: JSONObject? = null
                    // Pick the share item that belongs to this original item
                    for (i in 0 until shareItems.length()) {
                        val obj = shareItems.getJSONObject(i)
                        val itemId = obj.getString("original_item_id")
                        if (itemId == data?.originalItemId) currentObject = obj
                    }
                    showLog(currentObject)
                    // Null when no share item carries this original_item_id, and that null is
                    // passed on in newData.
                    val newShareItemId = currentObject?.getString("shareitem_id")
                    // Title, description and category are taken from the current UI rather than
                    // from data. The new shareItemId from the response replaces the old one.
                    val newData = OriginalData(
                        data?.imageRes,
                        titleEditText.text.toString(),
                        descriptionEditText.text.toString(),
                        categories.indexOf(categoryTextView.text).toString(),
                        data?.originalItemId,
                        newShareItemId,
                        data?.shareItemListId
                    )
                    // The listener is notified before navigating back. The cast assumes the host
                    // activity is PSShipActivity.
                    listener?.onDataChange(newData)
                    confirmProgressLayout.setInvisible()
                    saveButton.setVisible()
                    (mActivity as PSShipActivity).onBackPressed()
                }
            }
        }
    }

    private fun showCategorySelectDialog() {
        AlertDialog.Builder(mContext)
            .setTitle("Category")
            .setItems(categories) { dialog, item ->
                categoryTextView.text = categories[item]
                // Stores the chosen index as a string, e.g. picking "Pet supplies/creatures"
                // stores "12".
                data?.category = categories.indexOf(categoryTextView.text).toString()
                setSaveButtonState()
            }
            .setNegativeButton("Cancel") { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * A cancelled or failed result changes nothing. An OK result clears didUploadImage, which
     * disables saving and dims the preview until the new upload's callback runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                didUploadImage = false
                // Reads the File that the camera screen put under "imageRes".
                val imgFile = data?.extras?.get("imageRes") as File
                showLog("image from camera: ${imgFile.path}")

                // The upload starts before imageRes is updated. It only reads originalItemId from
                // data, so this order does not affect the request.
                uploadImage(imgFile)
                this.data?.imageRes = imgFile
                imageView.load(mContext, imgFile)
                imageView.alpha = 0.25f
            }
        } else if (requestCode == GALLERY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                didUploadImage = false
                val selectedImage = data?.dataString
                // The preview loads from the content Uri string, while the upload needs a
                // filesystem path resolved through MediaStore.
                imageView.load(mContext, selectedImage)
                val filePath = getPath(data?.data)
                // If getPath returns "", the upload and imageRes both use File("").
                uploadImage(filePath)
                this.data?.imageRes = File(filePath)
                imageView.alpha = 0.25f
            }
        }
    }

    /**
     * Returns "" when the Uri is null, no cursor is produced or it holds no path. Runs the loader
     * synchronously on the calling thread.
     */
    private fun getPath(uri: Uri?): String {
        if (uri == null) {
            return ""
        }

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val loader = CursorLoader(mContext, uri, projection, null, null, null)
        val cursor = loader.loadInBackground()

        cursor?.let {
            val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
            // A provider without the DATA column yields "" instead of an exception from getString.
            if (columnIndex < 0) return ""
            // An empty cursor gives an empty path.
            if (!it.moveToFirst()) return ""
            // A null path value in the row is also mapped to "".
            return it.getString(columnIndex) ?: ""
        }

        return ""
    }

    private fun uploadImage(filePath: String) {
        uploadProgress.setVisible()

        val file = File(filePath)
        val filename = "file://" + mContext.filesDir.absolutePath + "/" + (filePath.split("/").lastOrNull() ?: "")

        // Every upload is labelled image/jpeg, whatever the picked file's format.
        val mediaType = MediaType.parse("image/jpeg")

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("auth", Api.auth)
            .addFormDataPart("user_id", Api.userId)
            .addFormDataPart("access_token", Api.accessToken)
            .addFormDataPart("original_item_id", data?.originalItemId ?: "")
            .addFormDataPart("image", filename, RequestBody.create(mediaType, file))
            .build()

        // The lambda's data parameter is the upload response, not the data property. Setting the
        // flag triggers the UI updates in its setter.
        Utils.ImageUploader.uploadImage(Api.addOriginalItemImage(), requestBody) { data ->
            showLog(data)
            didUploadImage = true
        }
    }

    /**
     * Same request as the String overload, but it takes the camera's File directly and derives the
     * name from file.toString() and mActivity.filesDir.
     */
    private fun uploadImage(file: File) {
        uploadProgress.setVisible()

        showLog("file: $file")

        val filename = "file://" + mActivity.filesDir.absolutePath + "/" + (file.toString().split("/").lastOrNull() ?: "")

        val mediaType = MediaType.parse("image/jpeg")

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("auth", Api.auth)
            .addFormDataPart("user_id", Api.userId)
            .addFormDataPart("access_token", Api.accessToken)
            .addFormDataPart("original_item_id", data?.originalItemId ?: "")
            .addFormDataPart("image", filename, RequestBody.create(mediaType, file))
            .build()

        Utils.ImageUploader.uploadImage(Api.addOriginalItemImage(), requestBody) { data ->
            showLog(data)
            didUploadImage = true
        }
    }

    /**
     * Returns the content Uri string from MediaStore.insertImage, parsed as a Uri, with the title
     * "Title". Any exception is logged with Timber and null is returned.
     */
    private fun getImageUri(context: Context, inImage: Bitmap): Uri? {
        return try {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(context.contentResolver, inImage, "Title", null)
            Uri.parse(path)
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Serializable so it can be stored in the arguments bundle. The fields are var because the
     * fragment mutates them, and category holds the index string of an entry in categories.
     */
    data class OriginalData(
        var imageRes: File?,
        var title: String?,
        var description: String?,
        var category: String?,
        var originalItemId: String?,
        var shareItemId: String?,
        var shareItemListId: String?
    ): Serializable

    /**
     * Receives the OriginalData rebuilt after both save requests succeed.
     */
    interface OnDataChangListener {
        fun onDataChange(data: OriginalData?)
    }
}
