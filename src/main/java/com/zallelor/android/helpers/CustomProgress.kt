package com.zallelor.android.helpers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A modal spinner shown while a request runs. The dialog is built on the first show, so the
 * object can be created before its screen has a window.
 */
class CustomProgress(private val context: Context) {

    private var dialog: Dialog? = null

    fun progressShow() {
        // Reused on later shows, so repeated shows never stack dialogs.
        val shown = dialog ?: Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Back cannot dismiss it; only progressHide does.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog = shown
        if (!shown.isShowing) shown.show()
    }

    fun progressHide() {
        // Does nothing before the first show.
        dialog?.let { if (it.isShowing) it.dismiss() }
    }
}
