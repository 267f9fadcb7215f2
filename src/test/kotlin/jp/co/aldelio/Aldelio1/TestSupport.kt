/*
 * Test helpers that seed the app's storage with a known user and tokens, launch MainActivity
 * through an AppHost and act on its screens. Every UI action ends in settle, which pumps the main
 * looper until a condition holds, so callbacks posted there have run before a test checks
 * anything. savedUser and signedIn only write AldelioStorage, so only what reads storage after
 * them sees their values; mainWith calls savedUser itself before building its intent.
 */
package jp.co.aldelio.Aldelio1

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.Aldelio1.main.MainFragment
import jp.co.aldelio.start.AppHost
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, as the app's network callbacks arrive on it. */
fun settle(seconds: Int = 10, done: () -> Boolean) {
    // The deadline in milliseconds; the default 10 seconds gives now plus 10000.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // Throws IllegalStateException once the deadline passes with done still false; a condition
        // that is already true returns without any idling.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Idling runs the tasks queued on the main looper; the short sleep gives background
        // threads time to post more before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Saves member 100001 of the seed as the app's user, in English, with the questionnaire answered unless told. */
fun savedUser(question: Boolean = true) {
    val storage = AldelioStorage(RuntimeEnvironment.getApplication())
    storage.set("user_id", "100001")
    storage.set("lang", "1")
    if (question) storage.set("question", "1")
}

/** The saved user as signed in, with the seed's access and refresh tokens, valid for two hours. */
fun signedIn() {
    val storage = AldelioStorage(RuntimeEnvironment.getApplication())
    // Expiries are Unix seconds as an Int: a current time of 1,700,000,000 gives 1,700,007,200,
    // two hours ahead.
    val later = (System.currentTimeMillis() / 1000).toInt() + 7200
    storage.set("access_token", "seed-access-100001")
    storage.set("refresh_token", "seed-refresh-100001")
    storage.set("access_token_expired", later)
    storage.set("refresh_token_expired", later)
}

/** Starts MainActivity for the saved user, with a deep link [uri] or a notification's [extra] customUrl. */
fun AppHost.mainWith(uri: String? = null, extra: String? = null): AppHost {
    savedUser()
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    // Without uri the intent carries no data, and without extra it has no customUrl extra.
    uri?.let { intent.data = Uri.parse(it) }
    extra?.let { intent.putExtra("customUrl", it) }
    return launch(MainActivity::class.java, intent)
}

/**
 * The casts throw when the current activity is not a MainActivity or no fragment is tagged
 * MainFragment.
 */
val AppHost.mainFragment: MainFragment
    get() = (current as MainActivity).supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment

/** Clicks the current screen's view [id] and lets the app settle. */
fun AppHost.click(id: Int) {
    // Throws a NullPointerException when the current screen has no view with this id.
    current.findViewById<View>(id).performClick()
    settle()
}

/**
 * True when some visible fragment is of this type or a subclass of it.
 */
fun AppHost.visible(type: Class<*>) = visibleFragments().any { type.isInstance(it) }

/** Taps the view showing [label], as a finger on the text reaches the view that listens. */
fun AppHost.tap(label: String) {
    // Matches the whole text of a shown TextView, taking the first match in the order views gives;
    // throws NoSuchElementException when none matches.
    var view: View = views(current.window.decorView).first { it is TextView && it.isShown && it.text.toString() == label }
    // Climbs to the nearest ancestor with a click listener; if no view up to the root has one, the
    // cast past the root fails.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
    settle()
}
