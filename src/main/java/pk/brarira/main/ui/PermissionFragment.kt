/*
 * Shows a permission explanation screen built from the arguments given to newInstance, and reports
 * retry taps to the hosting activity. newInstance packs the texts, the permission type and the
 * never-ask-again flag into the arguments bundle. onCreate reads them back into fields, and
 * onCreateView hands the texts to the data-bound layout. onViewCreated then wires the retry and
 * back buttons, so taps reach the host only if it implements PermissionCallback, which onAttach
 * checks.
 */
package pk.brarira.main.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import pk.brarira.R
import pk.brarira.callback.PermissionCallback
import pk.brarira.databinding.FragmentPermissionBinding

private const val ARG_TITLE = "title"

private const val ARG_TEXT = "text"

private const val ARG_BUTTON_TEXT = "buttonText"

private const val ARG_TYPE = "type"

private const val ARG_IS_NEVER_ASK_AGAIN = "isNeverAskAgain"

class PermissionFragment : Fragment() {


    private var title: String? = null
    private var text: String? = null
    private var buttonText: String? = null
    private var type: String? = null
    private var isNeverAskAgain: Boolean? = null

    /**
     * Set only when the attaching context implements PermissionCallback; otherwise it stays null
     * and retry taps do nothing.
     */
    private var callback: PermissionCallback? = null

    private lateinit var binding: FragmentPermissionBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PermissionCallback)
            callback = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            text = it.getString(ARG_TEXT)
            buttonText = it.getString(ARG_BUTTON_TEXT)
            type = it.getString(ARG_TYPE)
            // Bundle.getBoolean returns false for a missing key, so this is never left null once
            // arguments exist.
            isNeverAskAgain = it.getBoolean(ARG_IS_NEVER_ASK_AGAIN)
            title = it.getString(ARG_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_permission, container, false)
        // Ties the binding to this fragment's lifecycle so lifecycle-aware bindings in the layout
        // can update.
        binding.lifecycleOwner = this
        // These fields were filled in onCreate, which runs before onCreateView, so the layout
        // receives the argument values.
        binding.text = text
        binding.buttonText = buttonText
        binding.title = title
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.bRetry).setOnClickListener {
            // Sends the host the permission type and flag given to newInstance, so it can decide
            // how to ask again.
            callback?.onRetryButtonClicked(this.type!!, this.isNeverAskAgain!!)
        }
        binding.ivBack.setOnClickListener {
            // Pops the activity's top back-stack entry. If activity is null, nothing happens.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            text: String,
            buttonText: String,
            permission: String,
            isNeverAskAgain: Boolean,
            title: String = "",
        ) =
            PermissionFragment().apply {
                // The keys here must match the ones onCreate reads, or the fields stay at their
                // defaults.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_TEXT, text)
                    putString(ARG_BUTTON_TEXT, buttonText)
                    putString(ARG_TYPE, permission)
                    putBoolean(ARG_IS_NEVER_ASK_AGAIN, isNeverAskAgain)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
