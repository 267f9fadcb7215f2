/*
 * Shows one product's details and lets the user rate and review it. newInstance puts the product
 * into the arguments bundle, and the lazy product property reads it back. onCreateView fills the
 * WebView and rating summary through setData, wires up the rating bar, comment field and send
 * button, and starts fetchReviews, whose callback adds each parsed review to mAdapter. The form is
 * filled in order: a nonzero rating shows the comment field, a non-empty comment shows the send
 * button, and handleReviewSend resets all three before posting. Both network callbacks return
 * early once the fragment is no longer added.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.annotation.SuppressLint
import android.content.Context.INPUT_METHOD_SERVICE
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import org.json.JSONObject

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.common.itemdecoration.LinearItemDecoration
import jp.co.aldelio.Aldelio1.common.model.Product
import jp.co.aldelio.Aldelio1.common.model.Review
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.main.MainActivity

import kotlinx.android.synthetic.main.fragment_product_detail_info.view.*

import timber.log.Timber

class PDetailInfoFragment : Fragment() {
    /**
     * Reads the value that newInstance stored under the "product" key. The safe cast gives null
     * when the arguments are missing or hold another type, so every use below goes through
     * product?.
     */
    private val product: Product? by lazy {
        arguments?.getSerializable("product") as? Product
    }
    /**
     * Created in onCreateView, so it stays null until the view exists; the safe call in
     * fetchReviews tolerates that.
     */
    private var mAdapter: PDetailCommentRecyclerAdapter? = null
    /**
     * The cast requires the host activity to be MainActivity. The lookup runs once, on first use
     * in hideKeyboard.
     */
    private val inputMethodManager: InputMethodManager? by lazy {
        (context as MainActivity).getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    companion object {
        private val TAG = PDetailInfoFragment::class.java.simpleName
        fun newInstance(product: Product?): PDetailInfoFragment {
            return PDetailInfoFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("product", product)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_product_detail_info, container, false)

        // data about product
        setData(view)

        // reset rating input
        view.rating_input_fragment_product_detail_info.rating = 0.0f

        // listener for rating
        view.rating_input_fragment_product_detail_info
            .setOnRatingBarChangeListener { _, rating, _ ->
                if (rating != 0.0f) {
                    // The comment field appears only once a star is chosen, and setting the rating
                    // back to zero hides it again.
                    view.edit_rating_comment_fragment_product_detail_info.setVisible()
                } else {
                    view.edit_rating_comment_fragment_product_detail_info.setInvisible()
                }
            }

        // listener for editText
        view.edit_rating_comment_fragment_product_detail_info
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only length changes matter here. Typing one letter gives before 0 and count
                    // 1, which updates the button. Replacing one letter with another gives before
                    // 1 and count 1, which is skipped because the length stays the same.
                    if (before != count) {
                        setSendButtonState(view, s?.length ?: 0)
                    }
                }
            })

        view.image_button_send_fragment_product_detail_info.setOnClickListener {
            hideKeyboard(view)
            view.rating_input_fragment_product_detail_info.rating = 0.0f
            view.edit_rating_comment_fragment_product_detail_info.setText(null)
            view.edit_rating_comment_fragment_product_detail_info.setInvisible()
            view.image_button_send_fragment_product_detail_info.setInvisible()

            Toast.makeText(context, "thanks comment!!!", Toast.LENGTH_SHORT).show()
        }

        val scale: Int = Utils.Size.getScale((context as AppCompatActivity))
        mAdapter = PDetailCommentRecyclerAdapter(context!!)
        view.recycler_fragment_product_detail_info.adapter = mAdapter
        view.recycler_fragment_product_detail_info.layoutManager = LinearLayoutManager(view.recycler_fragment_product_detail_info.context)
        view.recycler_fragment_product_detail_info
            .addItemDecoration(LinearItemDecoration(scale, 16))
        view.recycler_fragment_product_detail_info.setHasFixedSize(true)

        // A missing product yields an empty id, and that empty id is used to build the review URL.
        fetchReviews(product?.id ?: "")

        // Tapping send runs handleReviewSend, which reads the inputs, clears the form and posts
        // the review.
        view.image_button_send_fragment_product_detail_info.setOnClickListener {handleReviewSend(view)  }

        return view
    }

    private fun hideKeyboard(view: View) {
        inputMethodManager?.hideSoftInputFromWindow(view.edit_rating_comment_fragment_product_detail_info.windowToken, 0)
    }

    private fun setSendButtonState(view: View, count: Int) {
        if (count > 0) {
            view.image_button_send_fragment_product_detail_info.setVisible()
        } else {
            view.image_button_send_fragment_product_detail_info.setInvisible()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setData(view: View) {
        view.webview_fragment_product_detail_info.loadDataWithBaseURL(
            null,
            product?.detail, "text/html", "UTF8", null)
        view.webview_fragment_product_detail_info.settings.javaScriptEnabled = true
        view.webview_fragment_product_detail_info.settings.useWideViewPort = false
        view.webview_fragment_product_detail_info.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        // For a starAvg of 4.5 and a reviewCount of 12, the bar shows 4.5 stars and the label
        // reads "4.5 (12)".
        view.rating_bar_fragment_product_detail_info.rating = product?.starAvg?.toFloat() ?: 0.0f
        view.text_rate_and_comment_count_fragment_product_detail_info.text =
                "${product?.starAvg} (${product?.reviewCount})"
    }

    private fun fetchReviews(id: String?) {
        Api.getReviewUrl(id ?: "").httpGet().responseJson { request, response, result ->
            if (!isAdded) return@responseJson

            when (result) {
                is Result.Success -> {
                    // optJSONArray returns null when "reviews" is absent or is not an array, so
                    // the let block is skipped and the list stays empty.
                    val lists = result.value.obj().optJSONArray("reviews")
                    lists?.let {
                        // For an empty array the range is 0..-1 and the loop body never runs.
                        // Reviews are added one by one in response order.
                        for (i in 0..it.length() - 1) {
                            val list = lists.getJSONObject(i)
                            Timber.tag(TAG).d(list.toString())
                            val reviewObject: Review? = list.toReviewObject()
                            Timber.tag(TAG).d(reviewObject?.review)
                            mAdapter?.add(reviewObject)
                        }
                    }
                }
                is Result.Failure -> {
                    Timber.tag(TAG).d("failed to fetch data $request, $response, $result")
                }
            }
        }
    }

    private fun JSONObject.toReviewObject(): Review? {
        // Converts through a string because org.json and Gson share no object model: the org.json
        // object is printed as text, reparsed into a Gson tree, then mapped onto Review's fields.
        val jsonStr = this.toString()
        val element: JsonElement = JsonParser().parse(jsonStr)
        return Gson().fromJson(element, Review::class.java)
    }


    private fun handleReviewSend(view: View) {
        // read the inputs before the form is reset
        val star = view.rating_input_fragment_product_detail_info.rating.toInt().toString()
        val review = view.edit_rating_comment_fragment_product_detail_info.text.toString()

        hideKeyboard(view)
        view.rating_input_fragment_product_detail_info.rating = 0.0f
        view.edit_rating_comment_fragment_product_detail_info.setText(null)
        view.edit_rating_comment_fragment_product_detail_info.setInvisible()
        view.image_button_send_fragment_product_detail_info.setInvisible()

        // A short toast centered on the screen is shown before the request is sent, so it appears
        // whatever the post's outcome.
        val t = Toast.makeText(context, "\u30b3\u30e1\u30f3\u30c8\u3042\u308a\u304c\u3068\u3046\uff01", Toast.LENGTH_SHORT)
        t.setGravity(Gravity.CENTER, 0,0)
        t.show()

        // A null product id is put in as a null value.
        val req = JSONObject(hashMapOf(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "lang" to 2,
            "item_id" to product?.id,
            "star" to star,
            "review" to review
        ))
        // The body is the JSON text of the map above; lang is always 2 and star is sent as a
        // string.
        Api.getPostReviewUrl().httpPost().body(req.toString()).responseJson { _, _, result ->
            if (!isAdded) return@responseJson

            // Both outcomes are only logged; the form was already reset before the request went
            // out.
            when(result) {
                is Result.Success -> Timber.tag(TAG).d(result.value.obj().toString())
                is Result.Failure -> Timber.tag(TAG).d("failed to post review")
            }
        }
    }


}
