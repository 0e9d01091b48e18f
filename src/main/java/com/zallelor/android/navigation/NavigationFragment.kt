/*
 * Inflates the fragment_navigation layout through data binding and adds no logic of its own;
 * newInstance only builds an instance with no arguments.
 */
package com.zallelor.android.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentNavigationBinding

class NavigationFragment : Fragment() {

    private lateinit var binding: FragmentNavigationBinding
    companion object {
        @JvmStatic
        fun newInstance() = NavigationFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_navigation, container, false)
        // Giving the binding a lifecycle owner lets LiveData used in the layout refresh views
        // while the fragment is active.
        binding.lifecycleOwner = this
        return binding.root
    }

}
