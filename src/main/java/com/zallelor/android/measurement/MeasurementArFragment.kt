/*
 * Extends Sceneform's ArFragment so an optional listener hears when the fragment asks for its AR
 * session configuration; the default configuration is then used unchanged.
 */
package com.zallelor.android.measurement

import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.sceneform.ux.ArFragment

/** For measurement device  */
class MeasurementArFragment : ArFragment() {
    private var listener: OnCompleteListener? = null
    fun setListener(listener: OnCompleteListener) {
        this.listener = listener
    }

    override fun getSessionConfiguration(session: Session): Config {
        // Runs the callback before the default config is built; with no listener set, nothing is
        // called.
        listener?.onComplete()
        return super.getSessionConfiguration(session)
    }

    interface OnCompleteListener {
        fun onComplete()
    }

    companion object {
        /**
         * Return a new `MeasurementArFragment` instance.
         */
        @JvmStatic
        fun newInstance(): MeasurementArFragment {
            return MeasurementArFragment()
        }
    }
}
