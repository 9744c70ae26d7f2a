package pk.brarira.webview.ui

import android.net.Uri
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pk.brarira.ImageCompressor

/**
 * Compresses a list of image URIs and hands the compressed results to the page.
 *
 * @property activity The hosting WebViewActivity.
 * @property imageUris ArrayList of image URIs to compress.
 * @property results A Ref that will be set to the compressed URIs before uploading.
 */
internal class CompressImagesCoroutine(val activity: WebViewActivity,
                                       val imageUris: ArrayList<Uri>,
                                       val results: Ref.ObjectRef<Array<Uri>?>){
    /**
     * Invoked from a coroutine scope; performs compression
     * and schedules the upload continuation on the Main dispatcher.
     */
    suspend operator fun invoke(scope: CoroutineScope){
        val imageCompressor = ImageCompressor()
        // Compression runs in the caller's coroutine context before anything is launched; only
        // delivery of the results moves to Main.
        val compressedImages = imageCompressor.CompressMultipleImages(activity , imageUris)
        // Delivery updates activity state, so it is posted to the Main dispatcher.
        scope.launch(Dispatchers.Main){
            CompressImagesUploadCoroutine(activity,results, compressedImages).invoke()
        }
    }
}
