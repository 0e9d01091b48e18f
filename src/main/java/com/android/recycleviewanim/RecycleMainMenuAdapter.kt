/*
 * Renders a top-level menu in which the rows at adapter positions 3 and 4 each hold a nested
 * RecyclerView built from the shared innerMenuList, and every other row forwards its tap straight
 * to the listener. Tapping row 3 or 4 toggles its inner list, tracked by one adapter-wide flag per
 * row, swaps the title text and arrow icon, and animates the height through expandView or
 * collapseView. Taps inside an inner list reach mainMenuClickListener with the outer position and
 * both labels. Every row tap also blinks the title once.
 */
package com.android.recycleviewanim

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R
import com.zallelor.android.modules.activity.HomeActivity

import kotlin.math.roundToLong

class RecycleMainMenuAdapter(
    private val activity: HomeActivity,
    private val mainMenuList: List<String>,
    private val innerMenuList: List<String>,
    private val mainMenuClickListener: MainMenuClickListener?
) : RecyclerView.Adapter<RecycleMainMenuAdapter.ViewHolder>() {

    /**
     * Reassigned to a fresh main-looper Handler in each onCreateViewHolder call, so whichever one
     * is current posts to the main thread; it is only used from click handlers on holders that
     * already exist.
     */
    lateinit var handler: Handler
    /**
     * These flags are true while the inner list of row 3 (this one) or row 4 (the next one) is
     * expanded; they live on the adapter rather than the holder, so a rebind does not reset them.
     */
    var isQuoteMenuClicked = false
    var isCatlogMenuClicked = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.raw_recycleview_main_menu, parent, false)
        val mainLooper = Looper.getMainLooper()
        handler = Handler(mainLooper)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mainMenuList[holder.absoluteAdapterPosition]

        // Only these two rows get an inner adapter, and both show the same innerMenuList; in this
        // branch the inner list's visibility is not set, so it keeps whatever the layout or the
        // previous binding left.
        if (holder.absoluteAdapterPosition == 3 || holder.absoluteAdapterPosition == 4) {
            holder.imageView.visibility = View.VISIBLE
            holder.innerRecycleView.layoutManager = LinearLayoutManager(activity)

            val adapter = RecycleInnerMenuAdapter(
                holder.absoluteAdapterPosition,
                innerMenuList,
                object : InnerMenuClickListener {
                    override fun onInnerMenuClick(innerMenuPos: Int, menuName: String) {
                        // Both position arguments end up equal to the row position (3 or 4),
                        // because the inner adapter was constructed with that position and passes
                        // it back as innerMenuPos.
                        mainMenuClickListener?.onMainMenuClick(
                            holder.absoluteAdapterPosition,
                            innerMenuPos,
                            mainMenuList[holder.absoluteAdapterPosition],
                            menuName
                        )
                    }
                })

            holder.innerRecycleView.adapter = adapter
        } else {
            holder.imageView.visibility = View.GONE
            holder.innerRecycleView.visibility = View.GONE
        }


        holder.itemView.setOnClickListener {

            // With repeatCount 1 the fade from 0 to 0.8 alpha runs twice, 5 ms each, and fillAfter
            // is not set, so the title returns to normal drawing afterwards.
            blink(holder.textView, times = 1)

            if (holder.absoluteAdapterPosition == 3) {
                if (isQuoteMenuClicked) {
                    // Hiding is delayed 500 ms so collapseView can animate first; collapse lasts
                    // at least 200 ms, so for short lists the view is already GONE by then. A menu
                    // opened again in between stays open.
                    handler.postDelayed({
                        if (!isQuoteMenuClicked) holder.innerRecycleView.visibility = View.GONE
                    }, 500)
                    // The flag is cleared after the hide is posted but before it runs, so the
                    // posted check sees false unless the row is opened again within 500 ms.
                    isQuoteMenuClicked = false
                    holder.textView.text = activity.resources.getString(R.string.notification_request_quote)
                    holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_down_arrow))
                    collapseView(holder.innerRecycleView)
                } else {
                    holder.innerRecycleView.visibility = View.VISIBLE
                    isQuoteMenuClicked = true
                    holder.textView.text = activity.resources.getString(R.string.notification_select_a_country)
                    holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_up_arrow))
                    expandView(holder.innerRecycleView)
                }
            } else if (holder.absoluteAdapterPosition == 4) {
                if (isCatlogMenuClicked) {
                    handler.postDelayed({
                        if (!isCatlogMenuClicked) holder.innerRecycleView.visibility = View.GONE
                    }, 500)
                    isCatlogMenuClicked = false
                    holder.textView.text = activity.resources.getString(R.string.notification_visualizer_catalog)
                    holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_down_arrow))
                    collapseView(holder.innerRecycleView)
                } else {
                    holder.innerRecycleView.visibility = View.VISIBLE
                    isCatlogMenuClicked = true
                    holder.textView.text = activity.resources.getString(R.string.notification_select_a_country)
                    holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_up_arrow))
                    expandView(holder.innerRecycleView)
                }
            } else {
                // Rows without an inner list report 0 and an empty string for the inner fields.
                mainMenuClickListener?.onMainMenuClick(holder.absoluteAdapterPosition, 0, mainMenuList[holder.absoluteAdapterPosition], "")
            }

        }
    }

    override fun getItemCount(): Int {
        return mainMenuList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.raw_iv_expaned)
        val textView: TextView = itemView.findViewById(R.id.raw_tv_menu_name)
        val innerRecycleView: RecyclerView = itemView.findViewById(R.id.raw_recyclerview_inner)
    }

    /**
     * Measures the view at the parent's exact width with an unspecified height to get its full
     * content height, shrinks it to 1 px, then grows it linearly to that height.
     */
    fun expandView(v: View) {
        val parent = v.parent as View
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        v.measure(widthSpec, heightSpec)
        val measuredHeight = v.measuredHeight
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (measuredHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // The duration is the height in dp plus 200 ms; for example, 300 px at density 2.0 is 150
        // dp, giving 350 ms.
        animation.duration =
            (measuredHeight / v.context.resources.displayMetrics.density).roundToLong() + 200
        v.startAnimation(animation)
    }

    fun collapseView(v: View) {
        // Uses the height from the last measure pass; the shrinking height is left at its last
        // frame value, and expandView overwrites it with 1 before the next open.
        val measuredHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        measuredHeight - (measuredHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration =
            (measuredHeight / v.context.resources.displayMetrics.density).roundToLong() + 200
        v.startAnimation(animation)
    }

    /**
     * The view plays the fade times + 1 times; the default INFINITE keeps it repeating until
     * another animation replaces it.
     */
    fun blink(
        view: View,
        times: Int = Animation.INFINITE,
        duration: Long = 5L,
        offset: Long = 10L,
        minAlpha: Float = 0.0f,
        maxAlpha: Float = 0.8f
    ) {
        val alphaAnim = AlphaAnimation(minAlpha, maxAlpha)
        alphaAnim.duration = duration
        alphaAnim.startOffset = offset
        alphaAnim.repeatCount = times
        view.startAnimation(alphaAnim)
    }
}
