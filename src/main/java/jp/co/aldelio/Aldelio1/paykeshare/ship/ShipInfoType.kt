/*
 * Declaration order is the order in which hasNull checks the fields. ShipInfo maps each constant
 * to exactly one of its properties.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * The fields of a listing that the ship info form edits, one per input row.
 */
enum class ShipInfoType {
    TITLE,
    DESCRIPTION,
    PRICE,
    SHIPPING_COST,
    MAX_NUM,
    MIN_NUM,
    DEADLINE,
    METHOD,
    AREA,
    DELIVERY_DATE
}
