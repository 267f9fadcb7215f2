/*
 * Builds the v1 notify version request: load adds app_version and fcm_token to the base parameters
 * from Request, each as an empty string when it is null.
 */
package jp.co.aldelio.Aldelio1.common.request

class v1UserNotifyVersion(token:String, version:String):Request() {

    var appVersion:String? = ""
    var fcmToken:String? = ""

    init {
        apiUrl = "/v1/user/notify_version"
        this.appVersion = version
        this.fcmToken = token
    }

    override fun load(): Map<String, Any?> {
        val loadArr = super.load() as MutableMap<String, Any>

        loadArr["app_version"] = this.appVersion ?: ""
        // platform is always sent as the fixed string "2", whatever the constructor received.
        loadArr["platform"] = "2"
        loadArr["fcm_token"] = this.fcmToken ?: ""

        return loadArr
    }
}
