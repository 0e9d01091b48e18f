/*
 * Shows a flat list of strings as rows inflated from raw_recycleview_inner_menu. When a row is
 * tapped, it reports the parent position fixed at construction, together with the tapped string,
 * to the optional listener.
 */
package com.android.recycleviewanim

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallelor.android.R

class RecycleInnerMenuAdapter(
    private val expMenuSelPos: Int,
    private val innerMenuList: List<String>,
    private val innerMenuClickListener: InnerMenuClickListener?
) : RecyclerView.Adapter<RecycleInnerMenuAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.raw_recycleview_inner_menu, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = innerMenuList[holder.absoluteAdapterPosition]

        holder.itemView.setOnClickListener {
            // The first argument is expMenuSelPos, which is the same for every row of this
            // adapter, so the tapped row is identified only by its string, read when the click
            // happens.
            innerMenuClickListener?.onInnerMenuClick(expMenuSelPos, innerMenuList[holder.absoluteAdapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return innerMenuList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.raw_tv_inner_menu_name)
    }
}
