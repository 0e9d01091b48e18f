/*
 * Builds pager pages for one conference and company, with a chat page at position 0 and a files
 * page at position 1, and reloads a tab's pages on request. getCount reports totalTabs, which
 * callers can change later. refreshFragment finds pages by type among fm's fragments rather than
 * holding references to them.
 */
package com.example.chatdemo

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zallelor.android.modules.fragments.ChatFragment
import com.zallelor.android.modules.fragments.FilesFragment

class MyAdapter(
    private val myContext: Context,
    conferenceId: String,
    private val fm: FragmentManager,
    totalTabs: Int,
    companyName: String
) : FragmentPagerAdapter(fm) {
    /**
     * Read each time getItem builds a page, so a new value reaches only pages built afterwards.
     */
    var conferenceId: String? = conferenceId
    internal var totalTabs: Int = totalTabs
    var companyName: String = companyName
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                ChatFragment(conferenceId,companyName)
            }
            1 -> {
                FilesFragment(conferenceId,companyName)
            }
            else -> getItem(position)
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }

    // Tab 0 is chat, tab 1 is files; other positions are ignored. The pages on screen are the
    // fragments that the pager added to fm.
    fun refreshFragment(position: Int) {
        when (position) {
            0 -> {
                // Every ChatFragment attached to fm is refreshed, whether or not this adapter
                // created it.
                fm.fragments.filterIsInstance<ChatFragment>().forEach { it.refreshApi() }
            }
            1 -> {
                fm.fragments.filterIsInstance<FilesFragment>().forEach { it.refreshApi() }
            }
        }
    }
}
