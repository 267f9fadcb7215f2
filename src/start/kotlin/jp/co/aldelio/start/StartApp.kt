// The start command (README): runs the app from MainActivity against the stand-in server, as a
// fresh install (-Dstart.user=fresh, the default) or with a saved user (-Dstart.user=saved), then
// prints the screen it reached and saves a picture of it as target/start.png.
package jp.co.aldelio.start

import android.graphics.Bitmap
import android.graphics.Canvas
import jp.co.aldelio.Aldelio1.common.utils.AldelioStorage
import jp.co.aldelio.Aldelio1.main.MainActivity
import jp.co.aldelio.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes the decor view draw real pixels into the bitmap saved below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StubServer.start()
        // The saved user is written to AldelioStorage before MainActivity is built, so it starts
        // with those values; any other start.user value, or none, leaves storage untouched.
        if (System.getProperty("start.user") == "saved") {
            val storage = AldelioStorage(RuntimeEnvironment.getApplication())
            storage.set("user_id", "100001")
            storage.set("lang", "1")
            storage.set("question", "1")
        }
        val host = AppHost().launch(MainActivity::class.java)
        // Prints null when no toast was shown.
        println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        println("Activity: " + host.current.javaClass.name)
        println("Fragments: " + host.visibleFragments().joinToString { it.javaClass.simpleName })
        println("Texts: " + host.visibleTexts().joinToString(" | "))
        val root = host.current.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the view was never
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, whose target folder must already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }
}
