/*
 * Adding or reordering constants changes the view type numbers adapters use.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * Row kinds of the confirmation list; the ordinal is used as the recycler view type.
 */
enum class ConfirmationViewType {
    VERTICAL_ITEM,
    HORIZONTAL_ITEM,
    HEADER
}
