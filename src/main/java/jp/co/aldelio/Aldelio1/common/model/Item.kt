/*
 * An open base class carrying a mutable, initially empty list of StoreInfo entries.
 */
package jp.co.aldelio.Aldelio1.common.model

open class Item {
    var storeInfoList: MutableList<StoreInfo> = mutableListOf()
}
