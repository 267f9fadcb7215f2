/*
 * Only placeholder is mutable, so a row keeps its label, layout kind and edited field while its
 * text changes.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * One row of the ship info form: its label, the text it shows, how it is drawn and which field of
 * ShipInfo it edits (null for headers).
 */
class InfoForm(
    title: String,
    value: String?,
    info: InfoViewType,
    type: ShipInfoType?
) {
    val label: String = title
    var placeholder: String? = value
    val viewType: InfoViewType = info
    val valueType: ShipInfoType? = type
}
