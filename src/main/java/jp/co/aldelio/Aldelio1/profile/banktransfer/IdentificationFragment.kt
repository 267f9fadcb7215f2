/*
 * Runs the identification-photo step of the bank transfer flow. It reads the AccountInformation
 * passed in through its arguments and lets the user open CaptureIdentificationActivity to take a
 * picture. A successful result shows the returned file in the image view, stores its path in the
 * info as IMAGE, and enables Next. Next then passes the same info object to
 * BankTransferActivity.showConfirmFragment, so Next stays disabled until a capture succeeds.
 */
package jp.co.aldelio.Aldelio1.profile.banktransfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import java.io.File

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.load
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformation
import jp.co.aldelio.Aldelio1.profile.banktransfer.accountinformation.AccountInformationType

class IdentificationFragment : BaseFragment() {

    override val logTag: String = IdentificationFragment::class.java.simpleName
    override fun getLayout(): Int = R.layout.fragment_identifacation

    companion object {
        /**
         * Sent with the capture request and matched again in onActivityResult, so that only
         * results from that request are handled.
         */
        const private val IMAGE_REQUEST_CODE = 1000

        fun newInstance(information: AccountInformation?): IdentificationFragment {
            val fragment = IdentificationFragment()
            val bundle = Bundle()
            // The "info" key must match the one read back by the info property below.
            bundle.putSerializable("info", information)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These lazy lookups call requireView, so they only work once the view exists, from
     * onViewCreated onward.
     */
    private val backButton: ImageButton by lazy { requireView().findViewById<ImageButton>(R.id.image_back_fragment_identification) }
    private val nextButton: Button by lazy { requireView().findViewById<Button>(R.id.button_next_fragment_identification) }
    private val uploadButton: Button by lazy { requireView().findViewById<Button>(R.id.button_upload_fragment_identification) }
    private val imageView: ImageView by lazy { requireView().findViewById<ImageView>(R.id.image_fragment_identification) }
    /**
     * Is null when the argument is missing or is not an AccountInformation; every info?. call
     * below then does nothing.
     */
    private val info: AccountInformation? by lazy { arguments?.getSerializable("info") as? AccountInformation }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        // Fits the image to the screen width minus 16 scale units on each side; for example,
        // screenWidth 1080 and scale 3 give 1080 - 96 = 984.
        val imageViewWidth = screenWidth - scale * 16 * 2
        imageView.requestLayout()
        imageView.layoutParams.width = imageViewWidth
        nextButton.isEnabled = false
    }

    private fun setListener() {
        backButton.setOnClickListener { mActivity.onBackPressed() }
        nextButton.setOnClickListener {
            showLog(info?.amount)
            (mActivity as BankTransferActivity).showConfirmFragment(info)
        }
        uploadButton.setOnClickListener { openCameraIntent() }
    }

    private fun openCameraIntent() {
        startActivityForResult(Intent(mContext, CaptureIdentificationActivity::class.java), IMAGE_REQUEST_CODE)
        mActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imageData = data?.extras?.get("imageRes") as File
            showLog(imageData)
            imageView.load(mContext, imageData)
            // Stores the file's path string, not the image itself.
            info?.setData(AccountInformationType.IMAGE, imageData.toString())
            nextButton.isEnabled = true
        }
    }
}
