/*
 * Compresses the image at the given path in the caller's context, then on the main dispatcher
 * wraps the returned string as a one-element Uri array and delivers it to the pending upload
 * callback.
 */
package pk.brarira.webview.ui

import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.brarira.ImageCompressor

internal fun WebViewActivity.compressAndSend(
    coroutineScope: CoroutineScope,
    imagePath: String,
    results: Ref.ObjectRef<Array<Uri>?>
) {
    val compressor = ImageCompressor()
    val imageURI = compressor.CompressImage(this, imagePath)
    coroutineScope.launch(Dispatchers.Main) {
        results.element = arrayOf(Uri.parse(imageURI))
        uploadMessage!!.onReceiveValue(results.element)
        // Clearing the callback after delivery marks this upload as answered.
        uploadMessage = null
    }
}
