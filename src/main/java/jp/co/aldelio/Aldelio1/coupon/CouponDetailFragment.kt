/*
 * Shows one coupon's image in a zoomable view, fetched by the coupon id passed in the fragment
 * arguments. newInstance stores the id, and onViewCreated wires the back button, logs a view event
 * and starts an asynchronous request. The progress bar stays visible until the request either
 * succeeds, when the image is loaded, or fails, when a toast is shown.
 */
package jp.co.aldelio.Aldelio1.coupon

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import com.github.chrisbanes.photoview.PhotoView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger

@Suppress("DEPRECATION")
class CouponDetailFragment : BaseFragment() {

    override val logTag: String = CouponDetailFragment::class.java.simpleName

    override fun getLayout() = R.layout.fragment_coupon_detail

    /**
     * Each view is looked up lazily from view!!, so these may only be touched once the view
     * exists; here that is onViewCreated and the response callback.
     */
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_coupon_detail) }

    private val couponImage by lazy { view!!.findViewById<PhotoView>(R.id.image_coupon_detail) }

    private val progressBar by lazy { view!!.findViewById<ProgressBar>(R.id.progress_fragment_coupon_detail) }

    private val couponId by lazy { arguments?.getString("couponID").toString() }

    companion object{
        /**
         * The id is stored under "couponID", the same key couponId reads back.
         */
        fun newInstance( couponId: String?): CouponDetailFragment {
            val fragment = CouponDetailFragment()
            val args = Bundle()
            args.putString("couponID", couponId)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton.setOnClickListener {
            mainFragment?.onBackButtonClicked()
        }

        progressBar.setVisible()

        // イベントロギング
        // 「クーポン詳細」を閲覧する
        EventLogger(mContext).log(name = "クーポン詳細", params = hashMapOf(
            Pair("type", "VIEW")
        ))

        // The response arrives after onViewCreated returns, so the fragment may already be
        // detached; returning when isAdded is false keeps the lazy view lookups and mContext from
        // being used then.
        Api.getCouponDetail(couponId).httpGet()
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        // The body must hold a "coupon" object whose "image" entry is handed to
                        // load.
                        val json = result.value.obj().getJSONObject("coupon")

                        couponImage.load(mContext, json["image"])
                        progressBar.setInvisible()
                    }
                    is Result.Failure -> {
                        showLog("failed to fetch coupons. ${result.error}")
                        // Both branches hide the progress bar, so it never stays spinning after a
                        // reply.
                        Toast.makeText(mContext, cTranslates.print("confirm_share_error"), Toast.LENGTH_SHORT).show()
                        progressBar.setInvisible()
                    }
                }
            }

    }

}
