package com.zallelor.android.modules.adapter

/**
 * Shared view type ids: 0 for the add tile and 1 for a file thumbnail, as used in getItemViewType.
 */
const val VIEW_SELECT = 0

const val VIEW_URI = 1
const val VIEW_PAGER = 2
