/*
 * A ViewFlipper with one center-cropped image per banner, cycling when there are two or more. Each
 * image downloads on its own thread and is set on the UI thread, and a tap passes its banner to
 * whichever listener is set at that moment.
 */
package com.draradex.apparms.widget.banner

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ViewFlipper
import java.net.URL

/**
 * Shows the banners one after another, each image loaded from its URL on a plain thread.
 */
class HomeBanner(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {
    private var listener: OnBannerClickListener? = null

    interface OnBannerClickListener {
        fun onBannerClick(information: Banner)
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener) {
        this.listener = listener
    }

    fun setHomeAdvertisement(banners: List<Banner>?) {
        // Stopping and clearing first means a later call replaces the items instead of adding to
        // them.
        stopFlipping()
        removeAllViews()
        banners?.forEach { banner ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setOnClickListener { listener?.onBannerClick(banner) }
            addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            Thread {
                // A broken URL or image leaves the item blank.
                try {
                    val bitmap = URL(banner.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    // post moves the bitmap to the UI thread, the only thread allowed to change
                    // views.
                    image.post { image.setImageBitmap(bitmap) }
                } catch (e: Exception) {
                }
            }.start()
        }
        if (childCount > 1) startFlipping()
    }
}
