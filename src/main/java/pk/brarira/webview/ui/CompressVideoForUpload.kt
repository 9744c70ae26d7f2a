/*
 * Compresses a chosen video on the caller's coroutine context and reports to the pending
 * file-chooser callback on the main thread. Success delivers the compressed URIs and any exception
 * delivers an empty array. Both paths hide the alert and clear uploadMessage.
 */
package pk.brarira.webview.ui

import android.net.Uri
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.brarira.VideoCompressor

internal fun CoroutineScope.compressVideoForUpload(activity: WebViewActivity,
                                                 uri: Uri,
                                                 isVideo: Ref.BooleanRef) {

    try {

        val videoCompressor = VideoCompressor()
        var compressedUris = videoCompressor.CompressVideo(activity, uri)

        launch(Dispatchers.Main) {
            // uploadMessage must still be set here, and it is nulled right after, so a second
            // delivery would throw.
            activity.uploadMessage!!.onReceiveValue(compressedUris)
            activity.uploadMessage = null
            activity.alert.hide(activity)
        }

    }catch (exception:Exception){
        Log.d("COMPRESS_WORKER","error in compressor: ",exception)
        launch(Dispatchers.Main) {
            activity.alert.hide(activity)
            activity.uploadMessage!!.onReceiveValue(arrayOf())
            activity.uploadMessage = null
        }
    }

}
