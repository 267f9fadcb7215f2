/*
 * Supplies a new reviews recycler adapter on each invocation, as a function object.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

internal object PSDetailFragmentReviewsAdapterFactory :
    () -> ShareDetailReviewsRecyclerAdapter {
    override fun invoke(): ShareDetailReviewsRecyclerAdapter {
        return ShareDetailReviewsRecyclerAdapter()
    }
}
