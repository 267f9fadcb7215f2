/*
 * Holds app-wide boolean flags in one singleton, and each flag stays false until some caller sets
 * it.
 */
package jp.co.aldelio.Aldelio1.common.model

object TrackingTrend {
    var isNeedTraking = false
    var request = false
    var saleShareList = false
    var shippingAddress = false
    var shippingBought = false
    var shippingConfirm = false
    var detail = false
}
