package com.zallelor.android.measurement

import android.annotation.SuppressLint
import com.zallelor.android.databinding.FragmentMeasurementFragCustomBinding
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.ux.ArFragment

/**
 * Top-level state is shared by every fragment instance in the process and survives fragment
 * recreation, so flags must be reset explicitly.
 */
lateinit var binding: FragmentMeasurementFragCustomBinding
/**
 * Holding a fragment in a top-level property outlives its host, hence the suppressed leak warning.
 */
@SuppressLint("StaticFieldLeak")
lateinit var arFragment: ArFragment
lateinit var distanceCardViewRenderable: ViewRenderable
lateinit var firstCubeRenderable: ModelRenderable
private var isLastNodeAdded = false
var isTracking = false
var isHitting = false
var isFirsrNodeAdded = false
var boolcheckgreater6 = false
private var param1: String? = null
private var param2: String? = null
