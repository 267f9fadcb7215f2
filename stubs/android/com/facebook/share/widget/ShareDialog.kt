// Stand-in for Facebook's ShareDialog, which needs the Facebook app or servers: the contents shown
// are kept in a list in memory.
package com.facebook.share.widget

import androidx.fragment.app.Fragment
import com.facebook.share.model.ShareLinkContent
import java.util.Collections

class ShareDialog(fragment: Fragment) {
    fun show(content: ShareLinkContent) {
        shown.add(content)
    }

    companion object {
        val shown: MutableList<ShareLinkContent> = Collections.synchronizedList(mutableListOf())
    }
}
