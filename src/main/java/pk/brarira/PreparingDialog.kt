/*
 * Shows a borderless processing dialog over an activity and later dismisses it. The dialog field
 * holds the instance from the latest show, and hide acts on that instance.
 */
package pk.brarira

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.RelativeLayout

class PreparingDialog {

    /**
     * Each call to show replaces this, so only the most recent dialog can be dismissed through
     * hide.
     */
    var dialog: Dialog? = null
    private val TAG = "DialogConfirmation"

    fun show(activity: Activity) {
        dialog = Dialog(activity)
        val r = Rect()
        val w: Window = activity.window
        w.decorView.getWindowVisibleDisplayFrame(r)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The back button and outside touches can't close the dialog, so hide must be called to
        // remove it.
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.dialog_processing)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The !! throws if the layout has no rlMain view.
        dialog?.findViewById<RelativeLayout>(R.id.rlMain)!!
            .setBackgroundColor(Color.TRANSPARENT)

        //adjust dialog size
        val width = (activity?.resources?.displayMetrics?.widthPixels!! * 0.95).toInt()
        // For example, a 1080x2340 screen gives a 1026x2223 dialog.
        val height = (activity?.resources?.displayMetrics?.heightPixels!! * 0.95).toInt()
        // Setting the size after setContentView makes the 95% size apply.
        dialog?.window?.setLayout(width, height)
        dialog?.show()
    }

    fun hide(activity: Activity) {
        // Does nothing if show was never called.
        dialog?.dismiss()
    }
}
