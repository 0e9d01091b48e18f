/*
 * Renders captured photo files in a RecyclerView and hands each row's drawing to the inner Holder.
 * bind labels the row with the holder's adapterPosition and asks Picasso to load the file. A
 * callback logs whether the load succeeded or failed. The adapter keeps the caller's list. addMore
 * appends to it and refreshes every row, and localNotify refreshes every row after a caller has
 * changed the list obtained from getAllFiles.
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
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import pl.aprilapps.easyphotopicker.MediaFile

class CameraCaptureAdapter2 (private val context: Context,
                             private val list: ArrayList<MediaFile>
) : RecyclerView.Adapter<CameraCaptureAdapter2.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_capture_camera, parent, false)
        )
    }

    fun getAllFiles(): ArrayList<MediaFile> {
        return list
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(model: MediaFile) {
            val imgCapture = itemView.findViewById<ImageView>(R.id.imgCapture)
            val tvPosition = itemView.findViewById<TextView>(R.id.tvPosition)
            // adapterPosition is read while binding, so the third file in the list is labelled 2.
            tvPosition.text = "$adapterPosition"
            Picasso.get().load(model.file).into(imgCapture,object : Callback{
                override fun onSuccess() {
                    // adapterPosition is read again when the callback fires, so a holder rebound
                    // before its load finishes logs its newer position.
                    Logs.p("Picture - $adapterPosition - loaded - success")

                }

                override fun onError(e: java.lang.Exception?) {
                    Logs.p("Picture - $adapterPosition - loaded - failed")
                }

            })
        }

    }

    fun addMore(file: MediaFile) {
        list.add(file)
        notifyDataSetChanged()
    }

    /**
     * This is for callers that changed the list from getAllFiles directly, because the
     * RecyclerView is not told about such edits on its own.
     */
    fun localNotify() {
        notifyDataSetChanged()
    }
}
