/*
 * Drives the photo flow between CaptureResultActivity and CameraCaptureActivity2 under
 * Robolectric. The review screen launches the camera screen for a result, and takePhotos plays
 * that screen and feeds its result back. The test checks that the review list grows, shrinks on
 * delete and ignores a cancelled camera, and that it returns saved files named after the company.
 * Permissions and Picasso's provider are set up before each test.
 */
package com.zallelor.android.modules.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.zallelor.android.R
import com.zallelor.android.databinding.ActivityCameraCapture2Binding
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.aprilapps.easyphotopicker.MediaFile

@RunWith(RobolectricTestRunner::class)
class CameraScreensTest {

    @Before
    fun grant() {
        // Picasso's provider gives it its context on a phone; Robolectric creates no providers.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun idle(ms: Long) {
        repeat((ms / 100).toInt()) {
            // Each round sleeps 20 ms of real time so work on other threads can post back, then
            // runs the main looper 100 ms ahead; 1200 ms means 12 rounds.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    /** Takes photos on the camera screen and hands its result back to the review screen. */
    private fun takePhotos(review: Activity, count: Int) {
        // The review screen must already have asked for the camera screen; the result is later
        // delivered against this request's intent.
        val request = shadowOf(review).nextStartedActivityForResult
        assertEquals(CameraCaptureActivity2::class.java.name, request.intent.component!!.className)
        val camera = Robolectric.buildActivity(CameraCaptureActivity2::class.java, request.intent).setup().get()
        val binding = DataBindingUtil.findBinding<ActivityCameraCapture2Binding>(
            camera.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!
        repeat(count) {
            binding.imgCapture.performClick()
            idle(1200)
        }
        camera.findViewById<TextView>(R.id.tvDone).performClick()
        val result = shadowOf(camera)
        shadowOf(review).receiveResult(request.intent, result.resultCode, result.resultIntent)
        idle(300)
    }

    @Test
    fun photosTakenComeBackAsTheList() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CaptureResultActivity::class.java)
            .putExtra("from_where", "camera").putExtra("companyName", "Taller")
        val review = Robolectric.buildActivity(CaptureResultActivity::class.java, intent).setup().get()
        takePhotos(review, 2)

        val grid = review.findViewById<RecyclerView>(R.id.rv)
        // Two photos give three items, so the adapter holds one more entry than the photos taken.
        assertEquals(3, grid.adapter!!.itemCount)
        val first = (grid.adapter as com.zallelor.android.modules.adapter.CaptureImagesAdapter).getAllUri()[1]
        review.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.rvViewPager).setCurrentItem(1, false)
        idle(300)
        review.findViewById<android.view.View>(R.id.imgDelete).performClick()
        assertEquals(2, grid.adapter!!.itemCount)
        // Deleting the pager's page 1 must leave in place the URI that the adapter held at index 1
        // before the delete.
        assertEquals(first, (grid.adapter as com.zallelor.android.modules.adapter.CaptureImagesAdapter).getAllUri()[1])

        grid.measure(0, 0)
        // A forced 1000 by 200 px layout gives the rows view holders that
        // findViewHolderForAdapterPosition can return.
        grid.layout(0, 0, 1000, 200)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        takePhotos(review, 1)
        assertEquals(3, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A cancelled camera result must leave the review screen open.
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(!review.isFinishing)

        review.findViewById<TextView>(R.id.tvDone).performClick()
        val list = shadowOf(review).resultIntent.getParcelableArrayListExtra<MediaFile>("list")!!
        assertEquals(2, list.size)
        list.forEach {
            // Names must start with the companyName extra, and each file's first byte must be
            // 0xFF, the first byte of a JPEG start marker.
            assertTrue(it.file.name.startsWith("Taller_"))
            assertEquals(0xFF.toByte(), it.file.readBytes()[0])
        }
    }
}
