/*
 * Shows a request-detail screen that fills four child containers with buyer info, destination,
 * payment and point fragments. It sends back and next taps to the hosting PSDetailActivity. The
 * buttons are looked up lazily from the fragment's view, so they only work once that view exists.
 * showFirstBuyerInfo later swaps only the buyer-info child for one built with true. newInstance is
 * the entry point that attaches the Serializable argument.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import java.io.Serializable
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.transact

class PSRequestDetailFragment : BaseFragment(), PSRequestDetailContract {

    override val logTag = PSRequestDetailFragment::class.java.simpleName

    /**
     * Resolved on first access through view!!, so touching this before onViewCreated or after the
     * view is destroyed throws a NullPointerException.
     */
    private val backButton: ImageButton by lazy {
        view!!.findViewById<ImageButton>(R.id.image_button_back_request_detail)
    }
    private val nextButton: Button by lazy {
        view!!.findViewById<Button>(R.id.button_next_aldelio_share_request_detail)
    }

    override fun getLayout() = R.layout.fragment_aldelio_share_request_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupFragments()

        // The host must be a PSDetailActivity; any other host makes this cast throw
        // ClassCastException on tap.
        backButton.setOnClickListener {
            (mActivity as PSDetailActivity).popCurrentFragment()
        }

        nextButton.setOnClickListener {
            (mActivity as PSDetailActivity).showPSConfirmationFragment()
        }
    }

    /**
     * Uses replace rather than add, so calling this again leaves one fragment per container. Each
     * child is tagged with its class name, and the buyer-info child starts with the flag false.
     */
    private fun setupFragments() {
        childFragmentManager.transact {
            replace(R.id.container_for_buyer_info, PSBuyerInfoFragment.newInstance(false), PSBuyerInfoFragment::class.java.simpleName)
            replace(R.id.container_for_destination, PSDestinationFragment(), PSDestinationFragment::class.java.simpleName)
            replace(R.id.container_for_payment, PSPaymentFragment(), PSPaymentFragment::class.java.simpleName)
            replace(R.id.container_for_point, PSPointFragment(), PSPointFragment::class.java.simpleName)
        }
    }

    /**
     * Replaces only the buyer-info container, reusing the same tag, with an instance built with
     * true; the other three children stay in place.
     */
    override fun showFirstBuyerInfo() {
        childFragmentManager.transact {
            replace(R.id.container_for_buyer_info, PSBuyerInfoFragment.newInstance(true), PSBuyerInfoFragment::class.java.simpleName)
        }
    }

    companion object {
        /**
         * Stores the value under the key "what" in the fragment's arguments, which Android keeps
         * across fragment recreation.
         */
        fun newInstance(what: Serializable): PSRequestDetailFragment {
            val fragment = PSRequestDetailFragment()
            val args = Bundle()
            args.putSerializable("what", what)
            fragment.arguments = args
            return fragment
        }
    }
}
