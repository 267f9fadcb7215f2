/*
 * Shows a read-only summary of a ShipInfo and, on confirmation, posts it to the update-on-sales
 * endpoint. Callers create it through newInstance, which stores the ShipInfo in the arguments
 * bundle, and shipInfo reads it back lazily. The views are looked up lazily after onViewCreated.
 * One adapter gets labelled rows built by confirmationList, and another gets the image list that
 * PSShipInfoFragment holds. When the request succeeds, the host PSShipActivity is asked to show
 * the completion screen.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.extension.setInvisible
import jp.co.aldelio.Aldelio1.common.extension.setVisible
import org.json.JSONObject

class PSShipConfirmationFragment : BaseFragment() {

    override val logTag: String = PSShipConfirmationFragment::class.java.simpleName

    /**
     * These lookups use view!!, so they throw if first touched before onCreateView has returned a
     * view or after it has been destroyed.
     */
    private val backButton by lazy { view!!.findViewById<ImageButton>(R.id.image_back_fragment_ps_ship_confirmation) }
    private val shipButton by lazy { view!!.findViewById<Button>(R.id.button_next_ps_ship_confirmation) }
    private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_fragment_ps_ship_confirmation) }
    private val recyclerAdapter by lazy { PSShipConfirmationRecyclerAdapter() }
    private val imageRecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recyclerview_images_fragment_ps_ship_confirmation) }
    private val imageRecyclerAdapter by lazy { PSShipConfirmImageRecyclerAdapter(mContext) }
    private val confirmProgressLayout by lazy { view!!.findViewById<ConstraintLayout>(R.id.layout_progress_ps_ship_confirmation) }

    /**
     * This is null when no arguments were set or the stored value is not a ShipInfo, and each row
     * then falls back to null values.
     */
    private val shipInfo by lazy {
        val arg = arguments?.getSerializable("info")
        if (arg is ShipInfo) arg else null
    }

    companion object {
        fun newInstance(info: ShipInfo?) : PSShipConfirmationFragment {
            return PSShipConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("info", info)
                }
            }
        }
    }

    /**
     * Header rows carry a null value and only group the item rows that follow them.
     */
    private fun confirmationList(info: ShipInfo?) : List<ConfirmationItem> {
        val methods = PSShipInfoRecyclerAdapter.methods
        // A missing or non-numeric method gives index 0, so "abc" or null looks up methods at 0.
        val methodId = info?.method?.toIntOrNull() ?: 0
        // The delivery-area row always shows areas[0], whatever info holds.
        val areas = PSShipInfoRecyclerAdapter.areas
        return listOf(
            ConfirmationItem("タイトル", info?.title, ConfirmationViewType.VERTICAL_ITEM),
            ConfirmationItem("説明文", info?.description, ConfirmationViewType.VERTICAL_ITEM),
            ConfirmationItem("価格・売買成立条件について", null, ConfirmationViewType.HEADER),
            ConfirmationItem("価格", info?.price, ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("送料", info?.shippingCost, ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("購入限度数", info?.maxNum, ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("最低購入件数", info?.minNum, ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("発送について", null, ConfirmationViewType.HEADER),
            ConfirmationItem("購入期限日", info?.deadline, ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("配送方法", methods.get(methodId), ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("配送可能エリア", areas[0], ConfirmationViewType.HORIZONTAL_ITEM),
            ConfirmationItem("配送予定日", info?.deliveryDate, ConfirmationViewType.HORIZONTAL_ITEM)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListener()
        setupRecyclerView()
    }

    private fun setListener() {
        backButton.setOnClickListener {
            (mActivity as PSShipActivity).onBackPressed()
        }

        // The button is hidden and the progress layout shown while the request runs, so the
        // request cannot be sent twice by tapping.
        shipButton.setOnClickListener {
            shipButton.setInvisible()
            confirmProgressLayout.setVisible()
            updateOnSales()
        }
    }

    private fun updateOnSales() {
        // The credentials come from Api, and the only item field sent is shareItemListId.
        val params = hashMapOf<String, Any?>(
            "auth" to Api.auth,
            "user_id" to Api.userId,
            "access_token" to Api.accessToken,
            "shareitemlist_id" to shipInfo?.shareItemListId
        )
        val body = JSONObject(params).toString()
        val url = Api.updateOnSales()
        url.httpPost()
            .jsonBody(body)
            .responseJson { _, _, result ->
                if (!isAdded) return@responseJson
                when (result) {
                    is Result.Success -> {
                        showLog(result.value.obj())
                        (mActivity as PSShipActivity).showShipCompleteFragment(shipInfo)
                        // The button and progress layout are restored even after navigating, so
                        // the screen is usable again if the user returns to it.
                        confirmProgressLayout.setInvisible()
                        shipButton.setVisible()
                    }
                    is Result.Failure -> {
                        confirmProgressLayout.setInvisible()
                        shipButton.setVisible()
                        showLog(result.error)
                    }
                }
            }
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            adapter = recyclerAdapter.apply {
                addAll(confirmationList(shipInfo))
            }
        }
        imageRecyclerView.apply {
            adapter = imageRecyclerAdapter.apply {
                addAll(PSShipInfoFragment.imageItemList)
            }
            // The decoration is added on every call, so each call adds one more spacing decoration
            // to the same view.
            addItemDecoration(PSShipInfoFragment.HorizontalItemDecoration(scale, 16))
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_ps_ship_confirmation
    }
}
