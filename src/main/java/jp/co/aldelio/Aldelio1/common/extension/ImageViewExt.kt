/*
 * Loads any model Glide accepts (the parameter is Any?, so a URL, resource or file all work) into
 * the receiver ImageView with a cross-fade. The variants differ only in three things: whether they
 * force a decode size with override, whether they apply centerCrop, and whether they report the
 * outcome through a Boolean callback. Glide.with ties each request to the given context's
 * lifecycle, and the request starts when into is reached.
 */
package jp.co.aldelio.Aldelio1.common.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Decodes at the given width and height without a crop, so the view's own scale type decides the
 * layout. The callback gets true on success and false on failure.
 */
fun ImageView.load(
        context: Context,
        imageUrl: Any?,
        imageWidth: Int,
        imageHeight: Int,
        callback: (Boolean) -> Unit
) {
    Glide.with(context)
        .load(imageUrl)
        .apply(RequestOptions().override(imageWidth, imageHeight))
        .listener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on as usual, for example by showing any error drawable
            // on the target, so the callback only observes the outcome.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                callback.invoke(false)
                return false
            }

            // Returning false leaves Glide to put the drawable into the view with the cross-fade.
            // Returning true would tell Glide the listener had handled it, and the view would not
            // be updated.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.invoke(true)
                return false
            }
        })
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * Does the same as the sized load with a callback, plus centerCrop applied after the listener.
 * Glide merges option sets passed to apply, so the override size and the crop both take effect.
 */
fun ImageView.loadWithCenterCrop(
        context: Context,
        imageUrl: Any?,
        imageWidth: Int,
        imageHeight: Int,
        callback: (Boolean) -> Unit
) {
    Glide.with(context)
        .load(imageUrl)
        .apply(RequestOptions().override(imageWidth, imageHeight))
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                callback.invoke(false)
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.invoke(true)
                return false
            }
        })
        .apply(RequestOptions().centerCrop())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * Has no size override, so Glide sizes the decode from the view's layout. It also applies
 * centerCrop, which the sized load with a callback does not.
 */
fun ImageView.load(
        context: Context,
        imageUrl: Any?,
        callback: (Boolean) -> Unit
) {
    Glide.with(context)
        .load(imageUrl)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                callback.invoke(false)
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.invoke(true)
                return false
            }
        })
        .apply(RequestOptions().centerCrop())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

/**
 * Sized load with no listener, so the caller is never told whether the image arrived.
 */
fun ImageView.load(
    context: Context,
    imageUrl: Any?,
    imageWidth: Int,
    imageHeight: Int
) {
    Glide.with(context)
        .load(imageUrl)
        .apply(RequestOptions().override(imageWidth, imageHeight))
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

fun ImageView.loadWithCenterCrop(
        context: Context,
        imageUrl: Any?,
        imageWidth: Int,
        imageHeight: Int
) {
    // Here centerCrop is applied before override. The order makes no difference, because the two
    // options set separate fields that the merge keeps together.
    Glide.with(context)
            .load(imageUrl)
            .apply(RequestOptions().centerCrop())
            .apply(RequestOptions().override(imageWidth, imageHeight))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
}

/**
 * Shortest form: a decode sized to the view, with centerCrop and a cross-fade, and no callback.
 */
fun ImageView.load(
    context: Context,
    imageUrl: Any?
) {
    Glide.with(context)
        .load(imageUrl)
        .apply(RequestOptions().centerCrop())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}
