package pk.brarira.jobpost.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import pk.brarira.R

/**
 * The voice-note sheet of the news feed: it records like RecordEmployerAudioFragment, and OK hands
 * the host the recording's path together with the text typed in the sheet. The text box shows when
 * the page's argument is "true".
 */
class RecordAudioFragment : RecordEmployerAudioFragment() {

    private var listener: ItemClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val etMessage = binding.root.findViewById<EditText>(R.id.etMessage)
        if (requireArguments().getString(ARG_TEXT_ENABLED).toBoolean()) {
            etMessage.visibility = View.VISIBLE
        }
        binding.btnOk.setOnClickListener {
            dialog.cancel()
            listener?.onItemClick(recordFile.path, etMessage.text.toString())
        }
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ItemClickListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface ItemClickListener {
        fun onItemClick(item: String?, message: String)
    }

    companion object {
        private const val ARG_TEXT_ENABLED = "isTextEnabled"

        fun newInstance(isTextEnabled: String) = RecordAudioFragment().apply {
            arguments = Bundle().apply { putString(ARG_TEXT_ENABLED, isTextEnabled) }
        }
    }
}
