/*
 * Callback contracts: the parent view receives a moved item with the adapter's own tab, child
 * views receive moves and removals, and adapters report deletions.
 */
package jp.co.aldelio.Aldelio1.wishlist

import jp.co.aldelio.Aldelio1.common.model.WishListItem

interface WishListContract{
    interface View{
        fun onItemMoved(item: WishListItem?, to: WishListChildTab)
    }

    interface ChildView{
        fun onItemMoved(item: WishListItem?)
        fun onItemRemoved(position: Int)
    }

    interface AdapterOutput{
        fun onItemDeleted(position: Int, type: WishListChildTab)
    }
}
