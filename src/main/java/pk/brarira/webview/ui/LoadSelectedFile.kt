package pk.brarira.webview.ui

import android.content.Intent
import java.io.File
import kotlin.jvm.internal.Ref
import pk.brarira.common.CommonFunctions

private fun WebViewActivity.loadSelectedFile(data: Intent, file: Ref.ObjectRef<File>) {
    // Shows the page loader before the path is resolved.
    myWebView.loadUrl("javascript:window.AppClass.sLoader()")
    val selectedUri = data.data!!
    val selectedFile = CommonFunctions.getPath(this, selectedUri)
    // The caller reads the result from file.element.
    file.element = File(selectedFile)
}
