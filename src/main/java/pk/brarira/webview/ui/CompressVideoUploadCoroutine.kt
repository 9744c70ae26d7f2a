package pk.brarira.webview.ui

import android.net.Uri

/**
 * Pushes compressed video results back to the page and hides the progress UI.
 *
 * @property activity The hosting WebViewActivity.
 * @property compressedResults Array of compressed video URIs.
 */
internal class CompressVideoUploadCoroutine(val activity: WebViewActivity,
                                            val compressedResults: Array<Uri>){
    /**
     * Invoked on Main dispatcher to upload compressed results and hide alert.
     */
    suspend
    operator fun invoke(){
        // uploadMessage must still be set; it is cleared right after, so a second call throws.
        activity.uploadMessage!!.onReceiveValue(compressedResults)
        activity.uploadMessage=null
        // The error path also hides this alert.
        activity.alert.hide(activity)
    }
}
