/*
 * Shows the detail of one original product, whose id `newInstance` stores in the fragment
 * arguments. `onViewCreated` wires the back button and then calls `fetchData`. `fetchData`
 * requests the product JSON with Fuel and fills the title, category and description texts and the
 * first image. The response callback touches the view only while the fragment is still added.
 */
package jp.co.aldelio.Aldelio1.paykeshare

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson

class PSOriginalProductFragment : BaseFragment() {

    override val logTag: String = PSOriginalProductFragment::class.java.simpleName

    // The lookup works only after onCreateView has returned a view, and finds the current view's
    // button; touching it earlier throws from requireView.
    private val backButton: ImageButton
        get() = requireView().findViewById<ImageButton>(R.id.image_back_fragment_ps_original_product_detail)

    /**
     * Like `backButton`, this is looked up on each access. It finds the same `ImageView` that
     * `fetchData` loads the image into.
     */
    private val imageViewPager: ImageView
        get() = requireView().findViewById<ImageView>(R.id.view_pager_fragment_ps_original_product_detail)

    /**
     * This is read once, on first access. It is null when the fragment has no arguments or the
     * `originalId` key is absent.
     */
    private val originalId: String? by lazy {
        arguments?.getString("originalId")
    }

    override fun getLayout(): Int {
        return R.layout.fragment_ps_original_product_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }

        // A missing id becomes an empty string, so `fetchData` returns without making a request.
        fetchData(originalId ?: "")
    }

    /**
     * get Original Product detail.
     *
     * @param id is the id of Original Product
     */
    private fun fetchData(id: String) {
        // With an empty id no request is sent, and the layout keeps its default texts and image.
        if(id.isEmpty()) return
        val url = Api.getOriginalProductDetail(id)
        // The callback can arrive after the fragment has been removed, so it checks `isAdded`
        // before calling `requireView`.
        url.httpGet().responseJson { request, response, result ->
            if(isAdded) {
                when(result) {
                    is Result.Success -> {
                        val data = result.value.obj()
                        // A successful response without an `item` key changes nothing on screen
                        // and shows no error.
                        if (data.has("item")) {
                            val item = data.getJSONObject("item")
                            // `JSONObject.get` throws `JSONException` when the key is absent, and
                            // a JSON null is displayed as the text "null".
                            requireView().findViewById<TextView>(R.id.text_title_fragment_ps_original_product_detail).text = item.get("name").toString()
                            requireView().findViewById<TextView>(R.id.text_category_fragment_ps_original_product_detail).text = item.get("category").toString()
                            requireView().findViewById<TextView>(R.id.text_description_fragment_ps_original_product_detail).text = item.get("detail").toString()

                            val imgUrlList = item?.optJSONArray("images")

                            val image = requireView().findViewById<ImageView>(R.id.view_pager_fragment_ps_original_product_detail)
                            // Only the first image is shown; an empty or missing "images" array
                            // shows none.
                            image.load(mContext, imgUrlList?.opt(0))
                        }
                    }
                    is Result.Failure -> {
                        // On failure the error is shown to the user, and the request, response and
                        // result are written to the log.
                        showError(result.error.toString())
                        showLog("failed to fetch data $request, $response, $result")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This stores the id under the same `originalId` key that the lazy `originalId` property
         * reads.
         */
        fun newInstance(originalId: String): PSOriginalProductFragment {
            val fragment = PSOriginalProductFragment()
            val args = Bundle()
            args.putString("originalId", originalId)
            fragment.arguments = args
            return fragment
        }
    }
}
