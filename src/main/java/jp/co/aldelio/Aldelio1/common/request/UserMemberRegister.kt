/*
 * Builds the member registration request from the constructor's four values. lang is stored on the
 * property inherited from Request, and the other three values are stored on this class.
 */
package jp.co.aldelio.Aldelio1.common.request

class UserMemberRegister(firstAuth:String, lang:String, platform:String, adid:String):Request() {

    var firstAuth:String? = null
    var platform:String? = null
    var adid:String? = null

    init {
        apiUrl = "/v2/customer/user/member_register"
        this.firstAuth = firstAuth
        this.lang = lang
        this.platform = platform
        this.adid = adid
    }

    override fun load(): Map<String, Any?> {
        // A fresh map is used instead of super.load(), so none of the base parameters are sent.
        // Null values become empty strings, and lang falls back to "1".
        val loadArr = mutableMapOf<String, Any?>()

        loadArr["first_auth"] = this.firstAuth ?: ""
        loadArr["lang"] = lang ?: "1"
        loadArr["platform"] = this.platform ?: ""
        loadArr["adid"] = this.adid ?: ""

        return loadArr
    }
}
