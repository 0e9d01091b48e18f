/*
 * Runs an AR tape measure inside a host screen. A child ArFragment from the layout shows the
 * camera, and placing a point hit-tests the screen centre against detected planes and anchors a
 * small sphere there. Every second point closes a pair: a thin cylinder is drawn between the two,
 * and a label at their midpoint shows the distance in m or cm. On each scene frame the fragment
 * updates tracking and hit state to show or hide the add button, places a preview line to the
 * centre while a first point is pending, and checks the light level. After onStart, the whole
 * fragment view is also drawn into bitmaps at most every FRAME_INTERVAL_MS and passed as video
 * frames to a VideoFrameListener.
 */
package com.zallelor.android.measurement

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentMeasurementFragCustomBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.isSupported
import com.google.ar.core.Anchor
import com.google.ar.core.Config
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.BaseArFragment
import com.google.ar.sceneform.ux.TransformableNode
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.sqrt

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * These file-level properties are shared by every MeasurementFragment instance and outlive any one
 * of them; binding is replaced on each onCreateView, and arFragment on each initMeasurement.
 */
private lateinit var binding: FragmentMeasurementFragCustomBinding
private var arFragment: ArFragment? = null
private var isFirstNodeAdded: Boolean = false
/**
 * Filled asynchronously by initMeasurement once its material is ready; points placed before that,
 * or on API levels below 24, get a null renderable and show no sphere.
 */
private var firstCubeRenderable: ModelRenderable? = null
/**
 * Always the most recently built distance label; measureDistanceOf2Points writes its text, so it
 * must be assigned before that call.
 */
private var distanceCardViewRenderable: ViewRenderable? = null
private var isTracking: Boolean = false
private var isHitting: Boolean = false
/**
 * Set after an undo on a scene with more than six children has removed four anchors; while it is
 * set, such undos remove at most three. clearAllNodes resets it.
 */
private var boolcheckgreater6: Boolean = false

class MeasurementFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var session: Session? = null
    /**
     * Holds the first point of a pair until the second one arrives; createLineNodeForScene resets
     * both ends to null once the pair is drawn.
     */
    private var firstAnchorNode: AnchorNode? = null
    private var lastAnchorNode: AnchorNode? = null
    /**
     * The most recent centre marker placed by addNodeToScene while a first point is pending.
     */
    private var centerAnchorNode: AnchorNode? = null
    /**
     * One entry per finished measurement, added only after its label renderable has been built.
     */
    private val mainList = ArrayList<NodesModel>()
    /**
     * Every centre marker placed so far; each new marker removes all earlier ones from the scene,
     * but they stay in this list.
     */
    private val anchorNodeList = ArrayList<AnchorNode>()
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoFrameListener: VideoFrameListener? = null
    private var isCapturing = false
    private var isMeasurementStarted = false
    /**
     * Uptime of the last frame sent, used to space frames at least FRAME_INTERVAL_MS apart.
     */
    private var lastFrameMs = 0L

    /** Where the measurement view's frames go: the call's video source. */
    interface VideoFrameListener {
        fun videoFrame(videoFrame: VideoFrame)
        fun onArFragment(arSceneView: ArSceneView)
    }

    /**
     * Null until initMeasurement has found the child AR fragment.
     */
    val arSceneViewObj: ArSceneView?
        get() = arFragment?.arSceneView

    fun setSurfaceTextureHelper(surfaceTextureHelper: SurfaceTextureHelper) {
        this.surfaceTextureHelper = surfaceTextureHelper
    }

    fun setListener(listener: VideoFrameListener) {
        videoFrameListener = listener
    }

    /**
     * Start and end behave the same: whether a point opens or closes a pair depends only on
     * firstAnchorNode, not on which of these methods is called.
     */
    fun measureStartPoint() = createLineNode()

    fun measureEndPoint() = createLineNode()

    fun measureUndo() {
        // Runs the undo button's click listener, so it does nothing until initMeasurement has
        // attached that listener.
        binding.imgUndo.performClick()
    }

    fun measureClear() = clearAllNodes()

    fun stopCapture() {
        // The update listener stays attached and captureFrame just returns; capture restarts only
        // after onViewCreated resets isMeasurementStarted and onStart runs again.
        isCapturing = false
    }

    /** Draws the measurement view into a frame for the listener, at most FRAME_INTERVAL_MS apart. */
    private fun captureFrame() {
        val view = view ?: return
        val listener = videoFrameListener ?: return
        val now = SystemClock.uptimeMillis()
        // Skips when capture is off, when the view has no size yet (createBitmap rejects zero
        // sizes), or when too little time has passed. For example, with the last frame sent at
        // 1000 ms, a call at 1030 returns and a call at 1050 sends.
        if (!isCapturing || view.width == 0 || view.height == 0 || now - lastFrameMs < FRAME_INTERVAL_MS) return
        lastFrameMs = now
        // A fresh ARGB_8888 bitmap is allocated for each frame at four bytes per pixel, about 8.3
        // MB for a 1080 by 1920 view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws the fragment's whole view hierarchy, so the buttons and overlays in the layout are
        // part of the frame.
        view.draw(Canvas(bitmap))
        // Rotation is 0, and the timestamp is the uptime in nanoseconds, so 1050 ms becomes
        // 1,050,000,000 ns.
        val frame = VideoFrame(VideoFrame.BitmapBuffer(bitmap), 0, TimeUnit.MILLISECONDS.toNanos(now))
        val handler = surfaceTextureHelper?.handler
        // With a helper set, delivery is posted to its handler thread; without one, the listener
        // is called directly on the current thread.
        if (handler == null) listener.videoFrame(frame) else handler.post { listener.videoFrame(frame) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_measurement_frag_custom,
            container,
            false
        )
        // Lets bound expressions in the layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logs.p("onViewCreated - Measurement")
        // A new view needs its own setup, so the next onStart runs initMeasurement again.
        isMeasurementStarted = false
    }

    /** The measurement starts once the child AR fragment has its view, which is by onStart. */
    override fun onStart() {
        super.onStart()
        // Keeps repeated onStart calls, such as when the app returns from the background, from
        // adding the listeners twice.
        if (isMeasurementStarted) return
        isMeasurementStarted = true
        initMeasurement()
        // Capture starts only when the child AR fragment was found. The listener is then handed
        // the scene view, and a second per-frame listener, beside the one from initMeasurement,
        // offers every frame to captureFrame.
        arFragment?.let { fragment ->
            isCapturing = true
            fragment.arSceneView.scene.addOnUpdateListener { captureFrame() }
            videoFrameListener?.onArFragment(fragment.arSceneView)
        }
    }

    companion object {
        /**
         * Both arguments are ignored, and the fragment is returned without arguments.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MeasurementFragment()

        /**
         * 50 ms between frames caps capture at 20 frames per second.
         */
        private const val FRAME_INTERVAL_MS = 50L
    }

    private fun initMeasurement() {
        Logs.p("initMeasurement")
        // Stops before any listener is attached when isSupported() is false; with no attached
        // activity, the !! throws.
        if (!activity?.isSupported()!!) {
            return
        }
        // The ArFragment tagged "arfragment" is a child of this fragment, from its layout; without it
        // arFragment stays null and the listeners below are never attached.
        arFragment =
            childFragmentManager.findFragmentByTag("arfragment")
                    as ArFragment?
        instantPlace()

        // Tapping a plane only logs the hit; points are placed at the screen centre through the
        // add button or through measureStartPoint and measureEndPoint.
        arFragment?.setOnTapArPlaneListener(
            (BaseArFragment.OnTapArPlaneListener { hitResult: HitResult?, _: Plane?, _: MotionEvent? ->
                Logs.p("setOnTapArPlaneListener : $hitResult")
            }))

        arFragment?.getArSceneView()?.getScene()?.addOnUpdateListener { frameTime ->
            // Let the fragment update its state first.
            arFragment?.onUpdate(frameTime)
            // Per frame, in order: tracking and hit state update the add button, a centre preview
            // is placed, and the light level is checked.
            onUpdate()
            addCenterObject()
            Logs.p("mainListSize : ${mainList.size}")
            Logs.p("mainList : $mainList")

            try {
                // Any exception here, such as one from session.update(), is only logged, so it
                // does not escape the scene's update listener.
                checkLightEstimate()
            } catch (e: Exception) {
                Logs.p("light estimation failed")
            }

            // Refers to the session made by instantPlace, which is separate from the AR view's own
            // session.
            if (session == null) {
                Logs.p("session is null")
            } else {
                Logs.p("session is not-null")
            }
        }

        binding.btAddNode.setOnClickListener {
            createLineNode()
        }

        // Undo removes the most recently added anchor nodes; with fewer than six scene children everything is cleared.
        binding.imgUndo.setOnClickListener {
            val scene = arFragment!!.arSceneView.scene
            // Copied in reverse so the newest children come first and removing nodes does not
            // change the list being iterated; size counts every scene child, not only AnchorNodes.
            val children = ArrayList(scene.children.asReversed())
            val size = children.size
            Log.d("printing_size", size.toString())
            Log.d("size_anchornodelist", anchorNodeList.size.toString())
            var counter = 0
            for (node in children) {
                if (node is AnchorNode) {
                    // With exactly six children, up to four anchored AnchorNodes are removed,
                    // newest first.
                    if (size == 6) {
                        Log.d("sizeis6", "is6")
                        if (node.anchor != null && counter < 4) {
                            node.isEnabled = false
                            // Detaching stops ARCore tracking the anchor before the node leaves
                            // the scene.
                            node.anchor!!.detach()
                            counter++
                            arFragment!!.arSceneView.scene.removeChild(node)
                            node.setParent(null)
                            node.renderable = null
                        }
                    } else if (size > 6) {
                        // Above six children the count depends on the flag. For example, with
                        // eight children the first undo removes the four newest anchored nodes and
                        // sets boolcheckgreater6, and each later undo removes at most three.
                        Log.d("sizegreaterthan6", "greaterthan6")
                        if (node.anchor != null && counter < 4 && !boolcheckgreater6) {
                            node.isEnabled = false
                            node.anchor!!.detach()
                            counter++
                            arFragment!!.arSceneView.scene.removeChild(node)
                            node.setParent(null)
                            if (counter == 4)
                                boolcheckgreater6 = true
                            node.renderable = null
                        } else if (node.anchor != null && counter < 3 && boolcheckgreater6) {
                            node.isEnabled = false
                            node.anchor!!.detach()
                            counter++
                            arFragment!!.arSceneView.scene.removeChild(node)
                            node.setParent(null)
                            node.renderable = null
                        }
                    } else {
                        // Below six children, each AnchorNode found calls clearAllNodes, which
                        // removes every anchored AnchorNode.
                        Log.d("sizelessthan6", "lessthan6")
                        clearAllNodes()
                    }
                }
            }
        }

        binding.imgClearAll.setOnClickListener {
            clearAllNodes()
        }
        // Material and shape futures are built only on API 24 and up; below that,
        // firstCubeRenderable stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val colorRed: com.google.ar.sceneform.rendering.Color =
                com.google.ar.sceneform.rendering.Color()
            // The sphere has a radius of 0.02 m and is centred on its node; it is assigned when
            // the material future completes, not during this call.
            MaterialFactory.makeTransparentWithColor(activity, colorRed)
                .thenAccept { material: Material? ->
                    firstCubeRenderable = ShapeFactory.makeSphere(
                        .02f,
                        Vector3.zero(),
                        material
                    )

                    // Set the material properties so that it does not have any shadows.
                    firstCubeRenderable?.setShadowCaster(false)
                    firstCubeRenderable?.setShadowReceiver(false)
                }
        }
        arFragment?.getArSceneView()?.viewTreeObserver?.addOnWindowFocusChangeListener {
            if (it) {
                Logs.p("hasFocus : $it")
            } else {
                Logs.p("hasFocus e: $it")
            }
        }

        arFragment?.setOnSessionInitializationListener {
            Logs.p("setOnSessionInitializationListener e: $it")
        }


    }

    private fun instantPlace() {
        // Creates a separate ARCore Session for the activity and keeps it in session; the light
        // check and the label anchors use the AR view's own session instead.
        session = Session(activity)
        Config(session)
    }

    private fun checkLightEstimate() {
        // update() pulls the latest frame from the AR view's session; with no session yet, this is
        // null and nothing changes.
        val frame = arFragment?.arSceneView?.session?.update()
        if (frame != null) {
            val intens = frame.lightEstimate.environmentalHdrMainLightIntensity
            for (c in intens) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val lightIntensityPct =
                    arFragment?.arSceneView?.scene?.sunlight?.light?.intensity
                if (lightIntensityPct != null) {
                    // Values below 200 show the warning: 150 shows it, and 250 hides it.
                    val littleLight: Boolean = lightIntensityPct < 200
                    if (littleLight) {
                        binding.tvLightWarning.visibility = View.VISIBLE
                    } else {
                        binding.tvLightWarning.visibility = View.GONE
                    }
                }
            } else {
                TODO("VERSION.SDK_INT < N")
            }
        }
    }


    /**
     * Requires a non-null anchor, since the !! throws otherwise; the node is removed from the
     * scene before it is disabled and detached.
     */
    private fun clearNodesModel(anchorNode: AnchorNode) {
        arFragment?.getArSceneView()?.getScene()?.removeChild(anchorNode)
        anchorNode.isEnabled = false
        anchorNode.anchor!!.detach()
        anchorNode.setParent(null)
    }


    private fun clearAllNodes() {
        val scene = arFragment!!.arSceneView.scene
        // Copied so removeChild does not change the list being iterated; the pending
        // firstAnchorNode and the lists keep their entries.
        val children = ArrayList(scene.children)
        for (node in children) {
            if (node is AnchorNode) {
                if (node.anchor != null) {
                    node.anchor!!.detach()
                    arFragment!!.arSceneView.scene.removeChild(node)
                }
            }
        }
        // Resets the undo state so the next undo above six children removes four again.
        boolcheckgreater6 = false
    }

    private fun measureDistanceOf2Points(startAnchor: AnchorNode, endAnchor: AnchorNode) {
        val startPoint = startAnchor.worldPosition
        val endPoint = endAnchor.worldPosition
        // Straight-line distance in metres: points (0,0,0) and (0.3,0.4,0) give 0.5.
        val distance = calculateDistance(startPoint, endPoint)

        measureDistanceOf2Points(distance)
    }

    private fun measureDistanceOf2Points(distanceMeter: Float) {
        // Writes into distanceCardViewRenderable, so it always updates the label built most
        // recently.
        val distance = makeDistanceTextWithCM(distanceMeter)

        Logs.p("distance: $distance")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (distanceCardViewRenderable!!.view as CardView).findViewById<TextView>(R.id.tvText).text = distance
        } else {
            TODO("VERSION.SDK_INT < N")
        }
    }

    private fun makeDistanceTextWithCM(distanceMeter: Float): String {

        // Uses metres from 1 up and centimetres below, with two decimals in the default locale:
        // 1.234 gives "1.23 m" and 0.456 gives "45.60 cm". Some locales print a comma instead of a
        // point.
        return if (distanceMeter >= 1) {
            "${"%.2f".format(distanceMeter)} m"
        } else {
            "${
                "%.2f".format(
                    changeUnit(
                        distanceMeter,
                        "cm"
                    )
                )
            } cm"
        }

    }

    private fun changeUnit(distanceMeter: Float, unit: String): Float {
        // Unknown units return the value unchanged, in metres; "inch" uses a factor of 39, so 2 m
        // gives 78.
        return when (unit) {
            "cm" -> {
                distanceMeter * 100
            }
            "mm" -> {
                distanceMeter * 1000
            }
            "inch" -> {
                distanceMeter * 39
            }
            else -> distanceMeter
        }
    }

    private fun calculateDistance(objectPose0: Vector3, objectPose1: Vector3): Float {
        // Passes the per-axis differences; their sign does not matter, since each one is squared.
        return calculateDistance(
            objectPose0.x - objectPose1.x,
            objectPose0.y - objectPose1.y,
            objectPose0.z - objectPose1.z
        )
    }

    private fun calculateDistance(x: Float, y: Float, z: Float): Float {
        return sqrt(x.pow(2) + y.pow(2) + z.pow(2))
    }

    private fun createLineNode() {
        // arFrame is null until the AR view has produced a frame; until then this only logs.
        val frame = arFragment?.arSceneView?.arFrame
        // Half of the activity content view's size, for example (540, 960) for a 1080 by 1920
        // view.
        val hitTestResultPoint: Point = getScreenCenter()
        var hitTestResult: HitResult
        if (frame != null) {
            val hitTestResultList = frame.hitTest(
                hitTestResultPoint.x.toFloat(),
                hitTestResultPoint.y.toFloat()
            )
            // ARCore returns hits nearest first, so the first plane hit inside its polygon is the
            // closest one, and the loop stops there.
            for (i in hitTestResultList) {
                hitTestResult = i
                val trackable = hitTestResult.trackable

                // Check if any plane was hit, and if it was hit inside the plane polygon.
                if (trackable is Plane && trackable.isPoseInPolygon(hitTestResult.hitPose)) {
                    val fragment = arFragment!!
                    val createAnchor = hitTestResult.createAnchor()
                    createLineNodeForScene(fragment, createAnchor)
                    break
                }
            }
        } else {
            Logs.p("else called")
        }
    }

    private fun addCenterObjectNew() {
        val sceneCamera = arFragment?.arSceneView?.scene?.camera
        val hitTestResultPoint: Point = getScreenCenter()
        sceneCamera?.screenPointToRay(
            hitTestResultPoint.x.toFloat(),
            hitTestResultPoint.y.toFloat()
        )

        val sceneView = arFragment?.getArSceneView()
        val camera = sceneView?.arFrame?.camera
        // Anchors a node at the camera's own pose, and only while the camera is tracking; the !!
        // throws when the AR view has no session.
        if (camera != null && camera.trackingState == TrackingState.TRACKING) {
            val camPose: Pose = camera.pose
            val fragment = arFragment!!
            val anchor: Anchor? = sceneView?.session?.createAnchor(camPose)
            addNodeToScene(fragment, anchor!!)
        }
    }

    private fun getScreenCenter(): Point {
        val view = activity?.findViewById<View>(android.R.id.content)
        // Falls back to (0, 0), the top-left corner, when there is no activity or content view.
        return if (view == null) {
            Point(0, 0)
        } else Point(view.width / 2, view.height / 2)
    }

    private fun createLineNodeForScene(fragment: ArFragment, createAnchor: Anchor) {
        // The sphere hangs on a TransformableNode under the anchor node so the user can move it,
        // and select() shows it as the active node.
        val anchor = AnchorNode(createAnchor)
        val node = TransformableNode(fragment.getTransformationSystem())
        node.renderable = firstCubeRenderable
        node.setParent(anchor)
        fragment.getArSceneView().getScene().addChild(anchor)
        node.select()
        val lifecycleListener = object : Node.LifecycleListener {
            override fun onDeactivated(node: Node?) {
                Logs.p("Scene : onDeactivated")

            }

            override fun onActivated(node: Node?) {
                Logs.p("Scene : onActivated")
            }

            override fun onUpdated(node: Node?, frameTime: FrameTime?) {
                Logs.p("Scene : onUpdated")
            }
        }

        // The listener only logs activation, deactivation and each update.
        anchor.addLifecycleListener(lifecycleListener)

        // Pairing: the first call stores firstAnchorNode and the second stores lastAnchorNode. For
        // example, points A, B and C draw A–B and leave C pending as a new first point.
        if (firstAnchorNode == null) {
            isFirstNodeAdded = true
            firstAnchorNode = anchor
        } else {
            isFirstNodeAdded = false
            lastAnchorNode = anchor
        }
        // Both ends are cleared after drawing, so measurements are separate segments, not a chain.
        if (firstAnchorNode != null && lastAnchorNode != null) {
            drawLine(firstAnchorNode!!, lastAnchorNode!!)
            addIntoMainList(firstAnchorNode!!, lastAnchorNode!!)
            firstAnchorNode = null
            lastAnchorNode = null
        }
    }

    // Places a distance label at the midpoint between both anchors.
    private fun addIntoMainList(startAnchor: AnchorNode, endAnchor: AnchorNode) {
        // Midpoint of the two world positions: (0,0,0) and (0.4,0,0.2) give (0.2,0,0.1).
        val centerPose = floatArrayOf(
            (startAnchor.worldPosition.x + endAnchor.worldPosition.x) / 2,
            (startAnchor.worldPosition.y + endAnchor.worldPosition.y) / 2,
            (startAnchor.worldPosition.z + endAnchor.worldPosition.z) / 2
        )
        val centerRotation = floatArrayOf(0f, 0f, 0f, 0f)
        val mPose = Pose(centerPose, centerRotation)
        // Uses the AR view's session; the !! throws if it has none.
        val midAnchor = arFragment!!.arSceneView.session!!.createAnchor(mPose)
        val midAnchorNode = AnchorNode(midAnchor)
        midAnchorNode.isSmoothed = true
        // The midpoint node joins the scene at once, and its label arrives later, when the
        // renderable future completes.
        midAnchorNode.setParent(arFragment!!.arSceneView.scene)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The label is built asynchronously from text_layout, and only on API 24 and up.
            ViewRenderable.builder()
                .setView(activity, R.layout.text_layout)
                .build()
                .thenAccept { viewRenderable ->
                    distanceCardViewRenderable = viewRenderable
                    viewRenderable.setShadowReceiver(false)
                    viewRenderable.setShadowCaster(false)
                    val andyNode: TransformableNode =
                        TransformableNode(arFragment!!.getTransformationSystem())
                    val textNode = andyNode
                    // The label can be dragged but not rotated or scaled.
                    andyNode.rotationController.isEnabled = false
                    textNode.scaleController.isEnabled = false
                    textNode.translationController.isEnabled = true
                    textNode.renderable = andyNode.renderable

                    textNode.setParent(midAnchorNode)

                    // helpNode carries the card and turns it toward the camera once, when it is
                    // created; it does not follow later camera moves.
                    val helpNode = Node()
                    helpNode.setParent(andyNode)
                    val cameraPosition = arFragment?.arSceneView?.scene?.camera?.worldPosition
                    helpNode.worldRotation =
                        Quaternion.lookRotation(
                            Vector3.subtract(
                                cameraPosition,
                                helpNode.worldPosition
                            ), Vector3.up()
                        )

                    // Raised 0.010 m, one centimetre, above the midpoint.
                    helpNode.worldPosition = Vector3(
                        midAnchorNode.worldPosition.x,
                        midAnchorNode.worldPosition.y + 0.010f,
                        midAnchorNode.worldPosition.z
                    )

                    helpNode.renderable = distanceCardViewRenderable
                    // Runs after the renderable is stored, since the distance text is written into
                    // it.
                    measureDistanceOf2Points(startAnchor, endAnchor)
                    // Recorded only on success; a failed build adds no entry.
                    mainList.add(
                        NodesModel(
                            startAnchor,
                            endAnchor,
                            midAnchorNode
                        )
                    )
                }
                .exceptionally {
                    // On failure the error message is shown in a dialog, the midpoint anchor stays
                    // in the scene without a label, and null completes the future.
                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setMessage(it.message).setTitle(R.string.Error)
                    val dialog = builder.create()
                    dialog.show()
                    return@exceptionally null
                }
        }
    }

    /**
     * Runs every frame. At the first plane hit inside its polygon, it creates an anchor and hands
     * it to addNodeToScene, which uses it only while a first point is pending.
     */
    private fun addCenterObject() {
        Logs.p("addCenterObject")

        val frame = arFragment?.arSceneView?.arFrame
        val hitTestResultPoint: Point = getScreenCenter()

        if (frame != null) {
            val hitTestResultList = frame.hitTest(
                hitTestResultPoint.x.toFloat(), hitTestResultPoint.y.toFloat()
            )
            for (hitTestResult: HitResult in hitTestResultList) {
                val trackable = hitTestResult.trackable
                if (trackable is Plane &&
                    trackable.isPoseInPolygon(hitTestResult.hitPose)
                ) {
                    addNodeToScene(arFragment!!, hitTestResult.createAnchor())
                    break
                }
            }
        } else {
            Logs.p("else called")
        }
    }

    private fun addNodeToScene(fragment: ArFragment, createAnchor: Anchor) {
        Logs.p("addNodeToScene")
        val anchor = AnchorNode(createAnchor)
        val node = TransformableNode(fragment.getTransformationSystem())
        // Nothing is added unless a first point is pending; then the marker becomes the live end
        // of a preview line from that point.
        if (firstAnchorNode != null) {
            node.renderable = firstCubeRenderable
            node.setParent(anchor)
            fragment.getArSceneView().getScene().addChild(anchor)
            node.select()
            centerAnchorNode = anchor
            // Earlier markers are removed before this one joins the list; their preview lines are
            // their children, so the lines go with them.
            for (mAnchor in anchorNodeList)
                arFragment?.arSceneView?.scene?.removeChild(mAnchor)

            if (firstAnchorNode != null && centerAnchorNode != null)
                drawLine(firstAnchorNode!!, centerAnchorNode!!)
            anchorNodeList.add(anchor)
            Logs.p("anchorNodeList : ${anchorNodeList.size}")
        }
    }

    private fun drawLine(startAnchor: AnchorNode, endAnchor: AnchorNode) {
        val pt0 = startAnchor.worldPosition
        val pt1 = endAnchor.worldPosition
        // diff runs from the end point to the start point, and its length is the line's length in
        // metres.
        val diff = Vector3.subtract(pt0, pt1)

        val diffLength = diff.length()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val colorRed: com.google.ar.sceneform.rendering.Color =
                com.google.ar.sceneform.rendering.Color()
            // A new material future is made for each line, and the line appears when it completes,
            // not during this call.
            MaterialFactory.makeTransparentWithColor(activity, colorRed)
                .thenAccept { material: Material? ->
                    val cylinder =
                        ShapeFactory.makeCylinder(
                            .0025f, diffLength,
                            Vector3(0f, diffLength / 2, 0f), material
                        )
                    cylinder.setShadowReceiver(false)
                    cylinder.setShadowCaster(false)
                    val node = Node()
                    // Parented to the end anchor, so the line starts at the end point and moves
                    // with it.
                    node.setParent(endAnchor)
                    node.renderable = cylinder
                    // lookRotation faces the node from end toward start, and the 270-degree turn
                    // about x swings the cylinder's y axis onto that direction so it reaches the
                    // start point.
                    node.worldRotation =
                        Quaternion.multiply(
                            Quaternion.lookRotation(
                                Vector3.subtract(
                                    pt0, pt1
                                ).normalized(), Vector3.up()
                            ), Quaternion.axisAngle(Vector3(1f, 0f, 0f), 270f)
                        )
                }
        }
    }

    private fun onUpdate() {
        val trackingChanged = updateTracking()
        // The add button is the view whose visibility follows the hit state.
        val contentView: View? = binding.btAddNode
        if (trackingChanged) {
            contentView?.invalidate()
        }

        // Hit state is checked only while tracking, so after tracking is lost the button keeps the
        // visibility it last had.
        if (isTracking) {
            val hitTestChanged = updateHitTest()
            if (hitTestChanged) {
                // A plane under the screen centre shows the add button and tints the centre mark
                // with colorPrimary; otherwise the button hides and the mark uses colorAccent.
                if (isHitting) {
                    contentView?.visibility = View.VISIBLE
                    binding.imgCenter.setImageResource(R.color.colorPrimary)
                } else {
                    contentView?.visibility = View.GONE
                    binding.imgCenter.setImageResource(R.color.colorAccent)
                }

            }
        }
    }

    /**
     * Performs frame.hitTest at the screen center and returns whether the hit state changed.
     */
    private fun updateHitTest(): Boolean {

        val frame = arFragment?.arSceneView?.arFrame
        val hitTestResultPoint = getScreenCenter()
        var hitTestResult: HitResult
        val wasHitting = isHitting
        // Reset first, so a missing frame or no plane hit both mean not hitting.
        isHitting = false

        if (frame != null) {
            val hitTestResultList = frame.hitTest(
                hitTestResultPoint.x.toFloat(),
                hitTestResultPoint.y.toFloat()
            )

            for (i: Int in hitTestResultList.indices) {
                hitTestResult = hitTestResultList[i]
                val trackable = hitTestResult.trackable

                // Check if any plane was hit, and if it was hit inside the plane polygon.
                if (trackable is Plane && trackable.isPoseInPolygon(hitTestResult.hitPose)) {
                    isHitting = true
                    break
                }
            }
        }
        // True only on a change: going from not hitting to hitting, or back, returns true, and
        // staying the same returns false.
        return wasHitting != isHitting
    }

    /**
     * Updates the camera tracking state and returns whether it has changed.
     */
    private fun updateTracking(): Boolean {

        val frame = arFragment?.arSceneView?.arFrame
        val wasTracking = isTracking
        // Requires arFrame to be non-null, since the !! throws otherwise. Only TRACKING counts;
        // PAUSED and STOPPED both count as not tracking.
        isTracking = frame!!.getCamera().getTrackingState() == TrackingState.TRACKING
        return isTracking != wasTracking
    }
}
