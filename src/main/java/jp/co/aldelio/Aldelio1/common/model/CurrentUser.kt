/*
 * A single shared mutable holder of user fields, empty strings and zeros until assigned.
 */
package jp.co.aldelio.Aldelio1.common.model

object CurrentUser {
    var userId = ""
    var auth = ""
    var userName = ""
    var email = ""
    var aldelioPoint = 0
    var unread = 0
    var reviewCount = "0"
    var salesProceed = ""
    var imageProfileUrl = ""
}
