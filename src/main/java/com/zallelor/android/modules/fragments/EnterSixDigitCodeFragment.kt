/*
 * Collects a six-digit code from an OTP view and hands it to the hosting activity. The host is
 * captured in onAttach as an OnEnterSixDigitSelection and released in onDetach. onViewCreated
 * wires the completion listener, which stores the entered code, and the button, which forwards
 * that stored code only when the field holds exactly six characters. Any other length shows an
 * alert instead.
 */
package com.zallelor.android.modules.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentEnterSixDigitCodeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.ScreenUtil
import com.zallelor.android.modules.activity.HomeActivity

class EnterSixDigitCodeFragment : Fragment() {
    private lateinit var binding: FragmentEnterSixDigitCodeBinding
    private var listener: OnEnterSixDigitSelection? = null
    /**
     * Last value delivered by the OTP completion listener; stays empty until that listener fires.
     */
    private var code = ""

    companion object {
        @JvmStatic
        fun newInstance(): EnterSixDigitCodeFragment {
            return EnterSixDigitCodeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_enter_six_digit_code, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showBackToolbar(resources.getString(R.string.enter_code))

        binding.btIHaveACode.setOnClickListener {
            // The check reads the field's current text, but the value forwarded is the one the
            // completion listener last stored in code.
            if (binding.otpView.text.toString().length == 6) {
                listener?.onEnterSixDigitSelection(code)
                ScreenUtil.hideKeyBoard(activity as Activity)
            } else {
                Logs.p("otpView btIHaveACode: ${binding.otpView.text}")
                Logs.t(requireActivity(), resources.getString(R.string.activation_code_alert))
                (activity as HomeActivity).alertOk(resources.getString(R.string.activation_code_alert))
            }
        }

        binding.otpView.setOtpCompletionListener { otp ->
            Logs.p("otpView : $otp")
            code = otp
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing fast here means every later listener call can assume a host that implements the
        // callback.
        if (context is OnEnterSixDigitSelection) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnEnterSixDigitSelection")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment holding a detached host, and later clicks skip
        // the callback through the safe call.
        listener = null
    }

    interface OnEnterSixDigitSelection {
        fun onEnterSixDigitSelection(digit: String)
    }
}
