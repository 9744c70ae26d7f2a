package pk.brarira.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView that shows the site in activity_webview.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
