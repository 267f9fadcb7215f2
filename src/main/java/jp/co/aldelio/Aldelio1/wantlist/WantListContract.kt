/*
 * Holds the callbacks between the want-list fragment, its child tabs and their adapters; the child
 * adapter passes its own tab to View.onItemMoved.
 */
package jp.co.aldelio.Aldelio1.wantlist

import jp.co.aldelio.Aldelio1.common.model.WantListItem

interface WantListContract {
    
    interface View {
        fun onItemMoved(item: WantListItem?, to: WantListChildTab)
    }
    
    interface ChildView {
        fun onItemMoved(item: WantListItem?)
        fun onItemRemoved(position: Int)
    }
    
    interface AdapterOutput {
        fun onItemDeleted(position: Int, type: WantListChildTab)
    }
    
}
