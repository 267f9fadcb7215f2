/*
 * Supplies a tab page that inflates the shared child deal-detail layout and adds no behavior of
 * its own.
 */
package jp.co.aldelio.Aldelio1.profile.dealdetail

import jp.co.aldelio.Aldelio1.R
import jp.co.aldelio.Aldelio1.common.base.BaseFragment

class PendingReviewFragment: BaseFragment() {
    override val logTag: String = PendingReviewFragment::class.java.simpleName

    override fun getLayout(): Int {
        return R.layout.fragment_deal_detail_child
    }
}
