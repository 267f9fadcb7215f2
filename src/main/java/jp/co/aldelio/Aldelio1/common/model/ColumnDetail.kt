/*
 * Serializable detail record for one column, holding its text, author data and like state. Gson
 * maps snake_case keys through @SerializedName. Here likeCount is a Long and trid a String, while
 * Column types them the other way round. Java serialization also needs every value stored in the
 * image map to be serializable.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.io.Serializable

class ColumnDetail : Serializable {

    var id: Long? = null
    var title: String? = null
    var text: String? = null
    var date: String? = null
    var author: String? = null

    @SerializedName("date_unix")
    var dateUnix: Long? = null

    var prev: Long? = null
    var ad: Long? = null
    var image: HashMap<String, Any>? = null
    var url: String? = null
    var width: Long? = null
    var height: Long? = null

    @SerializedName("like_count")
    var likeCount: Long? = null

    @SerializedName("like_sw")
    var likeSw: Long? = null

    @SerializedName("ja_title")
    var jaTitle: String? = null

    @SerializedName("author_id")
    var authorId: String? = null

    @SerializedName("author_image_url")
    var authorImageUrl: String? = null

    var trid: String? = null

    /**
     * Unlike the version in Column, a missing key throws JSONException, and getLong turns the
     * numeric string "640" into 640.
     */
    fun setImageData(image: JSONObject) {
        this.url = image.getString("url")
        this.width = image.getLong("width")
        this.height = image.getLong("height")
    }
}
