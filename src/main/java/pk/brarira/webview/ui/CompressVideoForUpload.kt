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

        val m = VideoCompressor()
        var ur = m.CompressVideo(activity, uri)

        // The upload callback and the alert are touched on the main thread.
        launch(Dispatchers.Main) {
            activity.uploadMessage!!.onReceiveValue(ur)
            // Cleared so the same callback is never answered twice.
            activity.uploadMessage = null
            activity.alert.hide(activity)
        }

    }catch (exception:Exception){
        Log.d("COMPRESS_WORKER","error in compressor: ",exception)
        launch(Dispatchers.Main) {
            activity.alert.hide(activity)
            val msg = activity.uploadMessage
            // An empty array still answers the chooser, so the page's request completes with no file.
            msg!!.onReceiveValue(arrayOf())
            activity.uploadMessage = null
        }
    }

}
