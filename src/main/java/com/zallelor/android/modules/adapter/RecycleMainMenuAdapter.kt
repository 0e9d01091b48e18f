/*
 * Shows a vertical main menu in which rows 5 and 6 expand to reveal an inner list, and every other
 * row reports its click straight to the listener. onCreateViewHolder inflates each row and
 * refreshes a main-looper Handler. onBindViewHolder fills in the title and attaches an inner
 * adapter to the two expandable rows. It also installs a click handler that flips one of two
 * adapter-wide flags, swaps the title and arrow, and runs the expand or collapse height animation.
 * Clicks on inner items are passed to mainMenuClickListener with both the row position and the
 * inner position.
 */
package com.zallelor.android.modules.adapter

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
import com.android.recycleviewanim.InnerMenuClickListener
import com.android.recycleviewanim.MainMenuClickListener
import com.zallelor.android.R
import com.zallelor.android.modules.activity.HomeActivity
import kotlin.math.roundToLong

class RecycleMainMenuAdapter(
    private val activity: HomeActivity,
    private val mainMenuList: List<String>,
    private val innerMenuList: List<String>,
    private val mainMenuClickListener: MainMenuClickListener?
) :
    RecyclerView.Adapter<RecycleMainMenuAdapter.ViewHolder>() {
    /**
     * True while row 5's inner list is open. It lives on the adapter, not the holder, so it
     * survives rebinding; the flag below plays the same role for row 6.
     */
    var isQuoteMenuClicked = false
    var isCatlogMenuClicked = false
    /**
     * Assigned in onCreateViewHolder, so it exists before any click handler can run; each new
     * holder replaces it, but every instance posts to the main thread.
     */
    lateinit var handler: Handler
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        val srcView = layoutInflator.inflate(R.layout.raw_recycleview_main_menu, parent, false)
        handler = Handler(Looper.getMainLooper())
        return ViewHolder(srcView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads absoluteAdapterPosition rather than the position parameter, and the click handlers
        // below read it again at click time.
        holder.textView.text = mainMenuList[holder.absoluteAdapterPosition]
        // Positions 5 and 6 are expandable menus with an inner list
        if (holder.absoluteAdapterPosition == 5 || holder.absoluteAdapterPosition == 6) {
            holder.imageView.visibility = View.VISIBLE
            holder.innerRecycleView.layoutManager = LinearLayoutManager(activity)
            // The inner adapter gets this row's position so that an inner click can report which
            // expandable menu it belongs to.
            val adapter =
                RecycleInnerMenuAdapter(holder.absoluteAdapterPosition, innerMenuList,
                    object :
                        InnerMenuClickListener {
                        override fun onInnerMenuClick(expMenuPos: Int, innerMenuName: String) {
                            if (mainMenuClickListener != null) {
                                // Reports the expandable row's position, the inner item position,
                                // the row's title from mainMenuList and the inner item name.
                                mainMenuClickListener!!.onMainMenuClick(
                                    holder.absoluteAdapterPosition,
                                    expMenuPos,
                                    mainMenuList[holder.absoluteAdapterPosition],
                                    innerMenuName
                                )
                            }
                        }
                    })
            holder.innerRecycleView.adapter = adapter
        } else {
            // Recycled holders may have been bound as row 5 or 6 before, so the arrow and the
            // inner list are hidden explicitly here.
            holder.imageView.visibility = View.GONE
            holder.innerRecycleView.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(View.OnClickListener {
            // With times = 1 the repeat count is 1, so the alpha fade from 0 to 0.8 plays twice,
            // each run lasting 5 ms after a 10 ms offset.
            blink(holder.textView, 1)
            if (holder.absoluteAdapterPosition == 5) {
                if (isQuoteMenuClicked) {
                    // This hide is posted 500 ms later, while collapseView also hides the view on
                    // its last frame. Either way the view ends up GONE, unless the menu was opened
                    // again in between.
                    handler.postDelayed({ if (!isQuoteMenuClicked) holder.innerRecycleView.visibility = View.GONE }, 500)
                    isQuoteMenuClicked = false
                    holder.textView.text =
                        activity.resources.getString(R.string.notification_request_quote)
                    holder.imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_down_arrow
                        )
                    )
                    collapseView(holder.innerRecycleView)
                } else {
                    isQuoteMenuClicked = true
                    // Made visible before expandView measures it; expandView also sets VISIBLE
                    // itself.
                    holder.innerRecycleView.visibility = View.VISIBLE
                    holder.textView.text =
                        activity.resources.getString(R.string.notification_select_a_country)
                    holder.imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_up_arrow
                        )
                    )
                    expandView(holder.innerRecycleView)
                }
            } else if (holder.absoluteAdapterPosition == 6) {
                if (isCatlogMenuClicked) {
                    // Same delayed hide as row 5, guarded by the catalog flag instead of the quote
                    // flag.
                    handler.postDelayed({ if (!isCatlogMenuClicked) holder.innerRecycleView.visibility = View.GONE }, 500)
                    holder.textView.text =
                        activity.resources.getString(R.string.notification_visualizer_catalog)
                    isCatlogMenuClicked = false
                    holder.imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_down_arrow
                        )
                    )
                    collapseView(holder.innerRecycleView)
                } else {
                    isCatlogMenuClicked = true
                    holder.innerRecycleView.visibility = View.VISIBLE
                    holder.textView.text =
                        activity.resources.getString(R.string.notification_select_a_country)
                    holder.imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_up_arrow
                        )
                    )
                    expandView(holder.innerRecycleView)
                }
            } else {
                // Non-expandable rows pass 0 as the inner position and an empty inner name.
                if (mainMenuClickListener != null) {
                    mainMenuClickListener!!.onMainMenuClick(
                        holder.absoluteAdapterPosition,
                        0,
                        mainMenuList[holder.absoluteAdapterPosition], ""
                    )
                }
            }
        })
    }

    /**
     * One row per mainMenuList entry, so innerMenuList size has no effect on the row count.
     */
    override fun getItemCount(): Int {
        return mainMenuList.size
    }

    /**
     * Caches the title, arrow and inner RecyclerView lookups once per inflated row, so binding
     * does no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView
        val imageView: ImageView
        val innerRecycleView: RecyclerView

        init {
            textView = itemView.findViewById(R.id.raw_tv_menu_name)
            imageView = itemView.findViewById(R.id.raw_iv_expaned)
            innerRecycleView = itemView.findViewById(R.id.raw_recyclerview_inner)
        }
    }

    private fun expandView(v: View) {
        // Measures at exactly the parent's width with unbounded height, which yields the full
        // height the inner list's content needs.
        val matchParentMeasureSpec =
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY)
        val wrapContentMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight: Int = v.measuredHeight
        // The animation starts from a 1 px height, so the list grows from almost nothing once it
        // becomes visible.
        v.getLayoutParams().height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Height grows in proportion to progress (target 300 px at 0.5 gives 150 px). On
                // the last frame it switches to WRAP_CONTENT so later content changes still resize
                // the list.
                v.getLayoutParams().height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // Duration is the target height converted to dp plus 200 ms; 300 px at density 2 gives 150
        // + 200 = 350 ms.
        animation.duration = (targetHeight / v.context.resources.displayMetrics.density).roundToLong() + 200
        v.startAnimation(animation)
    }

    private fun collapseView(v: View) {
        // Starts from the current measured height, so it collapses from whatever size the list has
        // now.
        val initialHeight: Int = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // The layout height is left at its last animated value; the next expandView
                    // resets it to 1 before growing.
                    v.visibility = View.GONE
                } else {
                    // Shrinks linearly; an initial height of 300 px at 0.25 gives 300 − 75 = 225
                    // px.
                    v.getLayoutParams().height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // Uses the same dp-plus-200 ms formula as expandView, so opening and closing the same list
        // take equal time.
        animation.duration = (initialHeight / v.context.resources.displayMetrics.density).roundToLong() + 200
        v.startAnimation(animation)
    }

    /**
     * The default times of −1 equals Animation.INFINITE. Because fillAfter is not set, the view
     * returns to its normal alpha when the animation ends.
     */
    private fun blink(
        view: View,
        times: Int = -1,
        duration: Long = 5,
        offset: Long = 10,
        minAlpha: Float = .0f,
        maxAlpha: Float = 0.8f
    ) {
        val anim: Animation = AlphaAnimation(minAlpha, maxAlpha)
        anim.duration = duration
        anim.startOffset = offset
        anim.repeatCount = times
        view.startAnimation(anim)
    }

}
