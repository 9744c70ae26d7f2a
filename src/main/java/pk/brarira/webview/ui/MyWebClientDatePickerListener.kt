package pk.brarira.webview.ui

import android.app.DatePickerDialog
import android.widget.DatePicker

internal class MyWebClientDatePickerListener(
    private val client: WebViewActivity.MyWebClient,
    private val type: String
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based, so index 0 becomes "01".
        val montTmp = month + 1
        val mon =
            if (montTmp < 10 && montTmp >= 0) "0$montTmp" else montTmp.toString() + ""
        // Day 5 with month index 2 gives "05/03/" followed by the year.
        val day =
            (if (dayOfMonth < 10 && dayOfMonth >= 0) "0$dayOfMonth" else dayOfMonth.toString() + "") + "/" + mon + "/" + year
        client.activity.myWebView.loadUrl("javascript:window.UserDataClass.setDate(\'${day}\',\'${type}\')")
    }
}
