/*
 * Holds one ranked column entry as Gson builds it from JSON, with nested image and category
 * records. SerializedName maps snake_case keys to camelCase fields. Every field is nullable except
 * a category's slug.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ColumnRankingFitForYou(
    val id: Int?,
    val trid: Int?,
    val date: String?,

    @SerializedName("date_unix")
    val dateUnix: Int?,

    @SerializedName("new_flag")
    val newFlag: Boolean?,

    val title: String?,
    val image: ColumnRankingFitForYouImage?,
    val author: String?,
    val categories: List<ColumnRankingFitForYouCategory>?,
    val ad: Int?,

    @SerializedName("like_count")
    val likeCount: String?,

    val weeks2: Int?,
    val count: String?
): Serializable {

    /**
     * Serializable, so a parent whose image is non-null can be serialized.
     */
    data class ColumnRankingFitForYouImage(
        val url: String?,
        val width: Int?,
        val height: Int?
    ): Serializable {}

    /**
     * Serializable for the same reason as the image, because the parent's categories list is
     * serialized along with its elements.
     */
    data class ColumnRankingFitForYouCategory(
        val name: String?,
        val slug: String
    ): Serializable {}

}
