// Stand-in for Facebook's ShareLinkContent (see ShareDialog).
package com.facebook.share.model

import android.net.Uri

/**
 * This stub keeps only the content URL; the SDK's ShareLinkContent.Builder also takes a quote and
 * a hashtag.
 */
class ShareLinkContent private constructor(val contentUrl: Uri?) {
    class Builder {
        private var contentUrl: Uri? = null

        fun setContentUrl(contentUrl: Uri?): Builder {
            this.contentUrl = contentUrl
            return this
        }

        fun build(): ShareLinkContent = ShareLinkContent(contentUrl)
    }
}
