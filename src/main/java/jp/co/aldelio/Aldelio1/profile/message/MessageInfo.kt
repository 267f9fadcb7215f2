/*
 * Holds one message's text and date, plus the pos flag that picks its display side.
 */
package jp.co.aldelio.Aldelio1.profile.message

data class MessageInfo(
    val pos: Boolean,
    val message: String,
    val date: String
)
