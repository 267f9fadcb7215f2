/*
 * Builds a completion screen of three read-only lists (buyer, destination and payment) using the
 * adapter, row types and row builders from PSConfirmationFragment, plus a back button that closes
 * the host activity. All rows are filled once, from onViewCreated. The destination list gets
 * either one "same address" row or a copy of the buyer rows, depending on isDestinationSame.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PSCompleteFragment : BaseFragment() {

    override val logTag: String = PSCompleteFragment::class.java.simpleName

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_complete

    /**
     * Each lazy view calls view!!, so it must first be read in onViewCreated or later, or it
     * throws.
     */
    private val backButton: Button by lazy { view!!.findViewById<Button>(R.id.button_back_aldelio_share_complete) }
    private val buyerInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_buyer_info_aldelio_share_complete) }
    private val destInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_destination_aldelio_share_complete) }
    private val payInfoRecyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_payment_aldelio_share_complete) }

    /**
     * Nothing here changes this flag, so the destination list always takes the single-row branch.
     */
    private var isDestinationSame = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton.setOnClickListener {
            // Requires the host activity to be PSDetailActivity; any other host makes this cast
            // throw.
            val activity = mActivity as PSDetailActivity
            activity.finish()
            // Called after finish so the closing screen stays put while the next one leaves
            // downward.
            activity.overridePendingTransition(R.anim.stay, R.anim.exit_to_bottom)
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {

        buyerInfoRecyclerView.adapter = PSConfirmationFragment.ConfirmationDetailAdapter().apply {
            addAll(PSConfirmationFragment.buyerInfoItems())
        }

        when (isDestinationSame) {
            true ->
                destInfoRecyclerView.adapter = PSConfirmationFragment.ConfirmationDetailAdapter().apply {
                    // One single-column row whose label is empty and whose detail is the
                    // translated text for the key.
                    add(
                        PSConfirmationFragment.ConfirmationItem(
                            isTwoColumns = false,
                            items = listOf(
                                PSConfirmationFragment.ItemDetail(
                                    label = "",
                                    detail = cTranslates.print("purchase_use_same_shipping_address")
                                )
                            )
                        )
                    )
                }
            else ->
                destInfoRecyclerView.adapter = PSConfirmationFragment.ConfirmationDetailAdapter().apply {
                    // In this branch the destination list repeats the buyer rows.
                    addAll(PSConfirmationFragment.buyerInfoItems())
                }
        }

        payInfoRecyclerView.adapter = PSConfirmationFragment.ConfirmationDetailAdapter().apply {
            addAll(PSConfirmationFragment.payInfoItems())
        }
    }
}
