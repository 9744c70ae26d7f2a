/*
 * Shows a bottom sheet that offers two upload sources, Camera and Gallery, in a two-column grid,
 * and forwards the choice to the hosting context. onViewCreated builds the item list and an
 * ItemAdapter that reports taps back to this fragment through RecyclerViewCallback.
 * onListItemClicked then dismisses the sheet and calls openCamera or openGallery on the
 * UploadCallback captured in onAttach. The order of the items in the list decides which action a
 * tap triggers.
 */
package pk.brarira.upload.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cpk.com.rozgarapplication.upload.model.Item
import pk.brarira.R
import pk.brarira.callback.RecyclerViewCallback
import pk.brarira.upload.callback.UploadCallback

class UploadDialogFragment : BottomSheetDialogFragment(), RecyclerViewCallback {


    /**
     * Null unless the host implements UploadCallback; in that case taps still dismiss the sheet
     * but open nothing.
     */
    private var callback: UploadCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UploadCallback)
            callback = context
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_item_list_dialog_list_dialog,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            // Two columns put both items side by side in a single row.
            layoutManager = GridLayoutManager(this@UploadDialogFragment.context, 2)
        }
        view.findViewById<RecyclerView>(R.id.list)?.apply {
            val cameraIcon = ContextCompat.getDrawable(requireContext(), R.drawable.cam_icon)!!
            val galleryIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_folder)!!
            // Order matters: index 0 leads to openCamera and index 1 to openGallery in
            // onListItemClicked.
            var array = arrayOf(
                Item(
                    cameraIcon,
                    "Camera"
                ),
                Item(
                    galleryIcon,
                    "Gallery"
                )
            )


            var newList = ArrayList<Item>()
            newList.addAll(array)

            // The fragment itself is passed as the RecyclerViewCallback, so every item tap comes
            // back to onListItemClicked.
            adapter = ItemAdapter(newList, this@UploadDialogFragment)
        }
    }



    override fun onListItemClicked(position: Int) {
        Log.d("pos","$position: ")
        position.let {
            // Any position other than 0 or 1 falls through and leaves the sheet open.
            when(it){
                0->{
                    // The sheet is dismissed before the host is called back.
                    dismiss()
                    callback?.openCamera()
                }
                1->{
                    dismiss()
                    callback?.openGallery()
                }
            }
        }
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_item_list_dialog_list_dialog_item,
                parent,
                false
            )
        ) {

        /**
         * These views are looked up once per holder and reused on every bind.
         */
        val container = itemView.findViewById<RelativeLayout>(R.id.container)
        val text = itemView.findViewById<TextView>(R.id.tvTextView)
        val image = itemView.findViewById<ImageView>(R.id.ivImageView)
    }

    inner class ItemAdapter(
        private val list: List<Item>,
        val callback: RecyclerViewCallback
    ) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.let { h ->
                h.text.text = item.text
                h.image.setImageDrawable(item.image)
                h.container.setOnClickListener {
                    // The position captured at bind time is correct here because the list never
                    // changes after the adapter is set.
                    callback.onListItemClicked(position)
                }
            }
        }


        override fun getItemCount(): Int {
            return list.size
        }
    }

    companion object {

        fun newInstance(): UploadDialogFragment = UploadDialogFragment()


    }
}
