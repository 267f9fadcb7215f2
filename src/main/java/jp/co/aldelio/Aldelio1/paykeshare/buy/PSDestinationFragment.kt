/*
 * Fills the destination line of the request detail with translated text; no address data is
 * loaded.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.View
import android.widget.TextView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

/**
 * Destination part of the request detail screen. The goods go to the buyer's own address, as the
 * confirmation and complete screens show.
 */
class PSDestinationFragment : BaseFragment() {

    override val logTag: String = PSDestinationFragment::class.java.simpleName

    private val destinationText: TextView by lazy {
        // The lookup happens on first use, in onViewCreated, when the fragment's view is already
        // set.
        requireView().findViewById<TextView>(R.id.text_destination_request_detail)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // cTranslates loads here on first use, after onAttach has given it a context.
        destinationText.text = cTranslates.print("purchase_use_same_shipping_address")
    }

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_request_detail_destination
}
