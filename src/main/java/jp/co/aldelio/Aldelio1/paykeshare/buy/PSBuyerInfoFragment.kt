/*
 * One fragment serves two buyer-info screens, chosen by the boolean `check` argument. When `check`
 * is true, the first layout is inflated and tapping the country text opens a popup to pick a
 * country. Otherwise the second layout is inflated, and its revise button asks the request-detail
 * fragment to show the first buyer-info screen. `getLayout` and `onViewCreated` read the same
 * flag, so each layout gets its matching handler.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PSBuyerInfoFragment : BaseFragment() {

    /**
     * `getBoolean` falls back to true when the key is missing. The value is null only when there
     * are no arguments, and both `getLayout` and `onViewCreated` then take the second-screen path.
     */
    private val check: Boolean? by lazy {
        arguments?.getBoolean("check", true)
    }

    /**
     * The button is found on first access and then cached, so it keeps the view from whichever
     * view was current at that time.
     */
    private val reviseButton: Button by lazy {
        requireView().findViewById<Button>(R.id.button_revise_request_detail)
    }

    private val countryText: TextView by lazy {
        requireView().findViewById<TextView>(R.id.text_selected_country_request_detail)
    }

    override val logTag: String = PSBuyerInfoFragment::class.java.simpleName

    override fun getLayout(): Int {
        // Only an explicit true selects the first layout; false or null selects the second, which
        // matches the `else` branch in `onViewCreated`.
        return if (check == true)
            R.layout.fragment_aldelio_share_detail_buyer_info_first
        else
            R.layout.fragment_aldelio_share_detail_buyer_info_second
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when (check) {
            true -> handleFirst()
            else  -> handleSecond()
        }
    }

    /**
     * Request detail screen handler.
     */
    private fun handleFirst() {

        countryText.setOnClickListener {
            showSelectCountryPopup()
        }

    }

    /**
     * Function to show the select country popup
     */
    @SuppressLint("InflateParams")
    private fun showSelectCountryPopup(){

        // alert dialog builder
        val dialogBuilder = AlertDialog.Builder(mContext)
        // add layout to the dialog
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_select_country, null)
        dialogBuilder.setView(popupView)
        // get view of the layout, to get the views
        val alertDialog3 = dialogBuilder.create()
        alertDialog3.show()
        val countrySel = popupView.findViewById<TextView>(R.id.text_country_select_country)
        val cancelSel = popupView.findViewById<TextView>(R.id.text_cancel_select_country)

        cancelSel.setOnClickListener{
            alertDialog3.dismiss()
        }

        // The popup's country label is copied into `countryText` and the dialog is closed; the
        // choice exists only as that text.
        countrySel.setOnClickListener {
            countryText.text = countrySel.text
            alertDialog3.dismiss()
        }


    }

    /**
     * Buyers Information update screen handler.
     */
    private fun handleSecond() {

        reviseButton.setOnClickListener {
            // The cast fails when the host is not `PSDetailActivity`. The request-detail fragment
            // is found only if it was added under its class's simple name as the tag.
            val detailActivityFragment = (mActivity as PSDetailActivity).supportFragmentManager.findFragmentByTag(PSRequestDetailFragment::class.java.simpleName)
            // If the fragment is not found or does not implement `PSRequestDetailContract`, the
            // click does nothing.
            val reviseFragment = detailActivityFragment as? PSRequestDetailContract

            reviseFragment?.showFirstBuyerInfo()
        }
    }

    companion object {
        /**
         * `first` is stored as `check`, so true shows the first layout with the country picker.
         */
        fun newInstance(first: Boolean): PSBuyerInfoFragment {
            val fragment = PSBuyerInfoFragment()
            val args = Bundle()
            args.putBoolean("check", first)
            fragment.arguments = args
            return fragment
        }
    }
}
