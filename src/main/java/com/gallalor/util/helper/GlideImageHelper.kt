/*
 * Loads an image URL into an ImageView with Glide, using the view's own context.
 */
package com.gallalor.util.helper

import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideImageHelper {

    companion object {

        fun LoadFullImage(image: ImageView, imageUrl: String) {
            Glide.with(image.context)
                .load(imageUrl)
                .into(image)
        }
    }
}
