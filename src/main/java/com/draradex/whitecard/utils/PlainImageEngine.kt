/*
 * Gives the picture-selection library an ImageEngine that decodes every image straight from its
 * file path on the calling thread. Images are decoded at full size, with no sampling, for all
 * thumbnails and previews.
 */
package com.draradex.whitecard.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView

import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The app's image loader for PictureSelector: decodes the file at url into the ImageView.
 */
object PlainImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        // decodeFile returns null for a path it cannot decode, which leaves the ImageView with no
        // image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(url))
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        // longImageView and callback are not used here; the image always goes into imageView.
        loadImage(context, url, imageView)
    }

    /**
     * Folder covers and grid cells use the same full-size decode as every other image.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }
}
