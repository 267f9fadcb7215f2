/*
 * Drives the app's push and event-logging code inside Robolectric, then checks what reaches the
 * notification manager, StubServer's kept routes and the Firebase and Facebook event lists. Each
 * push goes straight into MyFirebaseMessagingService.onMessageReceived. The tests then read the
 * posted notification, fire its content intent and see which screen AppHost settles on. Receipt
 * reporting, topic changes and event names are checked one call at a time, with no screen
 * involved. Every test starts from @Before, which resets the server and empties the shared event
 * lists, and builds its AppHost lazily on first use.
 */
package jp.co.aldelio.Aldelio1

import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.res.Resources
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import jp.co.aldelio.Aldelio1.coupon.CouponListFragment
import jp.co.aldelio.Aldelio1.eventlogger.EventLogger
import jp.co.aldelio.Aldelio1.home.ranking.RankingFragment
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.plugin.fcm.MyFirebaseMessagingService
import jp.co.aldelio.Aldelio1.plugin.fcm.MyGoogleAnalytics
import jp.co.aldelio.Aldelio1.plugin.fcm.MyNotificationAnalytics
import jp.co.aldelio.Aldelio1.plugin.fcm.PushNotification
import jp.co.aldelio.Aldelio1.profile.notif.NotifFragment
import jp.co.aldelio.start.AppHost
import jp.co.aldelio.stub.PushRoutes
import jp.co.aldelio.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push notifications and event logging, to the Firebase, analytics and queue stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host by lazy { AppHost() }
    /**
     * Robolectric's shadow of the notification manager keeps every posted notification by id, so
     * the tests can read each one and fire its intent.
     */
    private val notifications by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }
    private val firebaseEvents = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events

    @Before
    fun server() {
        // StubServer.start and then reset run before every test, and both event lists are emptied,
        // so reads by index 0 or last() only see what the current test caused.
        StubServer.start()
        StubServer.reset()
        firebaseEvents.clear()
        AppEventsLogger.events.clear()
    }

    /** A push as Firebase hands it to the app's messaging service. */
    private fun push(vararg data: Pair<String, String>) {
        // A fresh service per push: create() runs its onCreate, and the message is then handed in
        // directly rather than delivered by Firebase.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage("sender", mapOf(*data)))
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsUrl() {
        host.mainWith()
        // mainWith has started the app, and startup must have stored this device's token on member
        // 100001 on the server.
        assertEquals(FirebaseInstanceId.getInstance().token, StubServer.members.getValue("100001").getString("fcm_token"))
        // pushHistoryId 42 becomes the notification id, as getNotification(42) below shows; tid is
        // carried into the analytics hit.
        push("title" to "Spring sale", "body" to "Coupons for you", "customUrl" to "aldelio://aldelio.mobile/coupons",
            "pushHistoryId" to "42", "tid" to "UA-1-1")
        // The channel's id is the package name, and the notification is posted on that channel.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(app.packageName)
        assertEquals("Aldelio", channel.name)
        val notification = notifications.getNotification(42)
        assertEquals(app.packageName, notification.channelId)
        assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Coupons for you", notification.extras.getString(Notification.EXTRA_TEXT))
        // Receipt also sends one analytics hit: category Push_Notification_Received, action set to
        // the body, tid taken from the push, label android.
        val hit = PushRoutes.kept("analytics_hits").getJSONObject(0)
        assertEquals(listOf("Push_Notification_Received", "Coupons for you", "UA-1-1", "android"),
            listOf("ec", "ea", "tid", "el").map { hit.getString(it) })

        // Firing the content intent acts as a tap: the coupons customUrl must land on MainActivity
        // showing CouponListFragment, with wasTapped set to "true" on the intent.
        notification.contentIntent.send()
        host.settle()
        assertTrue(host.current is MainActivity && host.visible(CouponListFragment::class.java))
        assertEquals("true", host.current.intent.getStringExtra("wasTapped"))
    }

    @Test
    fun eachNotificationKeepsItsOwnUrlAndThoseWithoutHistoryIdReplaceEachOther() {
        host.mainWith()
        // A push with a history id uses it as its notification id, so A and B stay apart. C and D
        // have none and both post under id 0, so D replaces C and the sorted titles are A, B, D.
        push("title" to "A", "body" to "a", "customUrl" to "aldelio://aldelio.mobile/coupons", "pushHistoryId" to "1")
        push("title" to "B", "body" to "b", "customUrl" to "aldelio://aldelio.mobile/notification", "pushHistoryId" to "2")
        push("title" to "C", "body" to "c")
        push("title" to "D", "body" to "d")
        assertEquals(listOf("A", "B", "D"), notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.sorted())
        // Id 2 is B, whose notification URL opens NotifFragment, so each notification keeps its
        // own URL.
        notifications.getNotification(2).contentIntent.send()
        host.settle()
        assertTrue(host.visible(NotifFragment::class.java))
        // Id 0 now holds D, and its tap passes D's body in the intent extras.
        notifications.getNotification(0).contentIntent.send()
        host.settle()
        assertEquals("d", host.current.intent.getStringExtra("body"))
    }

    @Test
    fun receiptGoesToTheQueueWithItsKeyAndHistoryIdOnly() {
        // the queue's address is a setting of the build (ALDELIO_QUEUE_URI); this one names the stand-in's queue
        val queue = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getIdentifier(name: String, type: String, pkg: String) =
                    if (name == "ALDELIO_QUEUE_URI") Int.MAX_VALUE else super.getIdentifier(name, type, pkg)
                override fun getString(id: Int) = if (id == Int.MAX_VALUE) BuildConfig.API_URL + ":" + BuildConfig.API_PORT + "/queue" else super.getString(id)
            }
        }
        // register needs a token, a pushHistoryId and the queue address. The two half-filled calls
        // and the call with the bare application context all leave queue_messages empty.
        MyNotificationAnalytics().register(queue, mapOf("token" to "sig=q1"))
        MyNotificationAnalytics().register(queue, mapOf("pushHistoryId" to "42"))
        MyNotificationAnalytics().register(app, mapOf("token" to "sig=q1", "pushHistoryId" to "42"))
        assertEquals(0, PushRoutes.kept("queue_messages").length())
        // With both keys and the queue, one message goes out. It carries the device token, history
        // id 42 and application_state 0, and the token string sig=q1 is split into a key object
        // whose sig is q1.
        MyNotificationAnalytics().register(queue, mapOf("token" to "sig=q1", "pushHistoryId" to "42"))
        val message = PushRoutes.kept("queue_messages").getJSONObject(0)
        assertEquals(listOf(FirebaseInstanceId.getInstance().token, "42", "0", "q1"),
            listOf("fcm_token", "notification_history_id", "application_state").map { message.getString(it) } + message.getJSONObject("key").getString("sig"))
    }

    @Test
    fun topicsAreSubscribedAndDropped() {
        // FirebaseMessaging's instance persists between tests, so its topics are cleared first.
        FirebaseMessaging.getInstance().topics.clear()
        var done = false
        // Only this call has a completion callback, and settle waits until it has run. news is
        // added then removed, leaving just lang_1.
        PushNotification.setTopic("lang_1") { done = true }
        PushNotification.setTopic("news")
        PushNotification.delTopic("news")
        settle { done }
        assertEquals(setOf("lang_1"), FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun screensLogTheirEventsToFirebaseAndFacebook() {
        host.mainWith()
        // Opening the ranking tab logs its screen name; startup and ホーム were logged as the app
        // came up.
        host.click(R.id.bottom_ranking)
        assertTrue(host.visible(RankingFragment::class.java))
        // Both sinks must hold the same names, and the failure message lists everything that was
        // logged. The latest ranking event must carry type VIEW.
        for (events in listOf(firebaseEvents, AppEventsLogger.events)) {
            val names = events.map { it.first }
            assertTrue(names.toString(), names.containsAll(listOf("startup", "ホーム", "人気ランキング画面")))
            assertEquals("VIEW", events.last { it.first == "人気ランキング画面" }.second!!.getString("type"))
        }
    }

    @Test
    fun eventNamesLoseTheirSpacesAndEmptyHitsStillGo() {
        // Spaces in an event name become underscores, so "push opened from list" becomes
        // push_opened_from_list. The params, Japanese included, arrive unchanged in both Firebase
        // and Facebook.
        EventLogger(app).log("push opened from list", mapOf("type" to "タップ", "id" to "7"))
        for ((name, params) in listOf(firebaseEvents.last(), AppEventsLogger.events.last())) {
            assertEquals("push_opened_from_list", name)
            assertEquals(listOf("タップ", "7"), listOf(params!!.getString("type"), params.getString("id")))
        }
        // An empty parameter map still sends a hit, with v 1, cid 555, t event, ev 100 and empty
        // tid and ea.
        MyGoogleAnalytics().ga(mapOf())
        val hit = PushRoutes.kept("analytics_hits").getJSONObject(0)
        assertEquals(listOf("1", "", "555", "event", "", "100"), listOf("v", "tid", "cid", "t", "ea", "ev").map { hit.getString(it) })
    }
}
