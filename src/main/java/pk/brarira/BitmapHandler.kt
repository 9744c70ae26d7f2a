package pk.brarira

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

/**
 * Decodes a picked picture and scales it down so that its longer side is at most MAX_SIDE pixels,
 * keeping its aspect ratio.
 */
object BitmapHandler {

    private const val MAX_SIDE = 1024

    @JvmStatic
    fun getResizedBitmapWithRatioFromStream(stream: InputStream?): Bitmap? {
        val bitmap = BitmapFactory.decodeStream(stream) ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= MAX_SIDE) return bitmap
        val ratio = MAX_SIDE.toFloat() / longer
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true
        )
    }
}
