/*
 * Declares a single callback, showFirstBuyerInfo, that implementers must provide.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

interface PSRequestDetailContract {
    fun showFirstBuyerInfo()
}
