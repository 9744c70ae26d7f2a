/*
 * Resolves a URI to a file-system path. Document URIs are first rewritten by provider: an
 * external-storage path is built directly, a download becomes a public-downloads content URI, and
 * a media document becomes a media table plus an _id filter. Any content URI is then queried for
 * its DATA column, and a file URI yields its own path.
 */
package pk.brarira

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Finds the file behind a file or content URI: document URIs of the external storage, downloads
 * and media providers, and any provider that has a DATA column. Null when there is no file.
 */
object PathUtil {

    fun getPath(context: Context, uri: Uri): String? {
        var contentUri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context.applicationContext, uri)) {
            val documentId = DocumentsContract.getDocumentId(uri)
            // Document ids have the form type:rest, so "image:42" splits into "image" and "42".
            val split = documentId.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                "com.android.providers.downloads.documents" ->
                    contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), documentId.toLong()
                    )
                "com.android.providers.media.documents" -> {
                    // Any type other than image or video is looked up in the audio table.
                    contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    // For "image:42" this queries the images table for the row whose _id is 42.
                    selection = "_id=?"
                    selectionArgs = arrayOf(split[1])
                }
            }
        }
        // A document URI from another authority keeps its original form and is queried here
        // directly.
        if ("content".equals(contentUri.scheme, ignoreCase = true)) {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(contentUri, projection, selection, selectionArgs, null)
                ?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    // Only the first row is read; a missing column or an empty result falls
                    // through to null.
                    if (column >= 0 && cursor.moveToFirst()) return cursor.getString(column)
                }
        } else if ("file".equals(contentUri.scheme, ignoreCase = true)) {
            return contentUri.path
        }
        return null
    }
}
