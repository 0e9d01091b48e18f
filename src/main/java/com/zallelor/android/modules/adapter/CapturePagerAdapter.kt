/*
 * Pages through picked photos, one page per MediaFile, using a single HolderPager layout. Each
 * bind has Picasso load the file into the page's image view. The adapter holds the caller's list.
 * addMore and removeItem change it and then refresh every page.
 */
package com.zallelor.android.modules.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R
import com.squareup.picasso.Picasso

import pl.aprilapps.easyphotopicker.MediaFile

class CapturePagerAdapter(
    val context: Context,
    private val imagesList: ArrayList<MediaFile>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HolderPager(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_capture_pager, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates HolderPager, so this cast matches every row.
        val pagerHolder = holder as HolderPager
        pagerHolder.bind(context, imagesList[position])
    }

    class HolderPager(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            model: MediaFile
        ) {
            val imgCapture = itemView.findViewById<ImageView>(R.id.imgCapture)
            // Unlike the thumbnail adapter, no resize is requested, so Picasso loads the file
            // without a target size.
            Picasso.get().load(model.file).into(imgCapture)

        }
    }

    fun addMore(more: ArrayList<MediaFile>) {
        imagesList.addAll(more)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        // removeAt throws IndexOutOfBoundsException for an index outside the list, and the full
        // refresh follows because later pages move down by one.
        imagesList.removeAt(position)
        notifyDataSetChanged()
    }
}
