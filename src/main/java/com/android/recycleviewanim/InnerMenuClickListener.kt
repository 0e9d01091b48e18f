/*
 * Callback for an inner menu click: expMenuPos and the item's name.
 */
package com.android.recycleviewanim

interface InnerMenuClickListener {
    fun onInnerMenuClick(expMenuPos: Int, innerMenuName: String)
}
