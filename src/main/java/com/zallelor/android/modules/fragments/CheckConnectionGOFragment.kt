/*
 * Shows a screen with one tap target and passes that tap to the host activity. When the fragment
 * attaches, it takes the activity as its listener and fails at once if the activity does not
 * implement the nested callback interface. On detach it drops that listener. Each tap on the image
 * then calls that listener. When its view is created, it also sets the host activity's back
 * toolbar to the check-connection title.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentCheckConnectionGoBinding
import com.zallelor.android.modules.activity.HomeActivity

class CheckConnectionGOFragment : Fragment() {
    private lateinit var binding: FragmentCheckConnectionGoBinding
    /**
     * Holds the attached activity, and is null before onAttach and after onDetach, so the safe
     * call in the click handler does nothing then.
     */
    private var listener: OnCheckConnectionGOSelection? = null

    companion object {
        @JvmStatic
        fun newInstance() =
                CheckConnectionGOFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_check_connection_go,
                container,
                false
        )
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as HomeActivity).showBackToolbar(resources.getString(R.string.check_connection))

        // Taps go straight to the host. The fragment does no navigation of its own.
        binding.imgGo.setOnClickListener {
            listener?.onCheckConnectionGOSelection()
        }
    }

    interface OnCheckConnectionGOSelection {
        fun onCheckConnectionGOSelection()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting this fragment in an activity without the interface crashes at attach time,
        // rather than failing silently on a later tap.
        if (context is OnCheckConnectionGOSelection) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnCheckConnectionGOSelection")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a destroyed activity.
        listener = null
    }
}
