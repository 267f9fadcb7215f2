package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * One row of the confirmation list; headers carry a null detail.
 */
data class ConfirmationItem(
    val title: String,
    val detail: String?,
    val type: ConfirmationViewType
)
