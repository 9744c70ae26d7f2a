package pk.brarira.webview.ui

import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.brarira.ImageCompressor

private fun WebViewActivity.compressAndSend(
    coroutineScope: CoroutineScope,
    imagePath: String,
    results: Ref.ObjectRef<Array<Uri>?>
) {
    val webViewCompressFile = ImageCompressor()
    val imageURI = webViewCompressFile.CompressImage(this, imagePath)

    // CompressImage runs on the caller's thread; the single result goes to the pending chooser
    // callback on the main thread, which is then cleared.
    coroutineScope.launch(Dispatchers.Main) {
        results.element = arrayOf(Uri.parse(imageURI))
        uploadMessage!!.onReceiveValue(results.element)
        uploadMessage = null
    }
}
