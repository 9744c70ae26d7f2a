/*
 * Dismisses the given dialog when the attached view is clicked.
 */
package pk.brarira.webview.ui

import android.app.Dialog
import android.view.View

internal class ExitAppClickListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
