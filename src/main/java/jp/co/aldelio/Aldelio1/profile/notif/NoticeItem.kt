/*
 * Holds one notification read from JSON. The SerializedName annotations map snake_case keys to
 * camel-case fields. Every field is nullable, and opened starts as false.
 */
package jp.co.aldelio.Aldelio1.profile.notif

import com.google.gson.annotations.SerializedName

class NoticeItem {
    @SerializedName("id")
    var id: String? = null
    var title: String? = null
    var message: String? = null
    var author: String? = null
    var target: Any? = null
    var type: Int? = null
    @SerializedName("updated_at")
    var updatedAt: Long? = null
    @SerializedName("message_id")
    var messageId: String? = null
    @SerializedName("custom_url")
    var customUrl: String? = null
    var opened: Boolean? = false
}
