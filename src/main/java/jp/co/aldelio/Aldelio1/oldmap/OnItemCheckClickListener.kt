/*
 * Reports a row's check toggle. The wish-list overload also reports whether all items are now
 * checked.
 */
package jp.co.aldelio.Aldelio1.oldmap

import jp.co.aldelio.Aldelio1.common.model.RankingItem
import jp.co.aldelio.Aldelio1.common.model.WishListItem

interface OnItemCheckClickListener {

    fun onItemCheckClick(position: Int, item: WishListItem?, allChecked: Boolean)

    fun onItemCheckClick(position: Int, item: RankingItem?)

}
