/*
 * Tests the shared request and token layer under Robolectric. It sends member registration through
 * Api to StubServer, checks ApiToken expiry rules over AldelioStorage, checks Translates lookups
 * and their fallback, and checks the parameter maps that request objects build. Each test starts
 * with a started and reset StubServer, so members registered by one test never reach another.
 */
package jp.co.aldelio.Aldelio1

import org.robolectric.RuntimeEnvironment
import jp.co.aldelio.Aldelio1.common.api.Api
import jp.co.aldelio.Aldelio1.common.model.ApiToken
import jp.co.aldelio.Aldelio1.common.request.ShareitemFeedSearch
import jp.co.aldelio.Aldelio1.common.request.UserMemberRegister
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.common.utils.Translates
import jp.co.aldelio.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * Turns Api's callback into a blocking call: settle waits until the callback has stored a
     * reply, and only then is the !! reached.
     */
    private fun reply(request: UserMemberRegister): JSONObject {
        var reply: JSONObject? = null
        Api.request(request) { reply = it }
        settle { reply != null }
        return reply!!
    }

    @Test
    fun memberRegistrationCreatesTheMemberOnTheServer() {
        // The first argument is Api.sha256 of a fixed string in lower case, which the server
        // accepts. The member record is then found by the user_id that the reply returns.
        val reply = reply(UserMemberRegister(Api.sha256("12345").toLowerCase(), "3", "1", "ad-1"))
        val member = StubServer.members.getValue(reply.getString("user_id"))
        assertEquals("3", member.getString("lang"))
        assertEquals("ad-1", member.getString("adid"))
    }

    @Test
    fun refusedRegistrationComesBackAsAnError() {
        // A first argument that the server rejects comes back as a normal reply with error set to
        // true and no user_id. The call does not throw.
        val reply = reply(UserMemberRegister("wrong", "3", "1", ""))
        assertTrue(reply.getBoolean("error"))
        assertFalse(reply.has("user_id"))
    }

    @Test
    fun accessTokenRefreshIsDueTenMinutesBeforeExpiry() {
        val token = ApiToken(AldelioStorage(context))
        // Epoch seconds as Int, the unit saveToken takes for both expiry times.
        val now = (System.currentTimeMillis() / 1000).toInt()
        // With the access token expiring 300 s from now, a refresh is due. With 1200 s left, it is
        // not. The boundary therefore lies between the two, consistent with a ten-minute (600 s)
        // window.
        token.saveToken("access", "refresh", now + 300, now + 3600)
        assertTrue(token.accessTokenShouldRefresh())
        token.saveToken("access", "refresh", now + 1200, now + 3600)
        assertFalse(token.accessTokenShouldRefresh())
        // saveToken also updates Api.accessToken, which is what requests read.
        assertEquals("access", Api.accessToken)
    }

    @Test
    fun refreshTokenIsExpiredWhenPastOrWithoutAccessToken() {
        val storage = AldelioStorage(context)
        val now = (System.currentTimeMillis() / 1000).toInt()
        val loggedOut = ApiToken(storage)
        // Storage with no tokens at all counts as expired and logged out.
        assertTrue(loggedOut.checkRefreshTokenExpire())
        assertFalse(loggedOut.isLogin())
        loggedOut.saveToken("access", "refresh", now, now + 3600)
        assertFalse(loggedOut.checkRefreshTokenExpire())
        // A fresh ApiToken on the same storage sees the login, so the state lives in storage and
        // not in the instance.
        assertTrue(ApiToken(storage).isLogin())
        // A refresh expiry one second in the past counts as expired even though an access token is
        // stored.
        loggedOut.saveToken("access", "refresh", now, now - 1)
        assertTrue(loggedOut.checkRefreshTokenExpire())
    }

    @Test
    fun translatesFallsBackToTheKeyAndFillsArguments() {
        val translates = Translates(context)
        // "none" loads no table, so print returns the key itself.
        translates.load("none")
        assertFalse(translates.isLoaded())
        assertEquals("some_key", translates.print("some_key"))
        translates.load("1")
        assertTrue(translates.isLoaded())
        // Even with a table loaded, an unknown key falls back to the key.
        assertEquals("missing_key", translates.print("missing_key"))
        assertEquals("Ann and 3 others liked an article",
            translates.printArgs("timeline_action_article_liked_with_others", "Ann", "3"))
    }

    @Test
    fun requestParametersCarryTheBaseKeysAndTheSearch() {
        // Sets the user whose auth value every later request map carries. StubServer.authOf gives
        // the matching expected value.
        Api.replaceUserIdAuth("100001")
        val search = ShareitemFeedSearch(0, "", 0, 0, 0)
        search.categoryId = 5
        search.searchText = "bag"
        search.offset = 40
        val params = search.load()
        assertEquals(StubServer.authOf("100001"), params["auth"])
        assertEquals("5", params["category_id"])
        assertEquals("bag", params["q"])
        assertEquals("40", params["offset"])
        // A categoryId left at 0 is sent as "all".
        assertEquals("all", ShareitemFeedSearch(0, "", 0, 0, 0).load()["category_id"])
        // Registration is built without the auth key because no user exists yet.
        assertFalse(UserMemberRegister("a", "2", "1", "").load().containsKey("auth"))
    }
}
