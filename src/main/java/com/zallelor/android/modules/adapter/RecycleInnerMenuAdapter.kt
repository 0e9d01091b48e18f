/*
 * Lists inner menu entries as single text rows. A tap reports the outer menu position fixed at
 * construction, expMenuSelPos, together with the tapped entry's text to the listener. Nothing
 * happens when the listener is null.
 */
package com.zallelor.android.modules.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.recycleviewanim.InnerMenuClickListener
import com.zallelor.android.R

// Adapter
class RecycleInnerMenuAdapter(
    private val expMenuSelPos: Int,
    private val innerMenuList: List<String>,
    private val innerMenuClickListener: InnerMenuClickListener?
) :
    RecyclerView.Adapter<RecycleInnerMenuAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.raw_recycleview_inner_menu, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = innerMenuList[holder.absoluteAdapterPosition]

        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not at bind time, so the reported text
            // matches the row's current place in the list.
            innerMenuClickListener?.onInnerMenuClick(expMenuSelPos, innerMenuList[holder.absoluteAdapterPosition])
        }
    }

    override fun getItemCount(): Int = innerMenuList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.raw_tv_inner_menu_name)
    }
}
