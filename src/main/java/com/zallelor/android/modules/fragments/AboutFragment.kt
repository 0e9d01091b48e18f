/*
 * Shows the About screen: it sets the toolbar title and a version label, and passes each of three
 * button taps to the host activity through AboutFragmentListner. The host is captured in onAttach
 * and released in onDetach, so taps reach it only while the fragment is attached.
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
import com.zallelor.android.databinding.FragmentAboutBinding
import com.zallelor.android.modules.activity.HomeActivity

class AboutFragment : Fragment() {
    private lateinit var binding: FragmentAboutBinding

    /**
     * Null before onAttach and after onDetach, so the safe calls in the click handlers do nothing
     * then.
     */
    private var listner: AboutFragmentListner? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showHamToolbar(resources.getString(R.string.about))
        // The version label is the localized prefix, a space, then the versionName returned by
        // getVersionNumber.
        binding.tvVersion.text = resources.getString(R.string.version) + " " + getVersionNumber()

        binding.btGiveFeedback.setOnClickListener {
            // Each button sets exactly one flag (feedback first, privacy policy second, terms
            // third), so the host tells the taps apart by position.
            listner?.onAboutFragmentListner(true, false, false)
        }

        binding.tvPrivacyPolicy.setOnClickListener {
            listner?.onAboutFragmentListner(false, true, false)
        }

        binding.tvTermsCondition.setOnClickListener {
            listner?.onAboutFragmentListner(false, false, true)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface, so every attach either stores a listener or
        // throws.
        listner = if (context is AboutFragmentListner) {
            context
        } else {
            throw RuntimeException(context.toString() + " must implement AboutFragmentListner")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listner = null
    }

    private fun getVersionNumber(): String {
        // Reads the versionName from the package info of the app's own package, using flags 0.
        return activity?.packageManager?.getPackageInfo(activity?.packageName.toString(), 0)?.versionName.toString()
    }

    interface AboutFragmentListner {
        fun onAboutFragmentListner(isFeedBack: Boolean, isPrivacyPolicy: Boolean, isTermsCondition: Boolean)
    }
}
