/*
 * Wraps Glide to load a URL into an ImageView with centre-crop, full disk caching and
 * placeholder/error drawables. display and displayComplex load a Drawable with a cross-fade.
 * display uses fixed loading and empty images, while displayComplex takes the caller's resource
 * ids. displayHigh loads a Bitmap decoded as ARGB_8888 with no cross-fade. Every method rejects a
 * null ImageView before any request starts. Glide.with(context) ties each request to that
 * context's lifecycle.
 */
package com.tormetra.app.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.tormetra.app.R

class ImageLoadUtils {
    companion object {
        @Throws(Throwable::class)
        fun display(context: Context, imageView: ImageView?, url: String) {
            // The check throws IllegalArgumentException right away instead of letting a null
            // target reach Glide.
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions()
            // DiskCacheStrategy.ALL caches both the downloaded data and the transformed result, so
            // a repeat load of the same URL can skip the network.
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            options.centerCrop().placeholder(R.mipmap.ic_image_loading).error(R.mipmap.ic_empty_picture)
            Glide.with(context).load(url).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView)
        }

        /**
         * errorId is shown when the load fails and defaultId while it is running, both after
         * centre-crop sizing.
         */
        fun displayComplex(context: Context, imageView: ImageView?, errorId: Int, defaultId: Int, url: String) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions()
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            options.centerCrop().placeholder(defaultId).error(errorId)
            Glide.with(context).load(url).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView)
        }

        @Throws(Throwable::class)
        fun displayHigh(context: Context, imageView: ImageView?, url: String) {
            if (imageView == null) {
                throw IllegalArgumentException("argument error")
            }
            val options = RequestOptions()
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            // ARGB_8888 uses 4 bytes per pixel, so a 1000x1000 image takes about 4 MB in memory.
            options.centerCrop().placeholder(R.mipmap.ic_image_loading).error(R.mipmap.ic_empty_picture).format(DecodeFormat.PREFER_ARGB_8888)
            // Because asBitmap() returns a Bitmap request, the Drawable cross-fade used by the
            // other two methods is not applied.
            Glide.with(context).asBitmap().load(url).apply(options).into(imageView)
        }
    }
}
