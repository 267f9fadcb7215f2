/*
 * Shows a purchase confirmation screen with three lists (buyer details, destination and payment),
 * each filled from fixed item lists through its own ConfirmationDetailAdapter, plus two buttons
 * that navigate inside the hosting PSDetailActivity. onViewCreated wires the click handlers and
 * then builds the adapters. The lazy view lookups use view!!, so they only work once the
 * fragment's view exists. Each ConfirmationItem picks a one- or two-column row layout via
 * getItemViewType, and onBindViewHolder copies the first one or two ItemDetail entries into that
 * row's labels and values.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.base.BaseRecyclerAdapter
import jp.co.aldelio.Aldelio1.home.timeline.ItemViewHolder

class PSConfirmationFragment: BaseFragment() {
    override val logTag: String = PSConfirmationFragment::class.java.simpleName

    /**
     * Each lazy lookup runs once, on first access, against the fragment's view, and view!! throws
     * if that view has not been created yet.
     */
    private val purchaseButton: Button by lazy { view!!.findViewById<Button>(R.id.button_next_aldelio_share_confirmation) }
    private val backButton: ImageButton by lazy { view!!.findViewById<ImageButton>(R.id.image_button_back_aldelio_share_confirmation) }
    private val buyerInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_buyer_info_aldelio_share_confirmation) }
    private val destInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_destination_aldelio_share_confirmation) }
    private val payInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_payment_aldelio_share_confirmation) }

    /**
     * Nothing in this class changes it, so setupRecyclerView always takes the branch that shows a
     * single row in place of the full destination list.
     */
    private var isDestinationSame: Boolean = true

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_confirmation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call runs first, then listeners and adapters. Both touch the lazy views, which
        // only resolve because the view passed in here now exists.
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setupRecyclerView()
    }

    private fun setListener() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // PSDetailActivity.
        purchaseButton.setOnClickListener {
            (this.mActivity as PSDetailActivity).showPSCompleteFragment()
        }
        backButton.setOnClickListener {
            (mActivity as PSDetailActivity).popCurrentFragment()
        }
    }

    private fun setupRecyclerView() {

        // 購入者情報
        val buyerInfoAdapter = ConfirmationDetailAdapter()
        // Each RecyclerView gets its own adapter instance, so the three lists never share an item
        // list.
        buyerInfoAdapter.addAll(buyerInfoItems())
        buyerInfoRecyclerView.adapter = buyerInfoAdapter

        // 送り先情報
        if (isDestinationSame) {
            val destInfoAdapter = ConfirmationDetailAdapter()
            // A one-column row with an empty label and a single detail, so the destination list
            // shows one line instead of repeating the buyer rows.
            destInfoAdapter.add(ConfirmationItem(false, listOf(ItemDetail("", "注文者情報と同じ"))))
            destInfoRecyclerView.adapter = destInfoAdapter
        } else {
            val destInfoAdapter = ConfirmationDetailAdapter()
            // Reuses buyerInfoItems(), so the destination list would show exactly the same rows as
            // the buyer list.
            destInfoAdapter.addAll(buyerInfoItems())
            destInfoRecyclerView.adapter = destInfoAdapter
        }

        // 支払い
        val payInfoAdapter = ConfirmationDetailAdapter()
        payInfoAdapter.addAll(payInfoItems())
        payInfoRecyclerView.adapter = payInfoAdapter
    }


    class ConfirmationDetailAdapter: BaseRecyclerAdapter<ConfirmationItem>() {
        override val logTag: String = ConfirmationDetailAdapter::class.java.simpleName

        override val getLayout: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =

                when (viewType) {
                    TWO_COLUMNS -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_aldelio_share_confirmation_two_columns, parent, false))
                    else -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_aldelio_share_confirmation_one_column, parent, false))
                }

        /**
         * For example, the first buyer item has isTwoColumns true and maps to TWO_COLUMNS (0). A
         * null entry falls through to ONE_COLUMN.
         */
        override fun getItemViewType(position: Int): Int =
            if (this.itemList[position]?.isTwoColumns == true) {
                TWO_COLUMNS
            } else {
                ONE_COLUMN
            }

        /**
         * Two-column items must hold at least two ItemDetail entries and one-column items at least
         * one, or get(0)/get(1) throws. A null item leaves every field null through the safe
         * calls.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = this.itemList[position]

            // Uses the same view type as onCreateViewHolder, so the ids looked up here belong to
            // the layout that was actually inflated.
            when (getItemViewType(position)) {
                TWO_COLUMNS -> {
                    with(holder.itemView) {
                        findViewById<TextView>(R.id.text_first_label_ps_con_two).text = item?.items?.get(0)?.label
                        findViewById<TextView>(R.id.text_first_ps_con_two).text = item?.items?.get(0)?.detail
                        findViewById<TextView>(R.id.text_second_label_ps_con_two).text = item?.items?.get(1)?.label
                        findViewById<TextView>(R.id.text_second_ps_con_two).text = item?.items?.get(1)?.detail
                    }
                }
                else -> with(holder.itemView) {
                    findViewById<TextView>(R.id.text_first_label_ps_con_one).text = item?.items?.get(0)?.label
                    findViewById<TextView>(R.id.text_first_ps_con_one).text = item?.items?.get(0)?.detail
                }
            }

        }

        companion object {
            /**
             * These values only need to differ from each other, because getItemViewType and
             * onCreateViewHolder compare against the same constants.
             */
            private const val TWO_COLUMNS = 0
            private const val ONE_COLUMN = 1
        }
    }


    /**
     * Index 0 of items fills the first column and index 1 the second. Only the first two entries
     * are ever shown.
     */
    data class ConfirmationItem(
        val isTwoColumns: Boolean,
        val items: List<ItemDetail>
    )

    data class ItemDetail(
        val label: String,
        val detail: String
    )

    companion object {
        /**
         * Builds a new list on every call: eight rows, of which only the first is two-column.
         */
        fun buyerInfoItems(): List<ConfirmationItem> =
            listOf(
                ConfirmationItem(true, listOf(ItemDetail("性", "田中"), ItemDetail("名", "太郎"))),
                ConfirmationItem(false, listOf(ItemDetail("国", "台湾"))),
                ConfirmationItem(false, listOf(ItemDetail("郵便番号", "10090"))),
                ConfirmationItem(false, listOf(ItemDetail("都道府県", ""))),
                ConfirmationItem(false, listOf(ItemDetail("市区町村", "台北市 中正区 三段"))),
                ConfirmationItem(false, listOf(ItemDetail("番地/ビル名", "199号1桜"))),
                ConfirmationItem(false, listOf(ItemDetail("電話番号", "000-0000-0000"))),
                ConfirmationItem(false, listOf(ItemDetail("メールアドレス", "example@mail.example")))
            )

        /**
         * Four rows. The third is two-column and shows its first detail in the first column and
         * its second in the second.
         */
        fun payInfoItems(): List<ConfirmationItem> =
            listOf(
                ConfirmationItem(false, listOf(ItemDetail("カード番号", "0000 0000 0000 0000"))),
                ConfirmationItem(false, listOf(ItemDetail("カード名義", "TARO TANAKA"))),
                ConfirmationItem(true, listOf(ItemDetail("月", "00"), ItemDetail("年", "00"))),
                ConfirmationItem(false, listOf(ItemDetail("利用ポイント", "20ポイント")))
            )

    }

}
