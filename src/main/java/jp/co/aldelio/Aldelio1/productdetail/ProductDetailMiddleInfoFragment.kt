/*
 * Shows the middle section of a product detail screen and handles the actions started from it. It
 * fills text, rating, price and lottery views from the Product passed in the arguments, then wires
 * the click handlers. A tap on the want card posts a like toggle and, on success, flips
 * product.likeSw and recolors the card. A price tap opens a two-page dialog that either leads to a
 * camera or gallery pick or submits a price range; picked or captured images come back through
 * onActivityResult and are posted as multipart uploads. The view getters use view!!, so binding
 * starts in onViewCreated, and the JSON response callbacks return early once the fragment is no
 * longer added.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.content.CursorLoader

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.translate
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.common.utils.Permissions
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.main.MainActivity

import kotlin.math.log10

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import timber.log.Timber

class ProductDetailMiddleInfoFragment : BaseFragment() {

  override val logTag = ProductDetailMiddleInfoFragment::class.java.simpleName

  override fun getLayout() = R.layout.fragment_product_middle_info

  /**
   * Needs the "product" argument that newInstance sets; without it the cast fails on first access.
   * It is read once and then shared, so a likeSw changed by a successful toggle is what later
   * taps, card colors and messages see.
   */
  val product by lazy { arguments?.getSerializable("product") as Product }
  /**
   * These lookups run on each access, so they need the view to exist when used. Each one
   * finds the view in the current hierarchy.
   */
  private val madeInJapanText get() = view!!.findViewById<TextView>(R.id.text_product_madeinjapan_fragment_product_detail)
  private val makerText get() = view!!.findViewById<TextView>(R.id.text_maker_sub_fragment_product_detail)
  private val wantCard get() = view!!.findViewById<CardView>(R.id.card_want_fragment_product_detail)
  private val wantImage get() = view!!.findViewById<ImageView>(R.id.image_want_fragment_product_detail)
  private val wantText get() = view!!.findViewById<TextView>(R.id.text_want_fragment_product_detail)
  private val makerNameText get() = view!!.findViewById<TextView>(R.id.text_maker_main_fragment_product_detail)
  private val productNameText get() = view!!.findViewById<TextView>(R.id.text_product_main_fragment_product_detail)
  private val productSubText get() = view!!.findViewById<TextView>(R.id.text_product_sub_fragment_product_detail)
  private val rankCategoryText get() = view!!.findViewById<TextView>(R.id.text_overall_fragment_product_detail_category)
  private val rankText get() = view!!.findViewById<TextView>(R.id.text_rank_fragment_product_detail)
  private val ratingBar get() = view!!.findViewById<RatingBar>(R.id.rating_bar_fragment_product_detail)
  private val rateText get() = view!!.findViewById<TextView>(R.id.text_rating_fragment_product_detail)
  private val likeCountText get() = view!!.findViewById<TextView>(R.id.text_like_count_fragment_product_detail)
  private val priceUs get() = view!!.findViewById<TextView>(R.id.text_ref_price_us_fragment_product_detail)
  private val priceJpn get() = view!!.findViewById<TextView>(R.id.text_ref_price_jap_fragment_product_detail)
  private val editPriceText get() = view!!.findViewById<TextView>(R.id.text_edit_fragment_product_detail)
  /**
   * Internal rather than private, so code in the same module outside this class can reach it.
   */
  internal val lotteryText get() = view!!.findViewById<TextView>(R.id.text_lottery_fragment_product_detail)
  private val requestPrice get() = view!!.findViewById<TextView>(R.id.text_edit_fragment_request_price)
  private val colorWhite = Color.rgb(255, 255, 255)
  private var imageRes: File? = null
  /**
   * Holds the dialog most recently created by the price or lottery popup.
   * handleRequestPriceTextClick dismisses whatever it holds, so it must have been assigned first
   * or access throws.
   */
  lateinit var dialog: AlertDialog
  /**
   * Set to false when an image result arrives and to true by the upload callback, so it is true
   * only after the latest upload has reported back.
   */
  private var didUploadImage = false
  var lotteryWinFlag = false

  companion object {
    fun newInstance(product: Product): ProductDetailMiddleInfoFragment {
      val f = ProductDetailMiddleInfoFragment()
      val args = Bundle()
      // Stored under the same key that the lazy product property reads.
      args.putSerializable("product", product)
      f.arguments = args
      return f
    }

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private const val CAMERA_CODE = 2000
    private const val GALLERY_CODE = 2001
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // bind and setListener reach views through view!!, so they can only run once the view exists,
    // which is why they start here.
    super.onViewCreated(view, savedInstanceState)
    bind()
    setListener()
  }

  private fun bind() {
    val p = product

    makerNameText.text = p.maker
    productNameText.text = p.name
    productSubText.text = p.title
    rankCategoryText.text = p.category
    // With a null or empty ranking the layout's own text is left in place.
    if (p.ranking != null && p.ranking != "") {
      rankText.text = "${p.ranking} / ${p.count}"
    }
    // A missing average shows as zero stars. With reviewCount present the label is average then
    // count, e.g. 4.5 and 12 give "4.5 (12)".
    ratingBar.rating = p.starAvg?.toFloat() ?: 0.0f
    if (p.reviewCount != null) {
      rateText.text = "${p.starAvg} (${p.reviewCount})"
    } else {
      rateText.text = "0 (0)"
    }
    likeCountText.text = p.likeCount?.toString() ?: "0"

    // Example: countryPrice "350" with unit "USD" gives "300 USD ~ 400 USD", and jpyPrice "4200"
    // gives "4000 JPY~ 5000 JPY". A missing price falls back to "0", which setRangePrice turns
    // into the "~10" form.
    if (p.hasPrice == true) {
      requestPrice.setInvisible()
      editPriceText.setVisible()
      priceUs.text = setRangePrice(p.countryPrice ?: "0", p.unit ?: "JPY")
      priceJpn.text = setRangePrice(p.jpyPrice ?: "0", "JPY")
      // When the product's currency is already JPY, the first line would repeat the yen line, so
      // it is hidden.
      if (p.unit == "JPY") {
        priceUs.setInvisible()
      }
    } else {
      requestPrice.setVisible()
      editPriceText.setInvisible()
      priceUs.text = ""
      priceJpn.text = ""
    }

    // Only a finished lottery changes the label, to a won or lost mark picked by winFlg; a null
    // winFlg counts as lost.
    if (product.alreadyLotteryFlg == true) {
      if (product.winFlg == true) {
        lotteryText.text = "(当選)"
      } else {
        lotteryText.text = "(落選)"
      }
    }

    if (p.hideCategory == true) {
      rankCategoryText.setInvisible()
      rankText.setInvisible()
    } else {
      rankCategoryText.setVisible()
      rankText.setVisible()
    }

    if (p.isOfficial == true) {
      makerText.text = cTranslates.print("maker_official")
    } else {
      makerText.text = cTranslates.print("maker_nothing")
    }

    // Only a value of 1 shows the label. Nothing here hides it otherwise, so the layout's default
    // visibility applies.
    p.madeInJapan?.let {
      if (it.toInt() == 1) {
        madeInJapanText.setVisible()
      }
    }
    setWantCardState()
  }

  /**
   * Picks a bracket label for a yen price. mapOf keeps insertion order, so the first surviving
   * entry is the lowest bracket whose bound reaches the price.
   */
  private fun getPriceRange(itemPrice: String?): String {
    val priceRange = mapOf(
      "-" to -1,
      "〜¥500" to 500,
      "〜¥1,000" to 1000,
      "¥1,000〜¥3,000" to 3000,
      "¥3,000〜¥5,000" to 5000,
      "¥5,000〜¥7,000" to 7000,
      "¥7,000〜¥10,000" to 10000,
      "¥10,000〜" to 0
    )
    // A null price becomes -1, which selects "-". A non-numeric string throws.
    val itemPriceInt = itemPrice?.toInt() ?: -1
    // An entry survives when the price is at or under its bound, or when its bound is 0. Example:
    // 2500 drops "-", 500 and 1000 and keeps "¥1,000〜¥3,000" first; 0 drops only "-" and gives
    // "〜¥500"; 15000 leaves only "¥10,000〜".
    val priceRangeSpecified = priceRange.filter { !(itemPriceInt > it.value && it.value != 0) }
    // The entry with value 0 always passes the filter, so the list is never empty here.
    return priceRangeSpecified.keys.firstOrNull() ?: ""
  }

  private fun setWantCardState() {
    // A likeSw of exactly 1 gives a filled card with white icon and text. Null or any other value
    // gives a white card with colored icon and text.
    if (product.likeSw != null && product.likeSw == 1L) {
      wantCard.setCardBackgroundColor(Color.rgb(228, 0, 127))
      wantImage.setColorFilter(colorWhite)
      wantText.setTextColor(colorWhite)
      // This runs from bind as well as after each successful toggle, so an event is logged on
      // every call.
      EventLogger(mContext).log("商品詳細_いいねボタン", hashMapOf("type" to "タップ"))
    } else {
      wantCard.setCardBackgroundColor(colorWhite)
      wantImage.setColorFilter(Color.rgb(228, 0, 107))
      wantText.setTextColor(Color.rgb(228, 0, 107))
      EventLogger(mContext).log("商品詳細_いいね解除ボタン", hashMapOf("type" to "タップ"))
    }
  }

  private fun setListener() {
    wantCard.setOnClickListener {
      // The "didLike" flag is stored before the popup is shown, so the first-like popup appears
      // once per stored flag. The flag is set by any tap, including one that removes a like.
      if (aldelioStorage.getValueBoolean("didLike", false)) {
        showLog("this user has already saved like.")
      } else {
        showLog("this is the first time this user saved like.")
        aldelioStorage.set("didLike", true)
        showFirstLikePopup()
      }
      // The toggle request is sent on every tap, whether or not the popup appeared.
      handleWantCardClick()
    }
    editPriceText.setOnClickListener { handleEditPriceTextClick() }
    lotteryText.setOnClickListener {
      // Strictly false: a null flag opens nothing, and a finished lottery cannot be started again.
      if (product.alreadyLotteryFlg == false) handleLotteryClick()
    }
    requestPrice.setOnClickListener { requestProductPrice() }
  }

  @SuppressLint("InflateParams")
  private fun showFirstLikePopup() {
    val mBuilder = AlertDialog.Builder(mContext)
    val mInflater = LayoutInflater.from(mContext)
    // Inflated with no parent because the AlertDialog supplies the container, which is what the
    // lint suppression covers.
    val popup = mInflater.inflate(R.layout.popup_first_like, null)

    mBuilder.setView(popup)
    val alertDialog = mBuilder.create()

    val likeMain = popup.findViewById<TextView>(R.id.text_like_main)
    likeMain.translate(cTranslates)
    val likeSub = popup.findViewById<TextView>(R.id.text_like_sub)
    likeSub.translate(cTranslates)
    val viewWantedItems = popup.findViewById<TextView>(R.id.text_view_wanted_items)
    viewWantedItems.translate(cTranslates)
    val close = popup.findViewById<TextView>(R.id.text_close_first_like)
    close.translate(cTranslates)

    val closeImage = popup.findViewById<ImageView>(R.id.image_close_first_like)
    // Both the close icon and the close text dismiss the same dialog.
    closeImage.setDismiss(alertDialog)
    close.setDismiss(alertDialog)

    // Same id as viewWantedItems above, so this finds the same view again.
    val showWishList = popup.findViewById<TextView>(R.id.text_view_wanted_items)
    showWishList.setOnClickListener {
      alertDialog.dismiss()
      // mainFragment is nullable; if it is absent, the popup still closes but no wish list is
      // shown.
      mainFragment?.showWishListFragment()
    }

    alertDialog.show()
  }

  private fun View.setDismiss(dialog: AlertDialog) {
    // Hands the dialog to DismissDialogClickListener, which becomes the click listener of the
    // receiver view.
    val clickListener = DismissDialogClickListener(dialog)
    this.setOnClickListener(clickListener)
  }

  private fun requestProductPrice() {
    val params: HashMap<String, Any?> = hashMapOf(
      "auth" to Api.auth,
      "user_id" to Api.userId,
      "item_id" to product.id
    )
    val request = Api.requestSuggestProductPrice().httpPost()
    val params2 = JSONObject(params).toString()
    // The reply can arrive after the fragment is detached. The isAdded check stops the callback
    // from showing toasts against a context it no longer belongs to.
    request.body(params2).responseJson { _, _, result ->
      if (!isAdded) return@responseJson
      when (result) {
        is Result.Success -> {
          // The first translated line stands alone, and the second and third are joined without a
          // break.
          Toast
            .makeText(
              mContext,
              cTranslates.print("suggest_price_8") + "\n"
                  + cTranslates.print("suggest_price_9")
                  + cTranslates.print("suggest_price_10"),
              Toast.LENGTH_SHORT
            )
            .show()
        }
        is Result.Failure -> {
          Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
          showLog("requestProductPrice Fail")
          showLog(result.error)
        }
      }
    }
  }

  private fun wantCardRequest(): HashMap<String, Any?> {
    return hashMapOf(
      "auth" to Api.auth,
      "user_id" to Api.userId,
      "item_id" to product.id,
      "like_sw" to if (product.likeSw == 0L) 1L else 0L
    )
  }

  private fun handleWantCardClick() {
    val p = wantCardRequest()
    val p2 = JSONObject(p).toString()
    postWantCardRequest(p2)
  }

  private fun postWantCardRequest(p: String) {
    // Computed from the same likeSw as the request body, so the state applied on success matches
    // what was sent. On failure, likeSw and the card stay as they were.
    val swapped = if (product.likeSw == 0L) 1L else 0L
    // Unlike the other posts in this class, jsonBody is used here, which also sets a JSON content
    // type.
    Api.getItemLikeUrl().httpPost().jsonBody(p).responseJson { _, _, result ->
      if (!isAdded) return@responseJson
      when (result) {
        is Result.Success -> {
          product.likeSw = swapped
          setWantCardState()
        }
        is Result.Failure -> {
          Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
          showLog("failed to post like1")
        }
      }
    }
  }

  private fun handleRequestPriceTextClick() {
    val params = hashMapOf(
      "auth" to Api.auth,
      "user_id" to Api.userId,
      "item_id" to product.id
    )
    val request = Api.postRequestPrice().httpPost()
    val params2 = JSONObject(params).toString()
    request.body(params2).responseJson { _, _, result ->
      if (!isAdded) return@responseJson
      when (result) {
        is Result.Success -> dialog.dismiss()
        is Result.Failure -> {
          Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
          showLog("Report Fail")
          showLog(result.error)
        }
      }
    }
  }

  @SuppressLint("InflateParams")
  private fun handleEditPriceTextClick() {
    val mBuilder = AlertDialog.Builder(mContext)
    val mInflater = LayoutInflater.from(mContext)
    val popup = mInflater.inflate(R.layout.popup_product_detail_price, null)

    mBuilder.setView(popup)

    // The page containers are looked up only when first used, through the lookup objects built
    // from this popup.
    val pagesDetailPrice1 by lazy(PopupDetailPrice1stLookup(popup))
    val pagesDetailPrice2 by lazy(PopupDetailPrice2ndLookup(popup))
    val close1 =
      popup.findViewById<ImageButton>(R.id.button_close_popup_product_detail_price)
    val cancel1 = popup.findViewById<Button>(R.id.button_cancel_popup_product_detail_price)
    val camera1 = popup.findViewById<Button>(R.id.button_popup_product_detail_price_camera)
    val range1 = popup.findViewById<Button>(R.id.button_popup_product_detail_price_range)
    val close2 =
      popup.findViewById<ImageButton>(R.id.button_close_popup_product_detail_price_range)
    val cancel2 =
      popup.findViewById<Button>(R.id.button_cancel_popup_product_detail_price_range)
    val submit2 =
      popup.findViewById<Button>(R.id.button_submit_popup_product_detail_price_range)
    val radioRange =
      popup.findViewById<RadioGroup>(R.id.radioRange_product_detail_price_range)
    val title =
      popup.findViewById<TextView>(R.id.text_label_popup_product_detail_price_title)

    title.text = cTranslates.print("suggest_price_3")
    camera1.text = cTranslates.print("suggest_upload_price_tag")
    range1.text = cTranslates.print("suggest_price_4")
    cancel1.text = cTranslates.print("alert_cancel")

    // Assigned to the shared field before anything can dismiss it.
    dialog = mBuilder.create()
    dialog.show()
    // Page visibility is set after show so the dialog always opens on the first page, whatever the
    // layout defaults are.
    pagesDetailPrice1.setVisible()
    pagesDetailPrice2.setInvisible()

    cancel1.setOnClickListener {
      dialog.dismiss()
    }
    close1.setOnClickListener {
      dialog.dismiss()
    }
    // Both pages are passed as lazies, so the listener gets the same instances the dialog uses.
    range1.setOnClickListener(
      PriceToggleClickListener(
        lazy { pagesDetailPrice1 },
        lazy { pagesDetailPrice2 }
      )
    )
    // Leaves this dialog for a separate image-source chooser. The upload result then arrives
    // through onActivityResult.
    camera1.setOnClickListener {
      pagesDetailPrice1.setInvisible()
      dialog.dismiss()
      showImageSelectDialog()
    }

    cancel2.setOnClickListener {
      dialog.dismiss()
    }
    close2.setOnClickListener {
      dialog.dismiss()
    }

    // The listener gets the fragment and the radio group so it can read the chosen range when
    // submit is tapped.
    submit2.setOnClickListener(ReportPriceClickListener(this, radioRange))

    // Logged each time the dialog opens, not when a price is submitted.
    EventLogger(mContext).log("商品ページ_価格_送信_ボタン", hashMapOf("type" to "タップ"))
  }

  private fun showImageSelectDialog() {
    // The check result is only logged. Access is decided below from the MainActivity flags.
    showLog(checkPermission(Permissions.Permission("android.permission.CAMERA", 0)))
    val items = arrayOf<CharSequence>("Select from Gallery", "Take a picture")
    val builder = AlertDialog.Builder(mContext)
    // Index 0 is the gallery and index 1 the camera, matching the order of items. The lambda's
    // dialog shadows the field.
    builder.setItems(items) { dialog, item ->
      if (item == 0) {
        // The gallery needs read access. The camera path below needs both camera and write access,
        // because the capture is saved to a file before upload.
        if (!MainActivity.readStoragePermissionGranted) {
          Toast.makeText(mContext, "permission denied: FILE ACCESS ERROR", Toast.LENGTH_SHORT)
            .show()
        } else {
          showGallery()
        }
      } else {
        if (!MainActivity.cameraPermissionGranted) {
          Toast.makeText(mContext, "permission denied: CAMERA ERROR", Toast.LENGTH_SHORT).show()
        } else if (!MainActivity.writeStoragePermissionGranted) {
          Toast.makeText(mContext, "permission denied: FILE ACCESS ERROR", Toast.LENGTH_SHORT)
            .show()
        } else {
          showCameraActivity()
        }
      }
    }.setNegativeButton("Cancel", ImageSelectDismissListener).show()
  }

  private fun showGallery() {
    val intent = Intent(Intent.ACTION_PICK)
    intent.type = "image/*"
    // The MIME extra narrows the picker to JPEG and PNG, where the picker supports it.
    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
    startActivityForResult(intent, GALLERY_CODE)
  }

  private fun showCameraActivity() {
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // If no app can take a picture, nothing starts and no message is shown.
    if (intent.resolveActivity(mActivity.packageManager) != null) {
      startActivityForResult(intent, CAMERA_CODE)
      mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    var returnPath: String
    when (requestCode) {
      GALLERY_CODE -> {
        // Results that are not RESULT_OK are ignored for both codes.
        if (resultCode == RESULT_OK) {
          didUploadImage = false
          val uri = data?.data
          // An empty path comes back when the URI is null, no cursor is returned or it holds no
          // path. The upload is still attempted with that path.
          returnPath = getPath(uri)
          uploadImage(returnPath)
          imageRes = File(returnPath)
        }
      }
      CAMERA_CODE -> {
        if (resultCode == RESULT_OK) {
          didUploadImage = false
          var bp: Bitmap?
          try {
            // The capture is written under a random UUID name in the external storage root, so
            // repeated captures do not overwrite each other.
            val expImageFile = File(
              Environment.getExternalStorageDirectory(),
              UUID.randomUUID().toString() + ".jpg"
            )
            expImageFile.createNewFile()
            // Without an output URI, the capture intent returns only a thumbnail bitmap in the
            // "data" extra. A missing extra makes this cast throw, which the catch below handles.
            bp = data?.extras?.get("data") as Bitmap
            val stream = ByteArrayOutputStream()
            // Quality 100 is the JPEG maximum, so the thumbnail is compressed with the least loss.
            bp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            val outputStream = FileOutputStream(expImageFile)
            outputStream.write(byteArray)
            outputStream.flush()
            outputStream.close()
            Toast.makeText(
              mContext,
              cTranslates.print("suggest_price_6") + "\n" + cTranslates.print("suggest_price_7"),
              Toast.LENGTH_SHORT
            ).show()
            uploadImage(expImageFile)
          } catch (e: Exception) {
            Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
            Timber.w(e)
          }
        }
      }
    }
  }

  private fun getPath(uri: Uri?): String {
    // Reads the DATA column of the first row. A cursor without that column, without a row or
    // with a null path gives an empty path.
    uri ?: return ""
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    // loadInBackground is called directly, so the query runs on the thread that calls getPath.
    val cursor = CursorLoader(mContext, uri, projection, null, null, null)
      .loadInBackground()
    return cursor?.let {
      val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
      // This return exits getPath itself, not just the let block.
      if (columnIndex < 0) return ""
      val result: String? = if (it.moveToFirst()) it.getString(columnIndex) else null
      result
    } ?: ""
  }

  private fun uploadImage(filePath: String) {
    val file = File(filePath)
    val dir = mContext.filesDir.absolutePath
    val slice = filePath.split(Regex("/")).lastOrNull() ?: ""
    val url = "file://$dir/$slice"
    val MEDIA_TYPE_JPG = MediaType.parse("image/jpeg")
    // The form carries the credentials and item id as text parts. A missing item id is sent as an
    // empty string, and the file's bytes go in the image part.
    val requestBody = MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("auth", Api.auth)
      .addFormDataPart("user_id", Api.userId)
      .addFormDataPart("item_id", product.id ?: "")
      .addFormDataPart(
        "image_report",
        url,
        RequestBody.create(MEDIA_TYPE_JPG, file)
      )
      .build()
    // This path upload goes through uploadImage, while the File overload below uses upload. The
    // callback only marks the upload as reported.
    Utils.ImageUploader.uploadImage(Api.produceDetailReportPriceByImage(), requestBody) {
      didUploadImage = true
    }
  }

  private fun uploadImage(file: File) {
    val dir = mActivity.filesDir.absolutePath
    val slice = file.toString().split(Regex("/")).lastOrNull() ?: ""
    val url = "file://$dir/$slice"
    val MEDIA_TYPE_JPG = MediaType.parse("image/jpeg")
    val requestBody = MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("auth", Api.auth)
      .addFormDataPart("user_id", Api.userId)
      .addFormDataPart("item_id", product.id ?: "")
      .addFormDataPart("image_report", file.path, RequestBody.create(MEDIA_TYPE_JPG, file))
      .build()
    Utils.ImageUploader.upload(Api.produceDetailReportPriceByImage(), requestBody) {
      didUploadImage = true
    }
  }

  @SuppressLint("InflateParams")
  private fun handleLotteryClick() {
    val mBuilder = AlertDialog.Builder(mContext)
    val mInflater = LayoutInflater.from(mContext)
    val popup = mInflater.inflate(R.layout.popup_product_detail_lottery, null)

    mBuilder.setView(popup)

    // The four lottery pages are resolved lazily from the popup: start, animation, and the win and
    // lose results.
    val pagesDetailLottery1 by lazy(PopupDetailLottery1stLookup(popup))
    val pagesDetailLottery2 by lazy(PopupDetailLottery2ndLookup(popup))
    val pagesDetailLottery3win by lazy(PopupDetailLottery3rdWinLookup(popup))
    val pagesDetailLottery3lose by lazy(PopupDetailLottery3rdLoseLookup(popup))
    val cancel = popup.findViewById<Button>(R.id.button_popup_product_detail_lottery_cancel)
    val start = popup.findViewById<Button>(R.id.button_popup_product_detail_lottery_start)
    val lotteryAnim = popup.findViewById<ImageView>(R.id.image_view_lottery_anim)


    dialog = mBuilder.create()
    dialog.show()
    // The dialog always opens on the start page. The two result pages are left to
    // LotteryClickListener.
    pagesDetailLottery1.setVisible()
    pagesDetailLottery2.setInvisible()

    val startNext: () -> Unit = {
      showLog("3")
    }
    cancel.setOnClickListener {
      dialog.dismiss()
    }
    // The listener gets the fragment, the animation view and lazies for all four pages, so it can
    // switch pages and reach this fragment's state.
    start.setOnClickListener(
      LotteryClickListener(
        this,
        lotteryAnim,
        lazy { pagesDetailLottery1 },
        lazy { pagesDetailLottery2 },
        lazy { pagesDetailLottery3win },
        lazy { pagesDetailLottery3lose }
      )
    )
  }

  @SuppressLint("InflateParams")
  private fun showCompleteToast() {
    val message = completeMessage()
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
  }

  private fun completeMessage(): String {
    // Only a likeSw of exactly 1 gives the added message. Null or any other value gives the
    // removed one.
    return if (product.likeSw == null || product.likeSw != 1L) {
      cTranslates.print("prod_detail_remove")
    } else cTranslates.print("product_details_want_guide_modal_added")
  }

  // Formats the price as a range bounded by its leading digit and the next one, e.g. "300 JPY~ 400 JPY".
  private fun setRangePrice(price: String, unit: String = "JPY"): String {
    return when {
      // Prices under 10 skip the digit logic, e.g. "0" gives "~10JPY" or "~10 USD". A non-numeric
      // string throws here.
      price.toFloat() < 10 -> {
        when (unit) {
          "JPY" -> "~10JPY"
          else -> {
            "~10 $unit"
          }
        }
      }
      else -> {
        // The left bound is the first character, and the right bound is that digit plus one. For a
        // leading 9, the right bound becomes "10".
        var priceLeft = "${price[0]}"
        var priceRight = "${price[0] - '0' + 1}"
        // The floor of log10 counts the digits after the first. Example: 95 gives 1, so "9"/"10"
        // become "90"/"100", i.e. "90 JPY~ 100 JPY".
        val logPrice = log10(price.toDouble()).toInt()

        for (i in 1..logPrice) {
          priceLeft += "0"
          priceRight += "0"
        }

        // The JPY form has no space before the tilde, while other units put a space on both sides
        // of it.
        when (unit) {
          "JPY" -> "$priceLeft JPY~ $priceRight JPY"
          else -> "$priceLeft $unit ~ $priceRight $unit"
        }
      }
    }
  }
}
