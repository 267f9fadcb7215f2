/*
 * Shows the lower half of a product detail screen: the product's detail and spec HTML in two web
 * views, its average rating and review count, a star-and-text review form that posts to the
 * server, and a link to a map screen. The product comes from the fragment arguments set by
 * newInstance and is read lazily once. onViewCreated fills the views through bind, then wires the
 * listeners. A nonzero star choice reveals the comment field and send button, typed text keeps the
 * button shown, and sending hides both, posts the review and resets the form when the reply
 * arrives.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedReader
import java.io.InputStreamReader
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.main.MainActivity
import org.json.JSONObject

class ProductDetailBottomInfoFragment : BaseFragment() {

    override val logTag = ProductDetailBottomInfoFragment::class.java.simpleName

    companion object {
        /**
         * Stores the product under the key that the lazy product property reads back, so the
         * fragment must be built here; otherwise the arguments are null and the cast fails on
         * first read.
         */
        fun newInstance(product: Product) = ProductDetailBottomInfoFragment().apply {
            arguments = Bundle().apply {
                putSerializable("product", product)
            }
        }
    }

    /**
     * First read happens in bind, after which the same instance is reused for the map intent and
     * the review request.
     */
    private val product by lazy {
        arguments?.getSerializable("product") as Product
    }
    /**
     * These lookups force the view, so they are only valid between onCreateView and onDestroyView.
     * Each looks the view up again on every access.
     */
    private val webView get() = run {
        view!!.findViewById<WebView>(R.id.webview_fragment_product_detail_info)
    }
    private val ratingBar get() = run {
        view!!.findViewById<RatingBar>(R.id.rating_bar_fragment_product_detail_info)
    }
    private val specTitleText get() = run {
        view!!.findViewById<TextView>(R.id.text_spec_title_fragment_product_detail_info)
    }
    private val webView2 get() = run {
        view!!.findViewById<WebView>(R.id.webview_spec_fragment_product_detail_info)
    }
    private val ratingText get() = run {
        view!!.findViewById<TextView>(R.id.text_rate_and_comment_count_fragment_product_detail_info)
    }
    private val inputRatingBar get() = run {
        view!!.findViewById<RatingBar>(R.id.rating_input_fragment_product_detail_info)
    }
    private val reviewEdit get() = run {
        view!!.findViewById<TextInputEditText>(R.id.edit_rating_comment_fragment_product_detail_info)
    }
    private val sendButton get() = run {
        view!!.findViewById<ImageButton>(R.id.image_button_send_fragment_product_detail_info)
    }
    private val openMapText get() = run {
        view!!.findViewById<TextView>(R.id.text_header_map)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind()

        // A rating of zero hides the form, which is also how the reset in sendReview hides it
        // again after a post.
        inputRatingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                if (rating != 0F) {
                    reviewEdit.setVisible()
                    sendButton.setVisible()
                } else {
                    reviewEdit.setInvisible()
                    sendButton.setInvisible()
                }
            }
        reviewEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clearing the text, as sendReview does after the reply, lands here with an empty
            // value and hides the button.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    sendButton.setVisible()
                } else {
                    sendButton.setInvisible()
                }
            }
        })
        // Hides the form at once, so the button is gone until the rating listener sees a new
        // nonzero rating.
        sendButton.setOnClickListener {
            reviewEdit.setInvisible()
            sendButton.setInvisible()
            hideKeyboard(reviewEdit)
            sendReview()
        }

        openMapText.setOnClickListener {
            // Asks for both permissions, with request code 3, if either flag in MainActivity is
            // false; only when both are true does it go straight to the map.
            if (!MainActivity.fineLocationPermissionGranted ||
                !MainActivity.coarseLocationPermissionGranted
            ) {
                requestPermission(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), 3
                )
            } else {
                showMapActivity()
            }
        }
    }

    /**
     * Runs when the permission dialog returns and then opens the map screen.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        showMapActivity()
    }

    /**
     * Hands the product to the map activity under the same "product" key, then sets the slide-up
     * and fade animation for that transition.
     */
    private fun showMapActivity() {
        Intent(mContext, ProductDetailMapActivity::class.java).apply {
            putExtra("product", product)
        }.also {
            mActivity.startActivity(it)
            mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun bind() {
        reviewEdit.hint = cTranslates.print("write_comment")

        // Stylesheet for both web views, read line by line without line breaks
        val buffer = StringBuffer()
        BufferedReader(InputStreamReader(resources.openRawResource(R.raw.product), Charsets.UTF_8)).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                buffer.append(line)
                line = reader.readLine()
            }
        }

        // Both pages share the joined stylesheet; product.detail is placed into the body as raw
        // HTML, and the null base URL means relative links have no origin to resolve against.
        val h =
            """
        <html>
        <head>
        <title></title>
        <style>${buffer}</style>
        <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no">
        </head>
        <body bgcolor="ffffff" class="column__body fontsizeup">
        ${product.detail}
        </body>
        </html>
        """.trimIndent()
        webView.loadDataWithBaseURL(null, h, "text/html", "UTF8", null)
        // JavaScript is turned on so scripts in the product HTML can run, and with the wide
        // viewport off the page is laid out to the web view's own width.
        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }

        val h2 =
            """
        <html>
        <head>
        <title></title>
        <style>${buffer}</style>
        <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no">
        </head>
        <body bgcolor="ffffff" class="column__body fontsizeup">
        ${product.spec}
        </body>
        </html>
        """.trimIndent()
        webView2.loadDataWithBaseURL(null, h2, "text/html", "UTF8", null)
        webView2.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }
        // A null average shows zero stars; for example, an average of 4.5 with 12 reviews shows
        // "4.5 (12)", and a null count shows "0 (0)".
        ratingBar.rating = product.starAvg?.toFloat() ?: 0F
        if (product.reviewCount != null) {
            ratingText.text = product.starAvg.toString() + " (${product.reviewCount})"
        } else {
            ratingText.text = "0 (0)"
        }

        // An empty spec string hides the spec title and the second web view; any other value,
        // including the loaded HTML, shows them.
        if (product.spec != "") {
            specTitleText.text = product.specTitle
            specTitleText.setVisible()
            webView2.setVisible()
        } else {
            specTitleText.setInvisible()
            webView2.setInvisible()
        }
    }

    /**
     * Builds the JSON fields for the review post; a null product id is sent as an empty string.
     */
    private fun reviewRequest(review: String, star: Int): HashMap<String, Any> {
        return hashMapOf<String, Any>(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to Api.getLocalLang(),
            "item_id" to product.id.orEmpty(),
            "star" to star,
            "review" to review
        )
    }

    private fun sendReview() {
        // The thank-you toast is shown before the request is sent, so it appears whatever the
        // server answers.
        val toast = Toast.makeText(
            context,
            cTranslates.print("prod_detail_comment_thanks"),
            Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()

        val review: String = reviewEdit.text.toString()
        val request =
            reviewRequest(review = review, inputRatingBar.rating.toInt())
        val jsonBody = JSONObject(request)
        Api.getPostReviewUrl().httpPost()
            .body(jsonBody.toString())
            .responseJson { _, _, result ->
                if (!isAdded || view == null) return@responseJson
                when (result) {
                    is Result.Success -> {
                    }
                    is Result.Failure -> {
                        Toast.makeText(
                            mContext,
                            cTranslates.print("confirm_share_error"),
                            Toast.LENGTH_SHORT
                        ).show()
                        showLog("failed to post review")
                    }
                }
                // Runs after both success and failure; the zero rating fires the rating listener,
                // which hides the form.
                inputRatingBar.rating = 0F
                reviewEdit.text = null
            }
    }

    /**
     * Layout inflated by BaseFragment, holding every view id looked up above.
     */
    override fun getLayout() = R.layout.fragment_product_bottom_info
}
