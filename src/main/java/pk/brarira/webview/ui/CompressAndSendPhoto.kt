/*
 * Compresses the picked photo to a JPEG and turns it into Base64 when its readable size lacks "MB"
 * or reads below 5 MB. Larger files show a Snackbar instead, and base64 keeps its initial value.
 * In both cases onGetImageBase64 then runs on the main thread and photo is cleared.
 */
package pk.brarira.webview.ui

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pk.brarira.common.CommonFunctions

internal suspend fun WebViewActivity.compressAndSendPhoto() {

    // photo must be set before this call, or the !! throws.
    val compressedImageFile = Compressor.compress(this, photo!!) {
        default(480, format = Bitmap.CompressFormat.JPEG)
    }
    var base64: String? = ""
    val size = CommonFunctions.readableFileSize(compressedImageFile.length())
    Log.d("TAG", "File size: $size")
    if (!size.contains("MB")) {
        val uri = Uri.fromFile(compressedImageFile)
        base64 = getBase64FromUri(uri)
        Log.d("Compression", "$base64: ")
    } else {
        // Expects "<number> MB": "3.2 MB" parses to 3.2 and is encoded, while "6.1 MB" is
        // rejected.
        val sizeParts = size.split(" ")
        val sizeInMB = sizeParts[0].toDouble()
        if (sizeInMB < 5.0) {
            val uri = Uri.fromFile(compressedImageFile)
            base64 = getBase64FromUri(uri)
            Log.d("Compression", "$base64: ")
        } else {
            withContext(Dispatchers.Main) {
                Snackbar.make(
                    binding.clContainer,
                    "Your attachment must be lower than 5mb.",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    withContext(Dispatchers.Main) {
        onGetImageBase64(base64)
        photo = null
    }

}
