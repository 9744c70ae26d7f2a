/*
 * Holds the JPEG compression settings used by compressAndSendPhoto (first argument 480) as a
 * reusable Compressor constraint object.
 */
package pk.brarira.webview.ui

import android.graphics.Bitmap
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.default

private object CompressImageConstraint : Function1<Compression, Unit> {
    override operator fun invoke(compression: Compression) {
        compression.default(480, format = Bitmap.CompressFormat.JPEG)
    }
}
