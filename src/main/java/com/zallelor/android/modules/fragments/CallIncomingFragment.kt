/*
 * Displays the fragment_call_incoming layout full screen. It inflates the view through data
 * binding, and once the view exists it asks HomeActivity to hide every toolbar. The cast means the
 * fragment must be hosted by HomeActivity.
 */
package com.zallelor.android.modules.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentCallIncomingBinding
import com.zallelor.android.modules.activity.HomeActivity

class CallIncomingFragment : Fragment() {
    private lateinit var binding: FragmentCallIncomingBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_call_incoming, container, false)
        // Setting the lifecycle owner lets LiveData used in the layout refresh only while this
        // fragment is active.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showNoToolbar()
    }

    companion object {
        @JvmStatic
        fun newInstance(): CallIncomingFragment {
            return CallIncomingFragment()
        }
    }

}
