/*
 * Mutable holder for one column entry, with nullable fields so absent data stays null.
 * @SerializedName lets Gson map the JSON keys like_count and date_unix onto the camel-case fields,
 * while other fields must match their keys exactly. setImageData fills url, width and height from
 * an image JSON object and leaves the image map untouched.
 */
package jp.co.aldelio.Aldelio1.common.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class Column {

    @SerializedName("like_count")
    var likeCount: String? = null

    @SerializedName("date_unix")
    var dateUnix: Long? = null

    var date: String? = null
    var title: String? = null
    var author: String? = null
    var id: Long? = null
    var trid: Long? = null
    var ad: Int? = null
    var image: HashMap<String, Any>? = null
    var url: String? = null
    var width: Long? = null
    var height: Long? = null

    // Values of an unexpected type leave the field null
    fun setImageData(image: JSONObject) {
        this.url = image["url"] as? String
        // Casting to Number and then toLong truncates fractions, so a width of 640.9 becomes 640.
        this.width = (image["width"] as? Number)?.toLong()
        this.height = (image["height"] as? Number)?.toLong()
    }
}
