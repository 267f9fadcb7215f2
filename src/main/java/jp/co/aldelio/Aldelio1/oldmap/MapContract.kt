/*
 * Declares the callbacks a map view must answer. These cover check-all toggles, per-item check
 * toggles tagged with a MapListType, setting a marker and adding an item.
 */
package jp.co.aldelio.Aldelio1.oldmap

import jp.co.aldelio.Aldelio1.common.model.Item

interface MapContract {
    interface View {
        fun onCheckButtonClick(allChecked: Boolean)
        fun onItemCheckButtonClick(
            position: Int,
            isChecked: Boolean,
            type: MapListType
        )

        fun setMarker(item: Item?)
        fun onItemAdded(item: Item)
    }
}
