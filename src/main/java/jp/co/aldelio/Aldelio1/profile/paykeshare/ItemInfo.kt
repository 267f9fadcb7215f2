package jp.co.aldelio.Aldelio1.profile.paykeshare

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Bean for purchased and sold
 */
data class ItemInfo(
    val image: String?,
    val title: String?,
    val status: DealStatus?,
    @SerializedName("request_count") val requestCount: Int?,
    @SerializedName("sales_state") val salesState: Int?,
    val value: String? = null,
    val id: String? = null
) : Serializable
