/*
 * Builds the backend and column-site URLs the app calls, and sends HTTP requests through Fuel,
 * turning every reply into a JSONObject. Session state (user id, derived auth, access tokens,
 * language) sits in mutable fields of this singleton and is read each time a URL is built, so
 * replaceUserIdAuth and replaceLang must run before the URLs are wanted. request and requestPost
 * take a Request whose url and load() parameters drive either a GET with query parameters or a
 * POST with a JSON body. Both always hand back a JSON object tagged with an error flag. The nested
 * query data classes copy the current auth, user id and access token as defaults when they are
 * created.
 */
package jp.co.aldelio.Aldelio1.common.api

import com.crashlytics.android.Crashlytics
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import io.sentry.Sentry
import io.sentry.event.User
import jp.co.aldelio.Aldelio1.BuildConfig
import jp.co.aldelio.Aldelio1.common.extension.responseJson
import jp.co.aldelio.Aldelio1.common.model.Const
import jp.co.aldelio.Aldelio1.common.request.Request
import org.json.JSONObject
import java.net.URLEncoder
import java.security.MessageDigest

object Api {
    /**
     * Base URL, column URL and port come from BuildConfig, so they are fixed per build variant;
     * the private setters keep outside code from reassigning them, and nothing in this object
     * reassigns them either.
     */
    var apiUrl = BuildConfig.API_URL
        private set
    var apiColumnUrl = BuildConfig.API_COLUMN_URL
        private set
    var apiPort = BuildConfig.API_PORT
        private set
    /**
     * auth is kept in step with userId only through replaceUserIdAuth; assigning either public
     * field directly skips the hash and the crash-reporting updates.
     */
    var auth = ""
    var userId = ""
    var accessToken = ""
    var facebookToken = ""
    /**
     * Read through getLocalLang for every lang= query parameter and used as the key into
     * Const.columnLang for the column-site URLs.
     */
    var lang = ""
    /**
     * Private and set once in init; only getProductDetailUrl sends it, as the app_version
     * parameter.
     */
    private var appVersion = ""

    init {
        appVersion = "4.0.5"
    }

    /**
     * Returns 64 upper-case hex characters, two for each of the 32 digest bytes.
     */
    fun sha256(input: String): String {
        return hashString("SHA-256", input)
    }

    // Digest of the UTF-8 bytes, hex-encoded in upper case
    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789ABCDEF"
        // A new MessageDigest is taken on each call, so concurrent callers share no digest state.
        val bytes = MessageDigest
                .getInstance(type)
                .digest(input.toByteArray())
        // Sized to exactly two characters per byte, so the builder never has to grow.
        val result = StringBuilder(bytes.size * 2)
        bytes.forEach {
            // Bytes are signed, so toInt sign-extends negatives; the 0x0f masks keep each index in
            // 0..15. Example: byte 0xAB is -85, and -85 shr 4 is -6, and -6 and 0x0f is 10, giving
            // 'A'; -85 and 0x0f is 11, giving 'B'.
            val i = it.toInt()
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }
        return result.toString()
    }

    fun replaceLang(langChange: String) {
        lang = langChange
    }

    fun getLocalLang(): String {
        return lang
    }

    /**
     * Sets the user id, recomputes auth from it and tags later crash and error reports with the
     * same id, so all identity state changes in one call.
     */
    fun replaceUserIdAuth(user: String) {
        userId = user
        // The auth token is the lower-case SHA-256 of the user id plus a fixed suffix
        auth = sha256("$userId" + "12345").toLowerCase()
        Crashlytics.setUserIdentifier(userId)
        // The Sentry user carries only the id; the other three constructor arguments are empty
        // strings.
        Sentry.getContext().user = User(userId, "", "", "")
    }

    fun replaceAccessToken(token: String) {
        accessToken = token
    }

    fun replaceFaceBookToken(token: String) {
        facebookToken = token
    }

    fun getAuthDataUrl(): String {
        // Carries no auth or user query parameters. getInformationStatus targets the same path
        // with auth, user_id and access_token added.
        return "$apiUrl:$apiPort/v2/customer/payker/status"
    }

    fun getLogItem(userHistoryItemId: String, count: Int) : String {
        // count is written as its decimal Int text, and userHistoryItemId is inserted as given.
        return "$apiUrl:$apiPort/v2/customer/shareitem/log/item?auth=$auth&user_id=$userId&lang=${getLocalLang()}&user_history_item_id=$userHistoryItemId&count=$count"
    }

    /**
     * Reports failure as null rather than as an error-tagged object, so callers of this method
     * must null-check instead of reading an "error" key.
     */
    fun getAuthData(completion: (response: JSONObject?) -> Unit) {
        getAuthDataUrl().httpGet().responseJson { _, _, result ->
            when(result){
                is Result.Success -> {
                    completion(result.value.obj())
                }
                is Result.Failure -> {
                    completion(null)
                }
            }
        }

    }

    /**
     * load() is turned into a list of pairs that Fuel appends to the URL as query parameters. On
     * success the server's JSON gets "error" set to false, which overwrites any "error" key the
     * server itself sent. On failure a fresh object holds "error" true and the Fuel error's
     * toString under "error_message". Either way completion receives a non-null object, so callers
     * read "error" first.
     */
    fun request(obj: Request, completion: (response: JSONObject) -> Unit) {
        obj.url.httpGet(obj.load().toList()).responseJson { _, _, result ->
            when(result){
                is Result.Success -> {
                    val json = result.value.obj()
                    json.put("error", false)
                    completion(json)
                }
                is Result.Failure -> {
                    val err = result.error.toString()
                    val json = JSONObject()
                    json.put("error", true)
                    json.put("error_message", err)
                    completion(json)
                }
            }
        }
    }

    fun requestPost(obj: Request, completion: (response: JSONObject) -> Unit) {
        val url = obj.url
        val dataPost = obj.load()
        // The load() entries are copied into a HashMap<String, Any?> so that JSONObject's Map
        // constructor can build the body. Unlike request, the parameters go in the body as JSON
        // text, not in the URL.
        val sendParams = HashMap<String, Any?>()
        dataPost.forEach { key, value ->
            sendParams[key] = value
        }
        url.httpPost().body(JSONObject(sendParams).toString()).responseJson { _, _, result ->
            when(result){
                is Result.Success -> {
                    val json = result.value.obj()
                    json.put("error", false)
                    completion(json)
                }
                is Result.Failure -> {
                    val err = result.error.toString()
                    val json = JSONObject()
                    json.put("error", true)
                    json.put("error_message", err)
                    completion(json)
                }
            }
        }
    }

    /**
     * The column site is reached without the API port. The language goes through Const.columnLang,
     * and a language with no entry there gives a null lookup that the string template writes as
     * "null".
     */
    fun columnUrl(columnId: String): String {
        return "$apiColumnUrl/wp-admin/admin-ajax.php?action=page" +
                "&lang=${Const.columnLang[getLocalLang()]}&id=$columnId&user_id=$userId"
    }

    fun getLikeListUrl(): String {
        // URLs built with a query string carry auth, user_id and usually lang themselves. The
        // bare-path URLs below carry no credentials, so whoever sends them must put those values
        // in the Request parameters.
        return "$apiUrl:$apiPort/v2/customer/item/like_list?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getHaveListUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/have_list?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getLikeUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/like"
    }

    fun getAldelioShareLikeUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/like"
    }

    fun getHaveUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/have"
    }

    fun getReviewUrl(itemId: String): String {
        // itemId goes in unencoded; item_review_id and review_count are fixed at 0 and 100
        // whatever the caller wants.
        return "$apiUrl:$apiPort/v2/customer/item/reviews?item_id=$itemId&lang=" + getLocalLang() + "&item_review_id=0&review_count=100&user_id=$userId&auth=$auth"
    }

    fun getRankingUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/ranking_all?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getItemRandom(): String {
        return "$apiUrl:$apiPort/v2/customer/item/randomitem?auth=$auth&user_id=$userId"
    }

    /**
     * last_time is added only when positive: 0 gives a URL without it, while 1500 appends
     * "&last_time=1500".
     */
    fun getTimelineUrl(last_time: Long): String {
        var timelineUrl = "$apiUrl:$apiPort/v2/customer/timeline?enablePaykeshare=0&lang=" + getLocalLang() + "&user_id=$userId&auth=$auth"
        if (last_time > 0)
            timelineUrl += "&last_time=$last_time"
        return timelineUrl
    }

    fun getColumnRankingUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/column/ranking?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getColumnFitYouUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/column/fityou?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getLikeCommentUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/like_comment"
    }

    fun getDislikeCommentUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/dislike_comment"
    }

    fun getPostReviewUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/item/post_review"
    }

    fun getSearchTagUrl(query: String): String {
        // Only the search key is URL-encoded with UTF-8, so spaces become '+' and reserved
        // characters are percent-escaped; userId and auth are inserted raw.
        return "$apiUrl:$apiPort/v2/customer/item/search_tag?user_id=$userId&auth=$auth&search_key=" + URLEncoder.encode(query, "UTF-8")
    }

    fun getSearchItemUrl(tagId: String): String {
        // The country parameter is always sent with no value.
        return "$apiUrl:$apiPort/v2/customer/item/item_tag?user_id=$userId&auth=$auth&lang=" + getLocalLang() + "&country=&tag_id=" + tagId
    }

    fun getStoreInfoUrl(productId: String, lat: Double, lng: Double): String {
        // lat and lng are written with Double.toString, so 35.0 appears as "35.0", and very small
        // or very large values appear in exponent form.
        return "$apiUrl:$apiPort/v2/customer/map/jan_and_latlng_nearer?auth=$auth&user_id=$userId&lang=" + getLocalLang() + "&item_id=" + productId + "&lat=" + lat + "&lng=" + lng
    }

    fun getProductDetailUrl(productId: String, actionType: String): String {
        return "$apiUrl:$apiPort/v2/customer/item/detail?auth=$auth&user_id=$userId&action=$actionType&lang=" +
                getLocalLang() + "&item_id=" + productId + "&app_version=" + appVersion
    }

    fun getItemLikeUrl(): String {
        // Builds the same URL as getLikeUrl.
        return "$apiUrl:$apiPort/v2/customer/item/like"
    }

    fun getAllCouponUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/coupon/get_all_coupon?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun getCouponDetail(couponId: String): String {
        return "$apiUrl:$apiPort/v2/customer/coupon/coupon_detail?auth=$auth&user_id=$userId&coupon_event_id=$couponId&lang=" + getLocalLang()
    }

    fun getCouponNearStoreUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/coupon/near_store"
    }

    fun columnDetailLike(tr_id: String, like_sw: String?): String {
        // like_sw is nullable, and a null argument is written into the URL as the text "null".
        return "$apiColumnUrl/wp-admin/admin-ajax.php?action=columnlike&user_id=$userId&tr_id=$tr_id&like_sw=" + like_sw
    }

    fun postQuestion(): String {
        return "$apiUrl:$apiPort/v2/customer/user/question"
    }

    fun columnReviews(tr_id: String?): String {
        // A null tr_id is likewise written as "null".
        return "$apiUrl:$apiPort/v2/customer/column/review?user_id=$userId&auth=$auth&lang=" + getLocalLang() + "&tr_id=" + tr_id
    }

    fun reportReview(): String {
        return "$apiUrl:$apiPort/v2/customer/column/review/post_review_bad"
    }

    fun postReview(): String {
        return "$apiUrl:$apiPort/v2/customer/column/review/post_review"
    }

    fun postRequestPrice(): String {
        return "$apiUrl:$apiPort/v2/customer/item/request_item_price"
    }

    fun postReportPrice(): String {
        return "$apiUrl:$apiPort/v2/customer/item/report_price"
    }

    fun postLottery(): String {
        return "$apiUrl:$apiPort/v2/customer/item/lottery"
    }

    fun postTravelDate(): String {
        return "$apiUrl:$apiPort/v2/customer/user/set_travel_date"
    }

    fun postItemReviewBad(): String {
        return "$apiUrl:$apiPort/v1/item/post_review_bad"
    }

    fun getMaintenanceUrl(): String {
        return "$apiUrl:$apiPort/v2/customer/maintenance"
    }

    fun checkRegisteredFacebook(token: String): String {
        return "$apiUrl:$apiPort/v2/customer/user/is_registered_by_facebook?user_id=$userId&auth=$auth&facebook_token=$token"
    }

    fun facebookLogin(): String {
        return "$apiUrl:$apiPort/v2/customer/user/facebook_login"
    }

    fun facebookRegister(): String {
        return "$apiUrl:$apiPort/v2/customer/user/facebook_register"
    }

    fun changeImageProfile(): String {
        return "$apiUrl:$apiPort/v2/customer/user/set_image_profile"
    }

    fun sendScanData(): String{
        return "$apiUrl:$apiPort/v2/customer/user/camera_status"
    }

    fun getAllContact(): String {
        return "$apiUrl:$apiPort/v2/customer/contacts?auth=$auth&user_id=$userId"
    }

    fun postContact(message: String): String {
        // message is placed into the query string as given, with no encoding step here.
        return "$apiUrl:$apiPort/v2/customer/contacts/send?auth=$auth&user_id=$userId&message=$message"
    }

    fun changeLanguage(): String {
        return "$apiUrl:$apiPort/v1//user/update"
    }

    fun getAroundMeRanking(): String {
        return "$apiUrl:$apiPort/v1/ranking/aroundme"
    }

    fun getNotification(): String {
        return "$apiUrl:$apiPort/v2/customer/notification/list?user_id=$userId&auth=$auth&lang=" + getLocalLang()
    }

    fun readNoticeDetail(): String {
        return "$apiUrl:$apiPort/v2/customer/notification/open"
    }

    fun getUserData(): String {
        // getUserData, getUserEmail and getUserProfile all target get_profile; only getUserData
        // adds lang, and the other two send the same three parameters.
        return "$apiUrl:$apiPort/v2/customer/user/get_profile?auth=$auth&user_id=$userId&lang=" + getLocalLang() + "&access_token=$accessToken"
    }

    fun updateUserData(): String {
        return "$apiUrl:$apiPort/v2/customer/user/update_information"
    }

    fun setProfileImage(): String {
        return "$apiUrl:$apiPort/v2/customer/user/set_image_profile"
    }

    fun getShareProductDetail(shareitemListId: String, action: String): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/detail?auth=$auth&user_id=$userId&shareitemlist_id=$shareitemListId&action=$action&lang=" + getLocalLang()
    }

    fun getShareProductReview(shareitemListId: String): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/detail/messages?auth=$auth&user_id=$userId&shareitemlist_id=$shareitemListId&lang=" + getLocalLang()
    }

    fun getLikedShareProductItem(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/like/get_liked?auth=$auth&user_id=$userId&lang=" + getLocalLang()
    }

    fun postShareProductReview(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/detail/post_message"
    }

    fun updateSalesClose(): String {
        return "$apiUrl:$apiPort/v2/customer/me/shareitemlist/sales_close"
    }

    fun checkHaveBannedItem(): String {
        return "$apiUrl:$apiPort/v2/customer/item/check_have_banned_item"
    }

    fun reSalesList(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/re_sales"
    }

    fun updateSalesCancel(): String {
        return "$apiUrl:$apiPort/v2/customer/me/shareitemlist/sales_cancel"
    }

    // Takes stop_sale true to take a share item list off sale, false to put it on sale again
    val setShareListsStopSaleStatus: String
        get() = "$apiUrl:$apiPort/v2/customer/me/shareitemlist/stop_sale"

    fun getAldelioUrl(path: String): String {
        // Adds any sub-path under /v2/customer/; for example, "item/like" yields the same URL as
        // getLikeUrl. path is not encoded or checked.
        return "$apiUrl:$apiPort/v2/customer/$path"
    }

    fun getOriginalProductDetail(originalId: String): String {
        return "$apiUrl:$apiPort/v2/customer/originalitem/detail?auth=$auth&user_id=$userId&original_item_id=$originalId&lang=" + getLocalLang() + "&access_token=$accessToken"
    }

    fun getUserEmail(): String {
        return "$apiUrl:$apiPort/v2/customer/user/get_profile?auth=$auth&user_id=$userId&access_token=$accessToken"
    }

    fun updateEmail(): String {
        return "$apiUrl:$apiPort/v2/customer/user/update_email"
    }

    fun getServerConfig(): String {
        return "$apiUrl:$apiPort/v2/customer/paykeshare?auth=$auth&user_id=$userId"
    }

    fun getInformationStatus(): String {
        // Same path as getAuthDataUrl, but with auth, user_id and access_token as query
        // parameters.
        return "$apiUrl:$apiPort/v2/customer/payker/status?auth=$auth&user_id=$userId&access_token=${accessToken}"
    }

    fun getPointRate(unit: String): String {
        return "$apiUrl:$apiPort/v2/customer/master/pointrate?auth=$auth&user_id=$userId&unit=$unit"
    }

    fun postPurchasePoint(): String {
        return "$apiUrl:$apiPort/v2/customer/me/exchange/salesproceeds_to_point"
    }

    fun getUserProfile(): String {
        return "$apiUrl:$apiPort/v2/customer/user/get_profile?auth=$auth&user_id=$userId&access_token=${accessToken}"
    }

    fun getArea(): String {
        // area is always sent as 0.
        return "$apiUrl:$apiPort/v2/customer/master/country/area?" + "auth=$auth&user_id=$userId&lang=${getLocalLang()}&area=0"
    }

    fun updateUserAddress(): String {
        return "$apiUrl:$apiPort/v2/customer/user/update_address"
    }

    fun createAsking(): String {
        return "$apiUrl:$apiPort/v2/customer/webtoapp/create_asking"
    }

    fun getCurrentTransactionShareList(): String {
        // getCurrentTransactionShareList and getPastTransactionShareList differ only in the last
        // path segment.
        return "$apiUrl:$apiPort/v2/customer/me/shareitemlist/current_transaction?auth=$auth&user_id=$userId&access_token=$accessToken"
    }

    fun getPastTransactionShareList(): String {
        return "$apiUrl:$apiPort/v2/customer/me/shareitemlist/past_transaction?auth=$auth&user_id=$userId&access_token=$accessToken"
    }

    fun getUserDetail(userProfileID: String): String {
        // profile_user_id names the profile being viewed, while user_id and auth still identify
        // the signed-in user.
        return "$apiUrl:$apiPort/v2/customer/user/profile?auth=$auth&user_id=$userId&profile_user_id=$userProfileID"
    }

    fun getSharedProduct(userProfileID: String): String {
        return "$apiUrl:$apiPort/v2/customer/user/profile/selling?auth=$auth&user_id=$userId&profile_user_id=$userProfileID"
    }

    fun getReviewed(userProfileID: String): String {
        return "$apiUrl:$apiPort/v2/customer/user/profile/reviews?auth=$auth&user_id=$userId&profile_user_id=$userProfileID"
    }

    fun produceDetailReportPriceByImage(): String {
        return "$apiUrl:$apiPort/v2/customer/item/report_price_by_image"
    }

    fun createShareItem(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/create"
    }
    fun checkBannedProduct(): String {
        return "$apiUrl:$apiPort/v2/customer/item/check_banned_list"
    }

    /**
     * The defaults read Api's fields when an instance is created, so a later replaceUserIdAuth or
     * replaceAccessToken does not update objects built earlier. unit has no default and must
     * always be passed, even as null.
     */
    data class CreateShareItemQuery(
        val auth: String = Api.auth,
        val user_id: String = Api.userId,
        val access_token: String = Api.accessToken,
        val title: String = "",
        val concept: String = "",
        val unit: String?
    )

    fun addItem(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/add_item"
    }

    fun deleteItem(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/delete_item"
    }

    fun updateBasicInfo(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/update_basicinfo"
    }

    fun updatePriceAndStock(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/update_price_and_stock"
    }

    fun updateShippingInfo(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/update_shippinginfo"
    }

    fun updateOnSales(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/update_on_sales"
    }

    fun createOriginalItem(): String {
        return "$apiUrl:$apiPort/v2/customer/originalitem/prepare/create"
    }

    fun updateOriginalItem(): String {
        return "$apiUrl:$apiPort/v2/customer/originalitem/prepare/update"
    }

    fun addOriginalItem(): String {
        return "$apiUrl:$apiPort/v2/customer/shareitem/prepare/add_original_item"
    }

    fun addOriginalItemImage(): String {
        return "$apiUrl:$apiPort/v2/customer/originalitem/prepare/addimage"
    }

    /**
     * auth and user_id default to the current session values as they stand at construction, while
     * lang and item_id have no defaults and must be given.
     */
    data class CheckBannedProductQuery(
        val auth: String = Api.auth,
        val user_id: String = Api.userId,
        val lang: String?,
        val item_id: String?
    )

    /**
     * Takes the same session defaults as CreateShareItemQuery; shareitemlist_id and item_id must
     * be passed explicitly, even as null.
     */
    data class AddItemQuery(
        val auth: String = Api.auth,
        val user_id: String = Api.userId,
        val access_token: String = Api.accessToken,
        val shareitemlist_id: String?,
        val item_id: String?
    )

    fun getCategories(): String {
        return "$apiUrl:$apiPort/v2/customer/directorysearch/categories"
    }

    fun getTagItems(): String {
        return "$apiUrl:$apiPort/v2/customer/item/item_tag"
    }

    fun getSearchItems(): String {
        return "$apiUrl:$apiPort/v2/customer/directorysearch/items"
    }

    fun getRecommendKeywords(): String {
        return "$apiUrl:$apiPort/v2/customer/item/recommend_keyword"
    }

    fun searchTag(tagId: String?): String {
        // A null tagId is written as "null" in the tag_id parameter.
        return "$apiUrl:$apiPort/v2/customer/item/search_tag?user_id=$userId&auth=$auth&tag_id=$tagId&lang=" + getLocalLang()
    }

    fun columnList(): String {
        // The column list carries neither user id nor auth; only the mapped language is sent.
        return "$apiColumnUrl/wp-admin/admin-ajax.php?action=list&lang=${Const.columnLang[getLocalLang()]}"
    }

    fun getLocation(lat: Double, lng: Double): String {
        // Coordinates are sent unless both are exactly 0.0, which is treated as no location. (0.0,
        // 0.0) sends only auth and user_id, while (35.6, 0.0) still sends both. The parameter
        // names are used exactly as written.
        return apiUrl + ":" + apiPort + "/v2/customer/user/getlocation?" +
                "auth=" + auth + "&user_id=$userId" + (if (lat == 0.0 && lng == 0.0) "" else "&latitude=$lat&longtitude=$lng")
    }

    fun requestSuggestProductPrice(): String {
        // Builds the same URL as postRequestPrice.
        return "$apiUrl:$apiPort/v2/customer/item/request_item_price"
    }

    fun rankingAdvDisplayTimes(): String {
        // rankingAdvDisplayTimes and rankingAdvClickLog are bare paths with no credentials, so the
        // session values must go in the request parameters.
        return "$apiUrl:$apiPort/v2/customer/item/ranking_adv_display_times"
    }
    fun rankingAdvClickLog(): String {
        return "$apiUrl:$apiPort/v2/customer/item/ranking_adv_click_log"
    }
}
