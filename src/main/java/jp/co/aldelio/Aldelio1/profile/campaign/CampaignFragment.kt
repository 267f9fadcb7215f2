/*
 * Shows the campaigns for the country saved in storage, with a back button that hands control to
 * the main fragment. onViewCreated creates the adapter and attaches it first, then setupView
 * requests the campaigns and adds them to that adapter, and setListener wires the back button.
 */
package jp.co.aldelio.Aldelio1.profile.campaign

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.request.Campaigns
import jp.co.aldelio.Aldelio1.common.utils.Utils.Object.toClassObject
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainContract
import jp.co.aldelio.Aldelio1.main.MainFragment

class CampaignFragment : BaseFragment() {

    override val logTag = CampaignFragment::class.java.simpleName
    override fun getLayout() = R.layout.fragment_campaign

    /**
     * Looked up on each access through view!!, so it throws when the fragment has no view and is
     * only usable once the view exists.
     */
    private val recyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_fragment_layout_campaign)
    private lateinit var campaignAdapter: CampaignAdapter
    private val backButton get() = view!!.findViewById<ImageButton>(R.id.image_button_back_fragment_campaign)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        campaignAdapter = CampaignAdapter(mContext)
        recyclerView.adapter = campaignAdapter

        setupView()
        setListener()

    }

    private fun setupView() {

        // A missing stored country becomes an empty string rather than null.
        val country = aldelioStorage.getValueString("question_country") ?: ""

        val request = Campaigns(country,true)

        // A failed request shows the error toast, while a response with result false just leaves
        // the list empty.
        Api.request(request){response ->
            response.takeUnless { it.getBoolean("error") }?.let {
                if(it.getBoolean("result") ){
                    val campaignArray = it.getJSONArray("campaigns")
                    // Each element becomes a Campaign and is appended in array order, so an empty
                    // array leaves the list empty.
                    for(i in 0 until campaignArray.length()){
                        val json = campaignArray.getJSONObject(i)
                        val campaign = json.toClassObject(Campaign::class) as Campaign

                        campaignAdapter.add(campaign)
                    }
                }
            }?: kotlin.run {Toast.makeText(mContext,cTranslates.print("confirm_share_error"),Toast.LENGTH_SHORT).show()}
        }
    }

    private fun setListener(){
        backButton.setOnClickListener {
            // The context cast throws if the host is not MainActivity, but the safe cast below
            // skips the call when no fragment with that tag implements MainContract.View.
            val getMainFragment = (context as MainActivity).supportFragmentManager.
            findFragmentByTag(MainFragment::class.java.simpleName)

            (getMainFragment as? MainContract.View)?.onBackButtonClicked()
        }
    }

}
