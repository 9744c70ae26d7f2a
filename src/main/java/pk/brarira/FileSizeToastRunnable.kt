/*
 * Shows a long toast near the bottom of the screen, using a custom layout whose text says a file
 * is over the size limit. As a Runnable, it can be handed to the activity to run on the UI thread.
 */
package pk.brarira

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

/*
 * A runnable to show toast over screen.
 */
internal class FileSizeToastRunnable(val activity: Activity) : Runnable {
    override fun run() {

        val inflater = activity.layoutInflater
        val layout: View =
            inflater.inflate(R.layout.custom_toast_layout, activity.findViewById(R.id.toastLayoutRoot));

        val txt_view = layout.findViewById<TextView>(R.id.tvError);
        txt_view.text = activity.getString(R.string.file_size_larger_limit)
        val toast = Toast(activity)
        // The y offset of 100 pixels lifts the toast above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
}
