/*
 * Shows the payment info screen. Its one button asks the host activity to open the card
 * registration fragment.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PSPaymentFragment: BaseFragment() {

    override val logTag: String = this::class.java.simpleName
    private val registerButton: Button by lazy {
        // Lazy lookup needs the view to exist, because getView()!! throws if it is null. The first
        // button found stays cached for the life of the fragment.
        getView()!!.findViewById(R.id.button_register_card_request_detail) as Button
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
    }

    private fun setListener() {
        // The cast assumes the host activity is PSDetailActivity; any other host throws
        // ClassCastException on click.
        registerButton.setOnClickListener { (mActivity as PSDetailActivity).showPSRegisterCardFragment() }
    }

    override fun getLayout(): Int = R.layout.fragment_aldelio_share_request_detail_pay_info
}
