package pk.brarira.webview.ui

import android.content.Intent
import android.net.Uri
import java.io.File
import kotlin.jvm.internal.Ref
import pk.brarira.common.CommonFunctions

private fun WebViewActivity.loadSelectedFile(data: Intent, file: Ref.ObjectRef<File?>) {
    handleSingleImage(data.data!!, file)
}

internal fun WebViewActivity.handleSingleImage(selectedUri: Uri, file: Ref.ObjectRef<File?>) {
    // Shows the page loader before the path is resolved.
    myWebView.loadUrl("javascript:window.AppClass.sLoader()")
    val selectedFile = CommonFunctions.getPath(this, selectedUri)
    // The caller reads the result from file.element, which stays null when the URI has no file.
    file.element = selectedFile?.let { File(it) }
}
