/*
 * Shows a bottom sheet of attachment choices: camera, photos, video, record video, documents and
 * cancel. Each choice is sent to a DialogItemSelected listener that the caller supplies through
 * setListener. The sheet itself does not dismiss on those choices. Cancel dismisses it and also
 * clears ChatFragment's boolcheckbottomsheet flag.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zallelor.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pl.aprilapps.easyphotopicker.EasyImage

class CustomBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Stays null until setListener is called. Until then the option buttons do nothing, because of
     * the safe calls below.
     */
    private var dialogItemSelected: DialogItemSelected? = null
    private var ctx: Context? = null
    private var easyImage: EasyImage? = null
    /**
     * Keeps the inflated root. onViewCreated finds its buttons through requireView instead.
     */
    private var self: View? = null

    companion object{
        const val TAG= "CustomBottomSheetDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the dialog is created, so the sheet shows with this theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.plus_layout, container, false)
        // The transparent root lets the corners and background from the dialog theme show through.
        self?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        return self
    }

    /**
     * Call this before the sheet is shown. The listener is not saved in any state, so a sheet
     * recreated by the system has no listener.
     */
    fun setListener(dialogItemSelected: DialogItemSelected) {
        this.dialogItemSelected = dialogItemSelected
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel is the only button that both dismisses the sheet and resets the shared flag.
        // Dismissing any other way leaves the flag unchanged.
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
            ChatFragment.MyVariables.boolcheckbottomsheet = false
        }

        requireView().findViewById<TextView>(R.id.camera_btn).setOnClickListener {
            // The listener decides whether to dismiss the sheet after a choice.
            dialogItemSelected?.onCameraClick()
        }

        requireView().findViewById<TextView>(R.id.photos_btn).setOnClickListener {
            dialogItemSelected?.onPhotosClick()
        }

        requireView().findViewById<TextView>(R.id.video_btn).setOnClickListener {
            dialogItemSelected?.onVideoClick()
        }

        requireView().findViewById<TextView>(R.id.recordvideo_btn).setOnClickListener {
            dialogItemSelected?.onRecordVideoClick()
        }

        requireView().findViewById<TextView>(R.id.documents_btn).setOnClickListener {
            dialogItemSelected?.openDocumentClick()
        }
    }

    interface DialogItemSelected {
      fun onCameraClick()
      fun onPhotosClick()
      fun onVideoClick()
      fun onRecordVideoClick()
      fun openDocumentClick()
    }
}
