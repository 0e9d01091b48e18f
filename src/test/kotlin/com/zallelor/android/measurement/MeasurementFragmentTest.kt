/*
 * Hosts MeasurementFragment in a plain FragmentActivity under Robolectric and checks a two-point
 * measurement from end to end. It places a start point, moves the AR session's camera half a metre
 * sideways, places an end point and expects exactly one distance label. It then checks that video
 * frames reached the listener and that clearing removes the label.
 */
package com.zallelor.android.measurement

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.ar.core.Pose
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.rendering.ViewRenderable
import com.zallelor.android.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.VideoFrame

@RunWith(RobolectricTestRunner::class)
class MeasurementFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)

    /**
     * Walks the scene graph depth-first and collects the tvText text of every node whose
     * renderable is a ViewRenderable; other nodes add nothing, but their children are still
     * searched.
     */
    private fun texts(parent: NodeParent): List<String> = parent.children.flatMap { node: Node ->
        val own = (node.renderable as? ViewRenderable)?.view?.findViewById<TextView>(R.id.tvText)?.text?.toString()
        listOfNotNull(own) + texts(node)
    }

    @Test
    fun measuresBetweenTwoPointsAndSendsFrames() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Reports OpenGL ES 3.0 to the activity manager before the fragment is added.
        shadowOf(manager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        activity.setContentView(FrameLayout(activity).apply { id = R.id.arFragment + 1 })
        val fragment = MeasurementFragment.newInstance("", "")
        var frames = 0
        fragment.setListener(object : MeasurementFragment.VideoFrameListener {
            override fun videoFrame(videoFrame: VideoFrame) {
                // Each frame is counted and released at once, since WebRTC VideoFrames are
                // reference-counted.
                frames++
                videoFrame.release()
            }

            override fun onArFragment(arSceneView: com.google.ar.sceneform.ArSceneView) {}
        })
        activity.supportFragmentManager.beginTransaction().replace(R.id.arFragment + 1, fragment).commitNow()
        idle()

        fragment.measureStartPoint()
        val session = fragment.arSceneViewObj!!.session!!
        val start = session.update().camera.pose
        // Keeps the same rotation and shifts x by 0.5; ARCore poses are in metres, so the expected
        // label is 0.5 m written as 50.00 cm.
        session.moveCamera(Pose(floatArrayOf(start.tx() + 0.5f, start.ty(), start.tz()),
            floatArrayOf(start.qx(), start.qy(), start.qz(), start.qw())))
        idle()
        fragment.measureEndPoint()
        idle()

        assertEquals(listOf("50.00 cm"), texts(fragment.arSceneViewObj!!.scene))
        assert(frames > 0)
        fragment.measureClear()
        assertEquals(emptyList<String>(), texts(fragment.arSceneViewObj!!.scene))
    }
}
