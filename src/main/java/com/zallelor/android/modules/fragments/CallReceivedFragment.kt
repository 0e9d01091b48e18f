/*
 * Inflates the fragment_call_received layout through data binding and returns its root. Unlike the
 * other fragments here, it makes no calls into the host activity.
 */
package com.zallelor.android.modules.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentCallReceivedBinding

class CallReceivedFragment : Fragment() {
    private lateinit var binding: FragmentCallReceivedBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DataBindingUtil infers the binding class from the layout, FragmentCallReceivedBinding.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_call_received, container, false)
        // This lets LiveData values bound in the layout update while this fragment is active.
        binding.lifecycleOwner = this
        return binding.root
    }



    companion object {
        /**
         * Returns a new fragment with no arguments bundle attached.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CallReceivedFragment().apply {

            }
    }
}
