/*
 * A labelled checkable entry; as a data class, toggling isCheck changes equals and hashCode.
 */
package jp.co.aldelio.Aldelio1.common.model

data class FilterItem(val text: String, var isCheck : Boolean = false, val type : FilterType)
