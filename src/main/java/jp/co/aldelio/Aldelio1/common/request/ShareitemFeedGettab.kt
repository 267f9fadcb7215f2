/*
 * Request for the share market tab list; only its path is set here.
 */
package jp.co.aldelio.Aldelio1.common.request

/**
 * The share market's category tabs. Sends only the base fields from Request: auth, user_id and
 * lang.
 */
class ShareitemFeedGettab : Request() {

    init {
        apiUrl = "/v2/customer/shareitem/feed/gettab"
    }
}
