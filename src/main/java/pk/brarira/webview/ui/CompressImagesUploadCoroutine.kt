package pk.brarira.webview.ui

import android.net.Uri
import kotlin.jvm.internal.Ref

/**
 * Pushes compressed image URIs back to the page and updates activity callbacks.
 *
 * @property activity The hosting WebViewActivity.
 * @property results Ref to the array that holds results.
 * @property compressedImages Array of compressed image URIs.
 */
internal class CompressImagesUploadCoroutine(val activity: WebViewActivity,
                                             val results: Ref.ObjectRef<Array<Uri>?>,
                                             val compressedImages: Array<Uri>){
    /**
     * Invoked on Main dispatcher to provide compressed results to the WebView and clear state.
     */
    suspend
    operator fun invoke(){
        // Set the shared holder before answering, so it already holds the delivered array.
        results.element=compressedImages
        // uploadMessage must be set here; !! throws if it was already answered.
        activity.uploadMessage!!.onReceiveValue(compressedImages)
        // Clearing marks the request as answered.
        activity.uploadMessage=null
    }
}
