/*
 * Reordering the constants changes the view type numbers adapters see.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * Row kinds of the ship info form; the ordinal is used as the recycler view type.
 */
enum class InfoViewType {
    LABEL_AND_INPUT,
    HEADER,
    PICKER,
    DATE
}
