package com.zallelor.android.modules.adapter

/**
 * View type codes; each must be distinct, as RecyclerView tells layouts apart by this value.
 */
private const val VIEW_HEADER = 0
private const val VIEW_UPCOMING = 1
private const val VIEW_COMPLETED = 2
private const val VIEW_UPCOMING_STATUS_1 = 3
private const val VIEW_UPCOMING_STATUS_2 = 4
private const val VIEW_UPCOMING_STATUS_3 = 5
private const val VIEW_UPCOMING_STATUS_4 = 6
