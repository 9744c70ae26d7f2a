package pk.brarira.webview.ui

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.brarira.VideoCompressor

/**
 * Compresses a video and pushes results back on the Main dispatcher.
 *
 * @property activity The hosting WebViewActivity.
 * @property uri The source video URI to compress.
 */
internal class CompressVideoCoroutine(val activity: WebViewActivity,
                                      val uri: Uri?){
    /**
     * Invoked from a coroutine scope; performs compression and schedules upload on Main.
     */
    suspend operator fun invoke(scope: CoroutineScope){
        try {
            val videoCompressor = VideoCompressor()
            // A null uri throws here and is handled by the catch below.
            val compressedResults = videoCompressor.CompressVideo(activity, uri!!)
            // Reached only when compression returned without throwing; errors inside this launched
            // block are not caught here.
            scope.launch(Dispatchers.Main){
                CompressVideoUploadCoroutine(activity,compressedResults).invoke()
            }
        }catch (error: Exception){
            Log.d("COMPRESS_WORKER", "error in compressor: ", error)
            scope.launch(Dispatchers.Main) {
                activity.alert.hide(activity)
                // Answer with an empty array so the pending request is still completed and cleared.
                activity.uploadMessage!!.onReceiveValue(emptyArray<Uri>())
                activity.uploadMessage = null
            }
        }
    }
}
