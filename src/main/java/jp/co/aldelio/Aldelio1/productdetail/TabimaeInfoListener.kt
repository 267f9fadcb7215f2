/*
 * Keeps the fragment's white overlay up until the video starts drawing frames, then hides it.
 */
package jp.co.aldelio.Aldelio1.productdetail

import android.media.MediaPlayer
import android.os.Handler
import jp.co.aldelio.Aldelio1.common.extension.setInvisible

class TabimaeInfoListener(private val fragment: ProductDetailFragment) : MediaPlayer.OnInfoListener {

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Hides the overlay one second (1000 ms) after the first rendered frame. Returning
            // true marks this event as handled; every other info code returns false.
            Handler().postDelayed({
                fragment.whiteView?.setInvisible()
            }, 1000)
            return true
        }
        return false
    }
}
