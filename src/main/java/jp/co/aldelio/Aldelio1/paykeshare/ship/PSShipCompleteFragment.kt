/*
 * Shows the completion screen for a shipment listing, built from a ShipInfo passed in the fragment
 * arguments. newInstance stores the ShipInfo under the "info" key, and shipInfo reads it back
 * lazily. onViewCreated wires the close, back and share controls, then fills two lists:
 * confirmation rows built by confirmationList, and an image strip read from
 * PSShipInfoFragment.imageItemList, a list it shares with that fragment. Each view lookup calls
 * view!! inside lazy, so it throws if it is first touched before the view exists, and all wiring
 * therefore waits for onViewCreated.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PSShipCompleteFragment : BaseFragment(){
    override val logTag: String = PSShipCompleteFragment::class.java.simpleName
    /**
     * The as? cast gives null when the argument is missing or is not a ShipInfo, and every row
     * value then falls back to null instead of failing.
     */
    private val shipInfo by lazy { arguments?.getSerializable("info") as? ShipInfo }

    private val closeButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_close_fragment_ps_ship_complete)
    }

    private val backButton by lazy {
        view!!.findViewById<Button>(R.id.button_back_top_fragment_ps_ship_complete)
    }

    private val shareButton by lazy {
        view!!.findViewById<LinearLayout>(R.id.layout_fb_share_fragment_ps_ship_complete)
    }

    private val recyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_fragment_ps_ship_complete)
    }
    /**
     * Adapter for the text confirmation rows, separate from the image strip adapter below.
     */
    private val recyclerAdapter by lazy {
        PSShipConfirmationRecyclerAdapter()
    }

    private val imageRecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recyclerview_images_fragment_ps_ship_complete)
    }

    private val imageRecyclerAdapter by lazy { PSShipConfirmImageRecyclerAdapter(mContext) }

    override fun getLayout(): Int {
        return R.layout.fragment_ps_ship_complete
    }

    companion object {
        fun newInstance(info: ShipInfo?): PSShipCompleteFragment {
            return PSShipCompleteFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("info", info)
                }
            }
        }
    }

    /**
     * Rows come in a fixed order: two vertical text items, then two HEADER sections, each followed
     * by horizontal label and value rows. Headers carry a null value.
     */
    private fun confirmationList(info: ShipInfo?): List<ConfirmationItem> {
        return arrayOfNulls<ConfirmationItem>(12).apply {
            this[0] = ConfirmationItem("タイトル", info?.title, ConfirmationViewType.VERTICAL_ITEM)
            this[1] = ConfirmationItem("説明文", info?.description, ConfirmationViewType.VERTICAL_ITEM)
            this[2] = ConfirmationItem("価格・売買成立条件について", null, ConfirmationViewType.HEADER)
            this[3] = ConfirmationItem("価格", info?.price, ConfirmationViewType.HORIZONTAL_ITEM)
            this[4] = ConfirmationItem("送料", info?.shippingCost, ConfirmationViewType.HORIZONTAL_ITEM)
            this[5] = ConfirmationItem("購入限度数", info?.maxNum, ConfirmationViewType.HORIZONTAL_ITEM)
            this[6] = ConfirmationItem("最低購入件数", info?.minNum, ConfirmationViewType.HORIZONTAL_ITEM)
            this[7] = ConfirmationItem("発送について", null, ConfirmationViewType.HEADER)
            this[8] = ConfirmationItem("購入期限日", info?.deadline, ConfirmationViewType.HORIZONTAL_ITEM)
            // The method string selects an entry of methods by index: "2" picks methods[2], and
            // null or non-numeric text picks index 0. A number outside the range of methods
            // throws.
            this[9] = ConfirmationItem(
                "配送方法",
                PSShipInfoRecyclerAdapter.methods[info?.method?.toIntOrNull() ?: 0],
                ConfirmationViewType.HORIZONTAL_ITEM
            )
            // The area row always shows the first entry of areas and does not read anything from
            // info.
            this[10] = ConfirmationItem(
                "配送可能エリア",
                PSShipInfoRecyclerAdapter.areas[0],
                ConfirmationViewType.HORIZONTAL_ITEM
            )
            this[11] = ConfirmationItem(
                "配送予定日",
                info?.deliveryDate,
                ConfirmationViewType.HORIZONTAL_ITEM
            )
        }.filterNotNull()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setupRecyclerView()
        // Logs each image entry held in the list shared with PSShipInfoFragment.
        PSShipInfoFragment.imageItemList.forEach {
            showLog(it)
        }
    }

    private fun setListener() {
        // Close and back both call onBackPressed, so the two buttons act the same.
        closeButton.setOnClickListener {
            mActivity.onBackPressed()
        }

        backButton.setOnClickListener {
            mActivity.onBackPressed()
        }

        // The share control only shows a Toast and does no sharing.
        shareButton.setOnClickListener {
            Toast.makeText(mContext, "Share on Facebook", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupRecyclerView() {
        // Rows are added before the adapter is attached, so the first layout already has them.
        recyclerAdapter.addAll(confirmationList(shipInfo))
        recyclerView.adapter = recyclerAdapter

        imageRecyclerAdapter.addAll(PSShipInfoFragment.imageItemList)
        imageRecyclerView.adapter = imageRecyclerAdapter
        // The decoration gets the screen scale and 16 as its spacing inputs, matching the margins
        // used for cell sizing.
        imageRecyclerView.addItemDecoration(PSShipInfoFragment.HorizontalItemDecoration(scale, 16))

    }

}
