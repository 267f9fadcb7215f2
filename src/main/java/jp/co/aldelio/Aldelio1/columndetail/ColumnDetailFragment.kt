/*
 * Shows one column article and its reviews, and lets the user like, share, rate and comment on it.
 * onViewCreated sizes the header image, starts fetchData and attaches click listeners before any
 * data arrives. fetchData asynchronously loads the column, stores columnDetail and trid, fills the
 * views and WebView through setData, then chains fetchComments, which filters the reviews into
 * tempJsonArray and shows the first page. The trid value is shared by the like request, the review
 * post and the comment fetch, and it stays empty until fetchData succeeds. Every network callback
 * returns early once the fragment is no longer added.
 */
package jp.co.aldelio.Aldelio1.columndetail

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.ActionType
import jp.co.aldelio.Aldelio1.common.model.ColumnDetail
import jp.co.aldelio.Aldelio1.common.model.ColumnReviews
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.main.MainContract
import org.json.JSONArray
import org.json.JSONObject

class ColumnDetailFragment : BaseFragment() {

    override val logTag = ColumnDetailFragment::class.java.simpleName

    companion object {
        /**
         * The id is stored under the "id" key, and columnId reads it back from the same key.
         */
        fun newInstance(id: String): ColumnDetailFragment {
            val columnDetailFragment = ColumnDetailFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            columnDetailFragment.arguments = bundle
            return columnDetailFragment
        }
    }

    override fun getLayout(): Int = R.layout.fragment_column_detail

    /**
     * If there are no arguments, String?.toString() yields the literal "null", so the request
     * still goes out, with that text as the id.
     */
    private val columnId by lazy {
        arguments?.getString("id").toString()
    }

    private var columnDetail: ColumnDetail? = null
    /**
     * Taken from the top-level "trid" of the column response. Like clicks and review posts made
     * before that response arrives send an empty string.
     */
    var trid = ""

    /**
     * The number of reviews shown so far, and the boundary for the next page. It starts at 10 and
     * doubles on each read-more click that still leaves a full page.
     */
    private var maxComment = 10

    /**
     * Computed in init from the screen size and applied to the header image in setupView.
     */
    private var imageHeight = 0
    private var imageWidth = 0

    /**
     * Assigned only in the success branch of fetchComments. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tempJsonArray: JSONArray

    // region LAYOUT_LIBRARY

    internal val scrollView by lazy {
        view!!.findViewById<NestedScrollView>(R.id.nested_scroll_view_fragment_column_detail)
    }

    /**
     * Each view here is looked up through view!! on first access and then cached by lazy. They
     * must first be touched while the fragment has a view.
     */
    private val webView by lazy {
        view!!.findViewById<WebView>(R.id.webview_fragment_column_detail)
    }

    private val dateText by lazy {
        view!!.findViewById<TextView>(R.id.text_date_fragment_column_detail)
    }

    internal val wantImage by lazy {
        view!!.findViewById<ImageView>(R.id.image_want_fragment_column_detail)
    }

    private val titleText by lazy {
        view!!.findViewById<TextView>(R.id.text_title_fragment_column_detail)
    }

    private val ad by lazy {
        view!!.findViewById<TextView>(R.id.text_ad_fragment_column_detail)
    }

    private val authorText by lazy {
        view!!.findViewById<TextView>(R.id.text_author_fragment_column_detail)
    }

    private val columnHeaderImage by lazy {
        view!!.findViewById<ImageView>(R.id.image_fragment_column_detail)
    }

    internal val wantImageCard by lazy {
        view!!.findViewById<CardView>(R.id.card_want_fragment_column_detail)
    }

    private val authorImage by lazy {
        view!!.findViewById<ImageView>(R.id.image_author_fragment_column_detail)
    }

    private val shareImageCard by lazy {
        view!!.findViewById<CardView>(R.id.card_share_fragment_column_detail)
    }

    private val backImageButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_button_back_fragment_column_detail)
    }

    private val reviewsRecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_reviews_fragment_column_detail)
    }

    /**
     * Created with context!! and attached to reviewsRecyclerView only after the column loads
     * successfully.
     */
    private val reviewsAdapter by lazy {
        ColumnDetailReviewsRecyclerAdapter(context!!)
    }

    private val ratingBar by lazy {
        view!!.findViewById<RatingBar>(R.id.rating_bar_fragment_column_detail)
    }

    private val ratingText by lazy {
        view!!.findViewById<TextView>(R.id.text_rate_fragment_column_detail)
    }

    private val readMore by lazy {
        view!!.findViewById<TextView>(R.id.text_column_comment_read_more)
    }

    internal val inputRatingBar by lazy {
        view!!.findViewById<RatingBar>(R.id.rating_input_fragment_column_detail)
    }

    internal val commentInputEdit by lazy {
        view!!.findViewById<EditText>(R.id.edit_rating_comment_fragment_column_detail)
    }

    private val sendButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_button_send_fragment_column_detail)
    }

    // endregion LAYOUT_LIBRARY

    var didWant = false

    /**
     * init must run before setupView, because setupView applies the sizes init computes. fetchData
     * returns immediately, so listeners and layout are set up while the request is still in
     * flight.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Init
        init()

        commentInputEdit.hint = cTranslates.print("write_comment")

        fetchData()

        setupView()

        // Click
        setClickListener()
        // The share card is hidden right after its listener is attached.
        shareImageCard.setInvisible()
    }

    private fun init() {
        // Logs an analytics event every time the view is created.
        EventLogger(mContext).log("設定画面_ガイドボタン", hashMapOf("type" to "タップ"))

        // For example, a 1920×1080 screen gives a header of 640 px high and 1080 px wide.
        imageHeight = Utils.Size.getScreenHeight(context as AppCompatActivity) / 3
        imageWidth = Utils.Size.getScreenWidth(context as AppCompatActivity)
    }

    private fun setClickListener() {
        handleWant()

        handleShare()

        handleBack()

        handleReadMore()
    }

    /**
     * Worked example with 25 text reviews. The first page shows indices 0–9. The first click sees
     * 25 >= 20, adds indices 10–19 and sets maxComment to 20. The second click sees 25 < 40, adds
     * indices 20–24 and hides the link. With exactly 20 reviews, the second click adds nothing and
     * only hides the link.
     */
    private fun handleReadMore() {
        readMore.setOnClickListener {
            if (tempJsonArray.length() >= maxComment + maxComment) {
                for (i in maxComment until (maxComment + maxComment)) {
                    reviewsAdapter.add(Utils.Object.toClassObject(tempJsonArray.getJSONObject(i), ColumnReviews::class) as ColumnReviews)
                }
                maxComment = maxComment + maxComment
            } else {
                for (i in maxComment until (tempJsonArray.length())) {
                    reviewsAdapter.add(Utils.Object.toClassObject(tempJsonArray.getJSONObject(i), ColumnReviews::class) as ColumnReviews)
                }

                readMore.setInvisible()
            }
        }

        // The rating and comment handlers are installed from here, so they are set up exactly once
        // through setClickListener.
        handleRatingBar()
    }

    private fun handleRatingBar() {
        // A non-zero rating reveals the comment field and replaces any earlier scroll listener.
        // That listener hides the keyboard on upward scrolls, and it stays installed after the
        // rating goes back to zero.
        inputRatingBar.setOnRatingBarChangeListener { _: RatingBar, rating: Float, _: Boolean ->
            if (rating != 0.0f) {
                commentInputEdit.setVisible()

                // Hide the keyboard while scrolling up
                scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    if (scrollY < oldScrollY) {
                        hideKeyboard(commentInputEdit)
                    }
                })
            } else {
                commentInputEdit.setInvisible()
            }
        }

        commentInputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Elvis binds tighter than >, so a null Editable counts as length 0 and the send
                // button is removed from the layout.
                sendButton.visibility = if (p0?.toString()?.length ?: 0 > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        // Stars are truncated by toInt, so a rating of 3.5 is sent as 3. The request is
        // asynchronous: the toast, keyboard hiding and reset below run at once, and a success does
        // nothing further.
        sendButton.setOnClickListener {
            val params = hashMapOf(
                "auth" to Api.auth,
                "user_id" to Api.userId,
                "lang" to 2,
                "tr_id" to trid,
                "star" to inputRatingBar.rating.toInt(),
                "review" to commentInputEdit.text.toString()
            )

            Api.postReview()
                .httpPost()
                .body(JSONObject(params).toString())
                .responseJson { _, _, result ->
                    if (!isAdded) {
                        return@responseJson
                    }

                    when (result) {
                        is Result.Success -> {
                        }
                        is Result.Failure -> {
                            Toast.makeText(
                                mContext,
                                cTranslates.print("confirm_share_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                            showLog(result.error)
                        }
                    }
                }

            // This must read the text before resetComment clears it, or the toast would show an
            // empty comment.
            Toast.makeText(mContext, "Thanks for commenting: ${commentInputEdit.text}", Toast.LENGTH_SHORT).show()

            hideKeyboard(commentInputEdit)
            resetComment()
        }
    }

    /**
     * Setting the rating to 0 also fires the rating listener, which hides the field. Clearing the
     * text fires afterTextChanged, which removes the send button before it is set invisible here.
     */
    internal fun resetComment() {
        inputRatingBar.rating = 0.0f
        commentInputEdit.text = null
        commentInputEdit.setInvisible()
        sendButton.setInvisible()
    }

    /**
     * The toggle is optimistic. Colors and didWant flip at once, the request sends 1 when becoming
     * liked and 0 when unliking, and a failure only shows a toast, so the UI stays toggled.
     */
    private fun handleWant() {
        wantImageCard.setOnClickListener {
            val pink = (context as AppCompatActivity).resources.getColor(R.color.colorPink, null)
            val white = (context as AppCompatActivity).resources.getColor(R.color.colorWhite, null)
            val isLike: Int
            if (!didWant) {
                EventLogger(mContext).log("コラム詳細_いいね解除ボタン", hashMapOf("type" to "タップ"))
                wantImageCard.setCardBackgroundColor(pink)
                wantImage.setColorFilter(white)
                isLike = 1
            } else {
                EventLogger(mContext).log("コラム詳細_いいねボタン", hashMapOf("type" to "タップ"))
                wantImageCard.setCardBackgroundColor(white)
                wantImage.setColorFilter(pink)
                isLike = 0
            }

            // trid is still empty if the card is tapped before fetchData has finished.
            Api.columnDetailLike(trid, isLike.toString())
                .httpGet()
                .responseJson { _, _, result ->
                    if (!isAdded) {
                        return@responseJson
                    }

                    when (result) {
                        is Result.Success -> {
                        }
                        is Result.Failure -> {
                            Toast.makeText(
                                mContext,
                                cTranslates.print("confirm_share_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            didWant = !didWant

        }
    }

    private fun handleShare() {
        shareImageCard.setOnClickListener {
            EventLogger(mContext).log("コラム_Facebookシェアボタン", hashMapOf("type" to "タップ"))
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://columns-share.example/mobile/columns/${columnDetail?.id}/2"))
                .build()

            // The dialog is built on this fragment, and the link uses columnDetail?.id, which is
            // null until the column loads.
            ShareDialog(this).show(content)
        }
    }

    private fun handleBack() {
        backImageButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }
    }

    private fun setupView() {
        // The new width and height are read by the layout pass, which runs later on the main
        // thread.
        columnHeaderImage.requestLayout()
        columnHeaderImage.layoutParams.width = imageWidth
        columnHeaderImage.layoutParams.height = imageHeight

    }

    private fun fetchComments(trid: String) {
        Api.columnReviews(trid)
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) {
                    return@responseJson
                }

                when (result) {
                    is Result.Success -> {
                        // Expects a "req" object with star_avg, review_count and reviews. A
                        // star_avg whose text is not a number makes toFloat throw.
                        val apiCommentObject = result.value.obj().getJSONObject("req")
                        val rate = apiCommentObject.get("star_avg").toString()
                        val count = apiCommentObject.get("review_count")

                        ratingBar.rating = rate.toFloat()
                        ratingText.text = "$rate ($count)"

                        tempJsonArray = apiCommentObject.getJSONArray("reviews")

                        // Drop reviews without text
                        for (i in (tempJsonArray.length() - 1) downTo 0) {
                            if (tempJsonArray.getJSONObject(i).get("review") == "") {
                                tempJsonArray.remove(i)
                            }
                        }

                        // Read-more is shown whenever at least maxComment reviews remain. With
                        // exactly 10, the first click adds nothing and hides the link.
                        if (tempJsonArray.length() >= maxComment) {
                            for (i in 0 until maxComment) {
                                reviewsAdapter.add(Utils.Object.toClassObject(tempJsonArray.getJSONObject(i), ColumnReviews::class) as ColumnReviews)
                            }

                            readMore.setVisible()
                        } else {
                            for (i in 0 until tempJsonArray.length()) {
                                reviewsAdapter.add(Utils.Object.toClassObject(tempJsonArray.getJSONObject(i), ColumnReviews::class) as ColumnReviews)
                            }
                        }
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showLog(result.error)
                    }
                }
            }
    }

    private fun fetchData() {
        Api.columnUrl(columnId)
            .httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) {
                    return@responseJson
                }

                when (result) {
                    is Result.Success -> {
                        val apiObject = result.value.obj()

                        // A success response without "data" is handled like a network failure.
                        // getString throws if "trid" is missing.
                        if (apiObject.has("data")) {
                            val jsonObject = apiObject.getJSONObject("data")

                            columnDetail = toColumnDetailObject(jsonObject)
                            trid = apiObject.getString("trid")

                            // The image field is a JSON string that is parsed again, and
                            // JSONObject throws if it is not valid JSON.
                            val imageJSon = JSONObject(columnDetail?.image)
                            columnDetail?.setImageData(imageJSon)

                            setData(columnDetail)

                            // The adapter and decoration are attached only on success, so on
                            // failure the review list stays empty and fetchComments never runs.
                            reviewsRecyclerView.adapter = reviewsAdapter
                            reviewsRecyclerView.addItemDecoration(LinearItemDecoration(scale, 16))

                            fetchComments(trid)
                        } else {
                            Toast.makeText(
                                mContext,
                                cTranslates.print("confirm_share_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    is Result.Failure -> {

                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showLog(result.error)
                    }
                }
            }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setData(columnDetail: ColumnDetail?) {
        // Guards setData against calls after the fragment has been detached, since everything
        // below touches views and context.
        if (!isAdded) {
            return
        }

        val pink = (context as AppCompatActivity).resources.getColor(R.color.colorPink, null)
        val white = (context as AppCompatActivity).resources.getColor(R.color.colorWhite, null)

        // Comparing string forms means a like flag of 1 or "1" marks the column as liked. This
        // seeds didWant for the toggle in handleWant.
        if (columnDetail?.likeSw.toString() == "1") {
            didWant = true
            wantImageCard.setCardBackgroundColor(pink)
            wantImage.setColorFilter(white)
        } else {
            didWant = false
            wantImageCard.setCardBackgroundColor(white)
            wantImage.setColorFilter(pink)
        }

        titleText.text = columnDetail?.title
        authorText.text = columnDetail?.author
        dateText.text = columnDetail?.date

        // The ad label is only ever made visible here and is never hidden again.
        if (columnDetail?.ad?.toInt() == 1) {
            ad.setVisible()
        }

        // Load imageData
        columnHeaderImage.load(mContext, columnDetail?.url)
        authorImage.load(context!!, columnDetail?.authorImageUrl)

        val webViewSettings = webView.settings
        webViewSettings.useWideViewPort = true
        webViewSettings.loadWithOverviewMode = true
        webViewSettings.builtInZoomControls = true
        webViewSettings.setSupportZoom(true)
        webViewSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // forEachLine strips line terminators, so the stylesheet lines are concatenated with no
        // separator before being inlined into the style tag.
        val inputStream = resources.openRawResource(R.raw.column)
        val stringBuffer = StringBuffer()
        inputStream.bufferedReader().use {
            it.forEachLine {
                stringBuffer.append(it)
            }
        }
        // The column text is inserted raw into the body. A null text renders as the word "null".
        val head = """
        <html>
        <head>
        <title></title>
        <style>${stringBuffer}</style>
        <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no">
        </head>
        <body bgcolor="ffffff" class="column__body fontsizeup">
        ${columnDetail?.text}
        </body>
        </html>
        """.trimIndent()

        // A null base URL loads the page without an origin of its own, so relative links in the
        // text have nothing to resolve against.
        webView.loadDataWithBaseURL(null, head, "text/html", "UTF8", null)
        webViewSettings.javaScriptEnabled = true

        // These override the wide-viewport and text-autosizing values set before the load.
        webViewSettings.useWideViewPort = false
        webViewSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
            }

            // Returning true for every request means the WebView never navigates by itself. For
            // example, a link ending in "/42" that contains the scheme marker opens product 42,
            // and any other non-empty link goes to gotoPageFromLink.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val productId = getProductId(request?.url?.toString() ?: "")

                if (productId != "") {
                    mainFragment?.showProductDetailFragment(
                        productId,
                        ActionType.OTHER.toString()
                    )
                } else {
                    val linkString = request?.url?.toString() ?: ""
                    if (linkString != "") mainFragment?.gotoPageFromLink(linkString)
                }
                return true
            }
        }

        // Remote debugging is a process-wide switch, turned on here only when the app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (context!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
    }

    /**
     * Returns the last path segment only when the URL contains the marker anywhere in it, not just
     * as a prefix. A trailing slash, as in "…/42/", yields an empty segment, so the result is "".
     */
    private fun getProductId(url: String): String {
        val lastIndex = url.split("/").last()
        if (lastIndex != "") {
            if (url.contains("aldelio://")) return lastIndex
        }
        return ""
    }

    /**
     * Round-trips through a string so Gson can map the org.json object onto ColumnDetail by
     * reflection.
     */
    private fun toColumnDetailObject(json: JSONObject): ColumnDetail? {
        return Gson().fromJson(JsonParser().parse(json.toString()), ColumnDetail::class.java)
    }
}
