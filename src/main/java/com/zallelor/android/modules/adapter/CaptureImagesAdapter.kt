/*
 * Shows picked images together with an "add" tile, all kept in one List<Any>. Int entries become
 * HolderSelect tiles, and a tap on one calls onAddImage. MediaFile entries become HolderUri
 * thumbnails, and a tap on one calls onImagePreview and moves the red selection frame.
 * selectedPosition and previousPosition hold the selection state, which taps, setSelectedPosition
 * and removeItem all change. Each change rebinds the old and new rows so their backgrounds swap.
 * Callbacks go through a nullable listener, so taps reach the caller only after setListener.
 */
package com.zallelor.android.modules.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R
import com.zallelor.android.helpers.Logs
import com.squareup.picasso.Picasso

import pl.aprilapps.easyphotopicker.MediaFile

class CaptureImagesAdapter(
    private val list: ArrayList<Any>,
    private val isCamera: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onImageTouch: OnImageTouch? = null
    /**
     * Starts at 1, so before any tap or setSelectedPosition call, the file at index 1 is drawn
     * with the red frame.
     */
    private var selectedPosition = 1
    /**
     * Stays -1 until the first selection change, and afterwards only names the row whose frame
     * must be cleared.
     */
    private var previousPosition = -1

    fun getList(): ArrayList<Any> {
        return list
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // viewType comes from getItemViewType, so Int entries get the add-tile layout and all
        // others get the thumbnail layout.
        if (viewType == VIEW_SELECT) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.adpter_add_more_capture_image, parent, false)
            holder = HolderSelect(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_capture_images, parent, false)
            holder = HolderUri(inflate)
        }

        return holder
    }

    class HolderSelect(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: Int, isCamera: Boolean) {
            val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
            // When isCamera is false, the icon set in the layout stays in place.
            if (isCamera)
                imgIcon.setImageResource(R.drawable.ic_plus_icon)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_SELECT) {
            val selectHolder = holder as HolderSelect
            // The cast matches getItemViewType, which classed this entry as VIEW_SELECT only
            // because it is an Int.
            selectHolder.bind(list[position] as Int, isCamera)
            selectHolder.itemView.setOnClickListener {
                onImageTouch?.onAddImage()
            }
        } else {
            val urilHolder = holder as HolderUri
            urilHolder.bind(list[position] as MediaFile)
            urilHolder.itemView.setOnClickListener {
                onImageTouch?.onImagePreview(list.get(position) as MediaFile, position)
                // Example: with selection at 1, a tap on row 3 sets previous to 1 and selected to
                // 3, then rebinds rows 1 and 3 so the frame moves.
                previousPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
            }
            // The background is set in both branches because recycled holders would otherwise keep
            // a red frame left over from another row.
            if (selectedPosition == position) {
                val llMainSelect = urilHolder.itemView.findViewById<LinearLayout>(R.id.llMainSelect)
                llMainSelect.setBackgroundResource(R.drawable.background_square_red)
            } else {
                val llMainSelect = urilHolder.itemView.findViewById<LinearLayout>(R.id.llMainSelect)
                llMainSelect.setBackgroundResource(R.drawable.background_square)
            }

        }


    }

    /**
     * Moves the frame the same way a tap does but does not call the listener.
     */
    fun setSelectedPosition(position: Int) {
        previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(position)
        notifyItemChanged(previousPosition)
    }

    class HolderUri(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: MediaFile) {
            val imgCapture = itemView.findViewById<ImageView>(R.id.imgCapture)
            // onlyScaleDown means images smaller than 150x150 are not enlarged, while larger ones
            // are shrunk to thumbnail size.
            Picasso.get().load(model.file).resize(150, 150).onlyScaleDown().into(imgCapture)
        }
    }

    fun setListener(onImageTouch: OnImageTouch) {
        this.onImageTouch = onImageTouch
    }

    interface OnImageTouch {
        fun onImagePreview(uri: MediaFile, position: Int)
        fun onAddImage()
    }

    fun removeItem(position: Int) {
        Logs.p("Pos - $position== Count - ${itemCount}")
        // With more than one item, the selection moves to the entry before the removed one, so
        // removing index 3 selects 2.
        if (itemCount > 1) {
            previousPosition = 1
            selectedPosition = position - 1
        }
        list.removeAt(position)
        // A full refresh is used because every entry after the removed one shifts down by one
        // index.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun addMore(more: ArrayList<MediaFile>) {
        list.addAll(more)
        notifyDataSetChanged()
    }

    // Int entries stand for the "add image" tile, everything else is a picked file
    override fun getItemViewType(position: Int): Int {
        // An Int entry has no file to show, so it marks the tile position.
        return if (list[position] is Int) VIEW_SELECT else VIEW_URI
    }


    /**
     * Returns the same list as getList, including the Int tile entries.
     */
    fun getAllUri(): ArrayList<Any> {
        return list
    }
}

/**
 * These view-type values are returned by getItemViewType and compared in onCreateViewHolder and
 * onBindViewHolder.
 */
const val VIEW_SELECT = 0

const val VIEW_URI = 1
const val VIEW_PAGER = 2
