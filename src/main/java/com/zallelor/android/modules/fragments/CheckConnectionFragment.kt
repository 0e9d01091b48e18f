/*
 * Shows a diagnostics screen inside HomeActivity with five status rows: internet, signaling
 * server, camera, microphone and notifications. When the view is created, and on each tap of the
 * check button, statusChecking resets every row to a blue "checking" label and the host shows
 * progress. After 3000 ms, check writes a green or red result into each row, and the host reloads
 * its connectivity log. Tapping the camera, mic or notification row while access is missing either
 * asks HomeActivity to request it or opens a dialog that links to the app's system settings page.
 * All delayed work goes through one main-looper handler, which onDestroyView clears.
 */
package com.zallelor.android.modules.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentCheckConnectionBinding
import com.zallelor.android.helpers.PermissionCheckManager
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity

/**
 * Every use of activity is cast to HomeActivity or Activity, so this fragment must be hosted by
 * HomeActivity; any other host throws ClassCastException at the first cast.
 */
class CheckConnectionFragment : Fragment() {
    companion object {
        /**
         * Lets Java callers write CheckConnectionFragment.newInstance() without going through
         * Companion; no arguments Bundle is set.
         */
        @JvmStatic
        fun newInstance() = CheckConnectionFragment()
    }


    /**
     * Assigned in onCreateView and read by every later method, so nothing here may touch it before
     * the view exists or after onDestroyView.
     */
    private lateinit var binding: FragmentCheckConnectionBinding
    /**
     * Built from the host activity in onCreate; as a lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: SessionManager
    // Runs the delayed checks; what is still pending when the view goes is dropped with it.
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_check_connection, container, false
        )
        // Lets LiveData-bound expressions in the layout refresh while this fragment's lifecycle is
        // active.
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as HomeActivity).showBackToolbar(resources.getString(R.string.check_connection))
        // Labels are reset before the delayed check, so the rows read "checking" in blue for the
        // whole 3000 ms wait.
        statusChecking()

        // Each tap repeats the startup sequence: reset the labels, show progress, then after 3000
        // ms run check and reload the connectivity log.
        binding.btCheckConnection.setOnClickListener {
            statusChecking()

            (activity as HomeActivity).showProgress()

            handler.postDelayed({
                // activity is read when the runnable fires, not when it is posted; onDestroyView
                // removes pending runnables, so the fragment is still attached at that point.
                check(activity as Context)
                (activity as HomeActivity).loadConnectivityLog()
            }, 3000)
        }

        binding.llCamera.setOnClickListener {
            // When the camera permission is already granted, the tap does nothing; otherwise the
            // result of rationalCamera picks between a permission request and the settings dialog.
            if (ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            } else {
                if (PermissionCheckManager.rationalCamera(requireActivity())) {
                    // The permission is checked again just before asking, so askCameraPermission
                    // runs only while the permission is still missing.
                    if (ContextCompat.checkSelfPermission(
                            activity as Activity, Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                    } else {
                        (activity as HomeActivity).askCameraPermission()
                    }
                } else {
                    // This path offers no in-app request; the dialog's Settings button leads to
                    // the app details page, where the user grants the permission by hand.
                    alertOk(
                        activity as Context,
                        resources.getString(R.string.enable_camera),
                        resources.getString(R.string.camera_enable_alert)
                    )
                }
            }
        }

        binding.llMic.setOnClickListener {
            if (ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            } else {
                // Same decision as the camera row, using rationalMic and askMicPermission for
                // RECORD_AUDIO.
                if (PermissionCheckManager.rationalMic(requireActivity())) {
                    if (ContextCompat.checkSelfPermission(
                            activity as Activity, Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                    } else {
                        (activity as HomeActivity).askMicPermission()
                    }
                } else {
                    alertOk(
                        activity as Context,
                        resources.getString(R.string.enable_microphone),
                        resources.getString(R.string.microphone_enable_alert)
                    )
                }
            }
        }

        binding.llNotification.setOnClickListener {

            // Like the displayed status, the tap follows areNotificationsEnabled, which also holds
            // on versions without the POST_NOTIFICATIONS runtime permission.
            if (NotificationManagerCompat.from(activity as Context).areNotificationsEnabled()) {

            } else {
                // This inner check uses POST_NOTIFICATIONS, while the outer condition uses
                // areNotificationsEnabled, so the request is made only when both show
                // notifications as off.
                if (PermissionCheckManager.rationalNotification(requireActivity())) {
                    if (ContextCompat.checkSelfPermission(
                            activity as Activity, Manifest.permission.POST_NOTIFICATIONS
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                    } else {
                        (activity as HomeActivity).askNotificationPermission()
                    }
                } else {
                    // Sends the user to the app settings, where notifications can also be switched
                    // back on after being disabled there.
                    alertOk(
                        activity as Context,
                        resources.getString(R.string.enable_pushnotification),
                        resources.getString(R.string.notification_enable_alert)
                    )
                }
            }
        }

        (activity as HomeActivity).showProgress()

        // The 3000 ms delay is measured from view creation; onDestroyView removes the runnable,
        // so it never runs for a fragment that has left the screen.
        handler.postDelayed({
            check(activity as Context)
            (activity as HomeActivity).loadConnectivityLog()
        }, 3000)
    }

    override fun onDestroyView() {
        // A null token removes every runnable and message on this handler, covering both the
        // startup check and any check posted by a tap.
        handler.removeCallbacksAndMessages(null)
        // The removed check would have hidden the progress shown for it.
        (activity as? HomeActivity)?.hideProgress()
        // Pending work is cleared before the superclass tears the view down, so no runnable can
        // reach a binding whose view is gone.
        super.onDestroyView()
    }

    /**
     * Resets all five rows to the same blue placeholder, which check later overwrites one row at a
     * time.
     */
    private fun statusChecking() {
        binding.tvInternet.text = resources.getString(R.string.checking)
        binding.tvServer.text = resources.getString(R.string.checking)
        binding.tvCamera.text = resources.getString(R.string.checking)
        binding.tvMic.text = resources.getString(R.string.checking)
        binding.tvNotification.text = resources.getString(R.string.checking)

        binding.tvInternet.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_blue))
        binding.tvServer.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_blue))
        binding.tvCamera.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_blue))
        binding.tvMic.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_blue))
        binding.tvNotification.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_blue))
    }

    /**
     * Each row gets a green good or granted string, or a red not-good or denied string. For
     * example, camera granted and mic denied gives a green check_connection_permission on tvCamera
     * and a red check_connection_permissiondenied on tvMic.
     */
    private fun check(context: Context) {
        // The internet and server states come from HomeActivity, not from this fragment, so their
        // accuracy depends on the host's own tracking.
        if ((activity as HomeActivity).isInternetConnected()) {
            binding.tvInternet.text = resources.getString(R.string.check_connection_good)
            binding.tvInternet.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_green))
        } else {
            binding.tvInternet.text = resources.getString(R.string.check_connection_not_good)
            binding.tvInternet.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_red))
        }


        if ((activity as HomeActivity).isSignalingConnected()) {
            binding.tvServer.text = resources.getString(R.string.check_connection_good)
            binding.tvServer.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_green))
        } else {
            binding.tvServer.text = resources.getString(R.string.check_connection_not_good)
            binding.tvServer.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_red))
        }

        // Reads the permission state at the moment check runs, so a grant made during the 3000 ms
        // wait is reflected.
        if (ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            binding.tvCamera.text = resources.getString(R.string.check_connection_permission)
            binding.tvCamera.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_green))
        } else {
            binding.tvCamera.text = resources.getString(R.string.check_connection_permissiondenied)
            binding.tvCamera.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_red))
        }

        if (ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            binding.tvMic.text = resources.getString(R.string.check_connection_permission)
            binding.tvMic.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_green))
        } else {
            binding.tvMic.text = resources.getString(R.string.check_connection_permissiondenied)
            binding.tvMic.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_red))
        }

        // Only this row uses the context parameter; areNotificationsEnabled also turns false when
        // the user switches notifications off in system settings.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            binding.tvNotification.text = resources.getString(R.string.check_connection_permission)
            binding.tvNotification.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_green))
        } else {
            binding.tvNotification.text = resources.getString(R.string.check_connection_permissiondenied)
            binding.tvNotification.setTextColor(ContextCompat.getColor(activity as Context, R.color.color_red))
        }

    }

    private fun openSetting(activity: Activity) {
        // The "package" scheme with this app's package name targets the app's own details page
        // instead of the general settings list.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        // Uses the fragment's startActivity, which requires the fragment to still be attached when
        // the dialog button is pressed.
        startActivity(intent)
    }

    private fun alertOk(context: Context, title: String, body: String) {
        // The neutral button opens settings. The negative button, labelled with the
        // positive_button string, only dismisses the dialog.
        AlertDialog.Builder(context, R.style.my_dialog_theme).setTitle(title).setMessage(body)
            .setNeutralButton(resources.getString(R.string.settings_caps)) { dialog, which ->
                dialog.dismiss()
                // Callers pass activity, so this cast to Activity holds for every call made in
                // this fragment.
                openSetting(context as Activity)
            }
            .setNegativeButton(resources.getString(R.string.positive_button)) { dialog, which ->
                dialog.dismiss()
            }.setIcon(R.mipmap.ic_launcher).show()
    }

}
