/*
 * Shows captured photo files in a RecyclerView, one inflated row per MediaFile. onBindViewHolder
 * finds the row's image and text views, has Picasso load the file into the image, and writes the
 * row index as the label. The adapter keeps the list it was given and changes that same list.
 * addMore appends to it and redraws, and getAllFiles returns the same instance to callers.
 */
package com.zallelor.android.modules.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R
import com.zallelor.android.helpers.Logs
import com.squareup.picasso.Picasso

import pl.aprilapps.easyphotopicker.MediaFile

class CameraCaptureAdapter(val context: Context, val list: ArrayList<MediaFile>) :
    RecyclerView.Adapter<CameraCaptureAdapter.HolderCamera>() {

    fun getAllFiles(): ArrayList<MediaFile> {
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderCamera {
        return HolderCamera(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_capture_camera, parent, false)
        )
    }

    override fun onBindViewHolder(holder: HolderCamera, position: Int) {
        // Logs the index and the MediaFile for each bind, so recycling and rebinding while
        // scrolling shows up as repeated entries.
        Logs.p("onBindViewHolder - pos - $position - ${list[position]} ")
        val imgCapture = holder.itemView.findViewById<ImageView>(R.id.imgCapture)
        val tvPosition = holder.itemView.findViewById<TextView>(R.id.tvPosition)
        Picasso.get().load(list[position].file).into(imgCapture)
        // The index is zero-based, so the first photo is labelled 0 and the third is labelled 2.
        tvPosition.text = "$position"
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun addMore(file: MediaFile) {
        list.add(file)
        // notifyDataSetChanged rebinds every visible row, not just the appended one.
        notifyDataSetChanged()
    }

    class HolderCamera(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: MediaFile) {
        }
    }
}
