/*
 * Holds one message record with its sender, creation time and id as nullable strings, and is
 * Serializable.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Contact(
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("sender")
    var sender: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("id")
    var id: String? = null

) : Serializable
