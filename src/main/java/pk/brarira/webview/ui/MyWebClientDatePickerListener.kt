/*
 * Formats a picked date as dd/MM/year and passes it, along with the field type, to the page's
 * setDate JavaScript.
 */
package pk.brarira.webview.ui

import android.app.DatePickerDialog
import android.widget.DatePicker

internal class MyWebClientDatePickerListener(
    private val client: WebViewActivity.MyWebClient,
    private val type: String
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based, so month 2 becomes 3, which is padded to "03".
        val monthNumber = month + 1
        val monthText =
            if (monthNumber < 10 && monthNumber >= 0) "0$monthNumber" else monthNumber.toString() + ""
        val date =
            (if (dayOfMonth < 10 && dayOfMonth >= 0) "0$dayOfMonth" else dayOfMonth.toString() + "") + "/" + monthText + "/" + year
        client.activity.myWebView.loadUrl("javascript:window.UserDataClass.setDate(\'${date}\',\'${type}\')")
    }
}
