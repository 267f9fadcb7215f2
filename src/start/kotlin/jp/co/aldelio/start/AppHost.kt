// Runs the app under Robolectric as the device would: starts the stand-in server, launches
// activities, follows the ones the app starts (keeping those for other apps, destroying the ones
// that finish and resuming the one below), answers permission requests, creates the manifest's
// content provider, completes the WebView page loads that Robolectric leaves pending,
// and lets the main looper and the network settle. Used by the start command
// (StartApp) and by the tests.
package jp.co.aldelio.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.github.kittinunf.fuel.core.FuelManager
import com.squareup.picasso.PicassoProvider
import jp.co.aldelio.stub.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ThreadPoolExecutor

class AppHost {
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Intents the app sent to other apps. */
    val external = mutableListOf<Intent>()

    /** The localStorage the bundled page holds, as the page's script returns it. */
    var pageStorage = "{}"

    init {
        StubServer.start()
        // the device creates the providers of the merged manifest at start; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    val current: Activity
        get() = (controllers.lastOrNull { !it.get().isFinishing } ?: controllers.last()).get()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): AppHost {
        controllers += Robolectric.buildActivity(type, intent).setup()
        return settle()
    }

    /** Idles the main looper, completes page loads and starts the activities the app asked for,
     * until no request is under way and nothing is pending for a while. */
    fun settle(seconds: Int = 20): AppHost {
        val end = System.currentTimeMillis() + seconds * 1000
        var quiet = 0
        while (quiet < 30 && System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            val requests = (FuelManager.instance.executorService as? ThreadPoolExecutor)?.activeCount ?: 0
            val busy = !looper.isIdle || requests > 0 || finishPageLoads() || startNext() || resumeFront()
            looper.idle()
            if (busy) quiet = 0 else quiet++
            Thread.sleep(10)
        }
        return this
    }

    private fun startNext(): Boolean {
        val intent = controllers.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity } ?: return false
        val type = intent.component?.className?.let { Class.forName(it) } ?: return external.add(intent)
        // the screen below goes to the background, as on the device
        controllers.lastOrNull { !it.get().isFinishing }?.let { paused += it.pause() }
        controllers += Robolectric.buildActivity(type.asSubclass(Activity::class.java), intent).setup()
        return true
    }

    private val paused = mutableSetOf<ActivityController<out Activity>>()

    /** Destroys the screens that have finished and resumes the one that is back in front. */
    private fun resumeFront(): Boolean {
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.destroy() }
        val front = controllers.lastOrNull { !it.get().isFinishing } ?: return false
        return paused.remove(front).also { if (it) front.resume() }
    }

    /** Answers the app's permission request as the device's dialog does: the screen pauses while
     * it shows, and resumes with [permissions] granted. */
    fun grant(vararg permissions: String): AppHost {
        val front = controllers.last { !it.get().isFinishing }
        front.pause()
        shadowOf(front.get().application).grantPermissions(*permissions)
        front.resume()
        return settle()
    }

    private val answered = mutableSetOf<Any>()

    private fun finishPageLoads(): Boolean {
        var any = false
        for (web in views(current.window.decorView).filterIsInstance<WebView>()) {
            val shadow = shadowOf(web)
            if (shadow.lastLoadedUrl != null && web.tag != shadow.lastLoadedUrl) {
                web.tag = shadow.lastLoadedUrl
                shadow.webViewClient?.onPageFinished(web, shadow.lastLoadedUrl)
                any = true
            }
            val script = shadow.lastEvaluatedJavascriptCallback
            if (script != null && answered.add(script)) {
                script.onReceiveValue(pageStorage)
                any = true
            }
        }
        return any
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun visibleFragments(manager: FragmentManager = (current as FragmentActivity).supportFragmentManager): List<Fragment> =
        manager.fragments.filter { it.isVisible }.flatMap { listOf(it) + visibleFragments(it.childFragmentManager) }

    fun visibleTexts(): List<String> =
        views(current.window.decorView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
            .map { it.text.toString() }
}
