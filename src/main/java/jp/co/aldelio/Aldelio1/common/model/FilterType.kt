/*
 * The two kinds of FilterItem: ordering choices and filtering choices.
 */
package jp.co.aldelio.Aldelio1.common.model

enum class FilterType {
    ORDER,
    FILTER
}
