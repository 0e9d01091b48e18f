/*
 * Shows a list of files as a grid of cells. JPG, JPEG and PNG files are loaded by Picasso as 250
 * by 250 center-cropped thumbnails, and PDFs, videos and all other files get a fixed icon with its
 * own padding. Tapping a cell's image hands that file to the fragment's previewFile. Once
 * setboolforcheck turns on selection mode, each cell shows a check box. The names of checked files
 * collect in deletepos, which every bind reads back so a recycled cell shows the right check
 * state.
 */
package com.zallelor.android.modules.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R
import com.zallelor.android.modules.fragments.FilesFragment
import com.squareup.picasso.Picasso

import java.io.File

class ImageGridAdapter(private val context: Context, private var images:Array<File>?, private val fileFragment: FilesFragment) :
        RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder?>() {
    var temparray:Array<File>?=null
    /**
     * Holds names only, not paths, of the checked files. Each tick adds the name once, and
     * unticking drops every copy.
     */
    var deletepos =ArrayList<String>()
    /**
     * This is the selection mode flag. Only setboolforcheck changes it, and nothing in this class
     * sets it back to false.
     */
    private var boolForCheckBox = false
    fun append(arr: Array<Int>, element: Int): Array<Int> = arr.toMutableList().apply { add(element) }.toTypedArray()
    override fun getItemCount(): Int {
        // A null array counts as empty, so the grid shows no cells.
        return if (images != null) images!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.image_list_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The checked state is restored before the click listener is attached. Setting isChecked
        // in code never fires an OnClickListener, so rebinding leaves deletepos unchanged.
        holder.circle_selection.buttonDrawable = AppCompatResources.getDrawable(context, R.drawable.customselectorlayout)
        holder.circle_selection.isChecked = images?.get(position)?.name in deletepos
        val dp250 = 250 // fixed height and width for picture
        val image = images?.get(position)
        val extension = image?.extension

        Log.d("extension",extension.toString())

        // Visibility is set both ways on every bind because a recycled cell keeps whatever the
        // previous file left on it.
        if (boolForCheckBox) {
            holder.circle_selection.visibility = View.VISIBLE
            holder.linearlayoutdelete?.visibility = View.VISIBLE
        } else {
            holder.circle_selection.visibility = View.GONE
            holder.linearlayoutdelete?.visibility=View.GONE
        }

        when {
            image != null -> {
                if(extension!=null){
                    // Matching ignores case, so "JPG" shows as a picture too.
                    when (extension.lowercase()) {
                        "jpg","jpeg","png" -> {
                            // No padding, which a recycled icon row may have set
                            holder.iv.setPadding(0, 0, 0, 0)
                            // Load image using Picasso
                            Picasso.get()
                                .load(image)
                                .resize(dp250,dp250)
                                .centerCrop()
                                .into(holder.iv)

                        }
                        "pdf" ->{
                            Log.d("inside_pdf","pdf")
                            holder.iv.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_pdf))
                            // The padding insets the icon inside the fixed-size cell.
                            holder.iv.setPadding(30, 20,30, 20)
                        }
                        "avi","mp4","mpeg","mpg","mpe","3gp" ->{
                            holder.iv.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_image))
                            holder.iv.setPadding(10, 5,5, 25)
                        }
                        else -> {
                            // Any other extension lands here, including the empty one that
                            // Kotlin's File.extension returns for a name with no dot.
                            holder.iv.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file))
                            holder.iv.setPadding(8, 15,3, 30)
                        }
                    }
                }
                else{
                    holder.iv.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_file))
                    holder.iv.setPadding(8, 15,3, 30)
                }
            }
        }

        holder.iv.setOnClickListener {
            // The file is looked up from images when the tap happens, using the position this cell
            // was bound at.
            fileFragment.previewFile(images?.get(position))
        }

        holder.circle_selection.setOnClickListener {
            val imgname = images?.get(position)?.name
            // CompoundButton toggles its state before it calls the click listener, so isChecked is
            // already the new state. True means the user just ticked the box.
            if (holder.circle_selection.isChecked) {
                Log.d("postodelete", imgname.toString())
                deletepos.add(imgname.toString())
                Log.d("deleteposarraylist", deletepos.size.toString())
            } else {
                // The iterator's remove lets entries be dropped during the walk. The walk goes on
                // to the end, so every copy of the name is removed.
                val iterator = deletepos.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    if (element == imgname) {
                        iterator.remove()
                    }
                }
            }
        }
        holder.imglayout.setOnClickListener {

        }
    }

    /**
     * notifyDataSetChanged rebinds every visible cell, so all their check boxes appear at once.
     */
    fun setboolforcheck() {
        boolForCheckBox=true
        notifyDataSetChanged()
    }

    fun ondeleteclick(){

    }

    /**
     * Looks up each cell's views once per inflated layout. ll_files is held as nullable, and every
     * use of it goes through a safe call.
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv: ImageView
        val circle_selection:CheckBox
        val linearlayoutdelete:LinearLayout?
        val imglayout:RelativeLayout
        init {
            iv = view.findViewById(R.id.image)
            circle_selection=view.findViewById<AppCompatCheckBox>(R.id.circle_selection)
            linearlayoutdelete=view.findViewById(R.id.ll_files)
            imglayout=view.findViewById(R.id.imglayout)

        }
    }

}
