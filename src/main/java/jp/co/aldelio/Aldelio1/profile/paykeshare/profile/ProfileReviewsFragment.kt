package jp.co.aldelio.Aldelio1.profile.paykeshare.profile

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.base.BaseFragment
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.ShareItemReviews
import jp.co.aldelio.Aldelio1.common.utils.Utils
import jp.co.aldelio.Aldelio1.paykeshare.buy.ShareDetailReviewsRecyclerAdapter

/**
 * The reviews the user got from the other side of their deals, under the user id given to
 * newInstance, as the sold-products page has it.
 */
class ProfileReviewsFragment : BaseFragment() {
    override val logTag = ProfileReviewsFragment::class.java.simpleName

    /**
     * Resolved only after the view exists, in the current view.
     */
    private val recyclerView
        get() = view!!.findViewById<RecyclerView>(R.id.recycler_profile_reviews)

    private val recyclerAdapter = ShareDetailReviewsRecyclerAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.adapter = recyclerAdapter
        // A new view of the same fragment loads its list again from the start.
        recyclerAdapter.clear()
        Api.getReviewed(arguments?.getString("id").toString()).httpGet().responseJson { _, _, result ->
            if (!isAdded || result !is Result.Success) return@responseJson
            val reviews = result.value.obj().getJSONArray("reviews")
            for (i in 0 until reviews.length()) {
                recyclerAdapter.add(Utils.Object.toClassObject(reviews.getJSONObject(i), ShareItemReviews::class))
            }
        }
    }


    override fun getLayout(): Int {
        return R.layout.fragment_profile_reviews
    }

    companion object {
        fun newInstance(id: String): ProfileReviewsFragment {
            return ProfileReviewsFragment().apply { arguments = Bundle().apply { putString("id", id) } }
        }
    }
}
