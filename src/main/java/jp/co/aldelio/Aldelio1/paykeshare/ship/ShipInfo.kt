/*
 * Mutable holder for one listing, with every value kept as a string. It is Serializable so it can
 * be put into a Bundle or Intent. getValue and set map each ShipInfoType to its field, so form
 * code can read and write rows by type instead of by property. hasNull walks every type to tell
 * whether the form is complete.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

import java.io.Serializable

/**
 * The listing being prepared in the ship flow, passed on to the confirmation and complete screens.
 */
class ShipInfo : Serializable {
    /**
     * This field has no ShipInfoType, so hasNull ignores it and getValue and set cannot reach it.
     */
    var shareItemListId: String? = null
    var title: String? = null
    var description: String? = null
    var price: String? = null
    var shippingCost: String? = null
    var maxNum: String? = null
    var minNum: String? = null
    var deadline: String? = null
    var method: String? = null
    var area: String? = null
    var deliveryDate: String? = null

    /**
     * True while any field of the form is still unset.
     */
    fun hasNull(): Boolean =
        ShipInfoType.values().any { getValue(it) == null }

    /**
     * The when is exhaustive over the enum, so adding a constant will not compile until it gets a
     * branch here and in set. An empty string counts as filled, since hasNull only tests for null.
     */
    fun getValue(type: ShipInfoType): String? =
        when (type) {
            ShipInfoType.TITLE -> title
            ShipInfoType.DESCRIPTION -> description
            ShipInfoType.PRICE -> price
            ShipInfoType.SHIPPING_COST -> shippingCost
            ShipInfoType.MAX_NUM -> maxNum
            ShipInfoType.MIN_NUM -> minNum
            ShipInfoType.DEADLINE -> deadline
            ShipInfoType.METHOD -> method
            ShipInfoType.AREA -> area
            ShipInfoType.DELIVERY_DATE -> deliveryDate
        }

    /**
     * A null type changes nothing.
     */
    fun set(type: ShipInfoType?, value: String?) {
        // The type is nullable here, unlike in getValue, so the null branch is needed for the when
        // to be exhaustive.
        when (type) {
            ShipInfoType.TITLE -> title = value
            ShipInfoType.DESCRIPTION -> description = value
            ShipInfoType.PRICE -> price = value
            ShipInfoType.SHIPPING_COST -> shippingCost = value
            ShipInfoType.MAX_NUM -> maxNum = value
            ShipInfoType.MIN_NUM -> minNum = value
            ShipInfoType.DEADLINE -> deadline = value
            ShipInfoType.METHOD -> method = value
            ShipInfoType.AREA -> area = value
            ShipInfoType.DELIVERY_DATE -> deliveryDate = value
            null -> {
            }
        }
    }
}
