/*
 * Keeps the access and refresh tokens and their expiry times, stores them in AldelioStorage and
 * passes the access token on to Api. saveToken writes all four values and then reloads them, so
 * memory and storage agree. The fields start as empty strings and zeros, so loadToken must run
 * before the expiry checks mean anything.
 */
package jp.co.aldelio.Aldelio1.common.model

import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import timber.log.Timber

class ApiToken(
    ps: AldelioStorage
) {

    var aldelioStorage = ps
    var accessToken = ""
    var refreshToken = ""

    var accessTokenExpired = 0
    var refreshTokenExpired = 0

    fun saveToken(
        accessToken: String,
        refreshToken: String,
        accessTokenExpired: Int,
        refreshTokenExpired: Int
    ) {
        Timber.tag("ApiToken").d("saveToken()")
        aldelioStorage.set("access_token", accessToken)
        aldelioStorage.set("refresh_token", refreshToken)
        aldelioStorage.set("access_token_expired", accessTokenExpired)
        aldelioStorage.set("refresh_token_expired", refreshTokenExpired)
        // Reloading pushes the new access token to Api. If the access token is empty, it is stored
        // but not loaded, and the fields keep their old values.
        loadToken()
    }

    fun loadToken() {
        Timber.tag("ApiToken").d("loadToken()")
        aldelioStorage.getValueString("access_token")?.let {
            // An empty stored token counts as none: the fields are not changed and Api is not
            // updated.
            if (it != "") {
                accessToken = it
                Api.replaceAccessToken(accessToken)
                refreshToken = aldelioStorage.getValueString("refresh_token") ?: ""
                accessTokenExpired = aldelioStorage.getValueInt("access_token_expired")
                refreshTokenExpired = aldelioStorage.getValueInt("refresh_token_expired")
            }
        }
    }

    fun accessTokenShouldRefresh(): Boolean {
        // アクセストークン期限の10分前かどうか
        val now = DateTime.now().dateTime
        // For example, with an expiry of 10000, any now above 9400 asks for a refresh. With an
        // unloaded expiry of 0, any positive now does too.
        return now > (accessTokenExpired - 600)
    }

    fun checkRefreshTokenExpire(): Boolean {
        // リフレッシュトークン期限切れか
        val refreshTokenExpire = if(accessToken != "") refreshTokenExpired else 0
        val now = DateTime.now().dateTime
        return now > refreshTokenExpire
    }

    fun isLogin() : Boolean {
        // Reads storage rather than the accessToken field, so it reflects saved tokens even before
        // loadToken has run.
        return !(this.aldelioStorage.getValueString("access_token") == "" || this.aldelioStorage.getValueString(
            "access_token") == null)
    }
}
