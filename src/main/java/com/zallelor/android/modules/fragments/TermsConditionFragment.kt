/*
 * Shows the terms page in a WebView loaded from a string resource, with a progress indicator for
 * each page load. The Accept and Decline buttons store the choice through SessionManager and then
 * report it to the host through OnTermConditionSelection. The host must implement that interface,
 * or onAttach throws. The client field is built with the fragment but only touches progress from
 * page callbacks, and progress is set in onAttach before any page loads.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentTermsConditionBinding
import com.zallelor.android.helpers.CustomProgress
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity

class TermsConditionFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a button press while detached is only stored,
     * not reported.
     */
    private var listener: OnTermConditionSelection? = null
    /**
     * Created in onAttach, which runs before onViewCreated starts the first page load that uses
     * it.
     */
    private lateinit var progress: CustomProgress
    private lateinit var binding: FragmentTermsConditionBinding
    private lateinit var sessionManager: SessionManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_terms_condition, container, false)
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showNoToolbar()
        // Created here so both click handlers have it once the view exists.
        sessionManager = SessionManager(activity as Context)
        binding.webView.isNestedScrollingEnabled = true;
        // Attached before loadUrl so the first load also shows and hides the progress indicator.
        binding.webView.webViewClient = client
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.loadUrl(resources.getString(R.string.terms_condition_link))
        binding.webView.getSettings().setJavaScriptEnabled(true)
        // The choice is saved before the host is told, so the host can already read it from the
        // session.
        binding.btAccept.setOnClickListener {
            sessionManager.setTermsCondition(true)
            listener?.onTermConditionSelection(true)
        }
        // A decline is stored as false rather than left unset.
        binding.btDecline.setOnClickListener {
            sessionManager.setTermsCondition(false)
            listener?.onTermConditionSelection(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        progress = CustomProgress(context)
        // Any host that does not implement the callback interface fails as soon as the fragment
        // attaches.
        if (context is OnTermConditionSelection) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnTermConditionSelection")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnTermConditionSelection {
        fun onTermConditionSelection(accepted: Boolean)
    }

    /**
     * Delegating to the default WebViewClient keeps link navigation inside this WebView, and every
     * page start and finish toggles the shared progress indicator.
     */
    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progress.progressShow()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progress.progressHide()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TermsConditionFragment {
            return TermsConditionFragment()
        }
    }
}
