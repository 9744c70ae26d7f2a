/*
 * Turns an image picked through an intent result into a base64 string and passes it to the web
 * page. The result's MIME type is checked first. The file reference is filled on the main thread
 * and compressed with default constraints in the caller's context. The compressed size's readable
 * label then decides whether to encode the image or show a size warning.
 */
package pk.brarira.webview.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pk.brarira.common.CommonFunctions

internal suspend fun WebViewActivity.handleImageResult(data: Intent?) {
    val contentResolver = contentResolver
    // Throws if the intent or its data is null, so callers must pass a result that carries a URI.
    val uri = data?.data!!
    val mimeType = contentResolver.getType(uri)
    // Any MIME type containing "image", such as image/png, is accepted; a null type goes to the
    // error branch.
    if (mimeType != null && mimeType.contains("image")) {
        val imageFile = Ref.ObjectRef<File?>()
        withContext(Dispatchers.Main) {
            handleSingleImage(uri, imageFile)
        }
        // If the ref is still empty after handleSingleImage, the handler ends without a message.
        if (imageFile.element == null) return
        val compressedFile = Compressor.compress(this, imageFile.element!!) { default() }
        val fileSize = CommonFunctions.readableFileSize(compressedFile.length())
        Log.d("TAG", "File size: $fileSize")
        // The label text drives the choice: "3.2 MB" splits to 3.2, passes the check below 5 and
        // is encoded, while "7.1 MB" shows the warning and yields an empty string. Labels without
        // "MB" are encoded directly.
        val imageBase64 = if (fileSize.contains("MB")) {
            val fileSizeInMB = fileSize.split(" ")[0].toDouble()
            if (fileSizeInMB < 5) {
                getBase64FromUri(Uri.fromFile(compressedFile))
                    .apply { imageFile.element = null }
                    .also {
                        Log.d("Compression", "$it: ")
                    }
            } else {
                withContext(Dispatchers.Main) {
                    Snackbar.make(binding.clContainer, "Your attachment must be lower than 5mb.", Snackbar.LENGTH_LONG).show()
                }
                ""
            }
        } else {
            getBase64FromUri(Uri.fromFile(compressedFile))
                .apply { imageFile.element = null }
                .also {
                    Log.d("Compression", "$it: ")
                }
        }
        // The loader-hiding script runs first, then the base64 string is passed on, even when it
        // is empty.
        withContext(Dispatchers.Main) {
            myWebView.loadUrl("javascript:window.AppClass.hLoader()")
            onGetImageBase64(imageBase64)
        }
    } else {
        withContext(Dispatchers.Main) {
            Snackbar.make(binding.clContainer, "Please provide valid image", Snackbar.LENGTH_LONG).show()
        }
    }
}
