package jp.co.aldelio.Aldelio1.profile.paykeshare.profile

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

/**
 * This page receives no user id, unlike the sold-products page.
 */
class ProfileReviewsFragment : BaseFragment() {
    override val logTag = ProfileReviewsFragment::class.java.simpleName

    /**
     * Resolved only after the view exists; the first lookup is cached.
     */
    private val recyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_profile_reviews)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    override fun getLayout(): Int {
        return R.layout.fragment_profile_reviews
    }
}
