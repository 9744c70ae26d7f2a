/*
 * Pairs a drawable with a text label in one immutable value.
 */
package cpk.com.rozgarapplication.upload.model

import android.graphics.drawable.Drawable

data class Item(val image: Drawable , val  text:String)
